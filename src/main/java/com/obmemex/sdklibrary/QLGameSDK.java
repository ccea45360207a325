/*
 * Singleton front end that a game calls to initialise, log in, pay, submit server and role data,
 * log out and exit, and that it also notifies of each Activity lifecycle callback. Most operations
 * are packed into an SdkOperateParams keyed by an operation name and passed to
 * QLGamePlatform.execute. When init finds a combine platform, login, logout and exit go to the
 * ICombine instance instead, and lifecycle calls are forwarded to it as well. Results come back
 * through SDKEventManager, where the events listener turns each event type into SDKCallback calls,
 * toasts, a stored user token and a started socket service. init must run before login, pay and
 * the other platform calls, because it creates mPlatform and registers the listener.
 */
package com.obmemex.sdklibrary;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.Toast;

import com.obmemex.sdklibrary.callback.SDKCallback;
import com.obmemex.sdklibrary.callback.SDKEventCallBack;
import com.obmemex.sdklibrary.entity.ErrorEntity;
import com.obmemex.sdklibrary.entity.InitInfo;
import com.obmemex.sdklibrary.entity.pay.PayInfo;
import com.obmemex.sdklibrary.entity.role.SubmitRoleData;
import com.obmemex.sdklibrary.entity.userData.SubmitServerData;
import com.obmemex.sdklibrary.event.SDKEvent;
import com.obmemex.sdklibrary.event.SDKEventManager;
import com.obmemex.sdklibrary.http.response.BaseResponse;
import com.obmemex.sdklibrary.http.response.LoginResponse;
import com.obmemex.sdklibrary.http.response.SubmitRoleInfoResponse;
import com.obmemex.sdklibrary.param.GameParams;
import com.obmemex.sdklibrary.param.SDKParams;
import com.obmemex.sdklibrary.param.SdkOperateParams;
import com.obmemex.sdklibrary.platform.ADHelper;
import com.obmemex.sdklibrary.platform.CombinePlatform;
import com.obmemex.sdklibrary.platform.ICombine;
import com.obmemex.sdklibrary.platform.QLGamePlatform;
import com.obmemex.sdklibrary.platform.QLGamePlatformHelper;
import com.obmemex.sdklibrary.service.QLSocketService;
import com.obmemex.sdklibrary.util.CommonUtil;
import com.obmemex.sdklibrary.util.DevicesUtil;
import com.obmemex.sdklibrary.util.GetResIdUtil;
import com.obmemex.sdklibrary.util.HTLog;
import com.obmemex.sdklibrary.util.SYSDiaLogUtils;
import com.obmemex.sdklibrary.util.SelfLog;
import com.obmemex.sdklibrary.view.SDKViewManager;
import com.obmemex.sdklibrary.view.dialog.VisitorTipsDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class QLGameSDK {

    /**
     * Created in sdkInit; every platform operation method dereferences it, so each of them needs
     * init to have run first.
     */
    private QLGamePlatform mPlatform;
    /**
     * volatile so that the double-checked locking in defaultSDK hands other threads a fully
     * constructed instance.
     */
    private static volatile QLGameSDK mGameSDK;
    /**
     * Filled by sdkInit or lazily by the first lifecycle callback that needs it, whichever runs
     * first.
     */
    private SDKViewManager mViewManager;
    private SDKEventManager mEventManager;
    /**
     * Set in init; while it is null the events listener drops every event without acting on it.
     */
    private SDKCallback mCallback;
    /**
     * Timestamps formatted as yyyy-MM-dd HH:mm:ss, taken on the last resume and pause; onResumed
     * compares them to detect a change of day.
     */
    private String mOnResumedTime;
    private String mOnPausedTime;
    /**
     * Static copy of the context passed to init, used by the event listener for toasts, dialogs
     * and starting the socket service; onPaused compares activities against it.
     */
    private static Context mCurrentContext;
    /**
     * Decided once in init from mCombine.is_combine(); it stays false until then, so calls made
     * before init take the local platform path.
     */
    private boolean isCombine = false;
    ICombine mCombine;

    private QLGameSDK() {
    }

    /**
     * Creates the single instance lazily; the second null check inside the lock stops two threads
     * that both passed the first check from each creating an instance.
     */
    public static QLGameSDK defaultSDK() {
        if (mGameSDK == null) {
            synchronized (QLGameSDK.class) {
                if (mGameSDK == null) {
                    mGameSDK = new QLGameSDK();
                }
            }
        }
        return mGameSDK;
    }

    /**
     * Runs the active-app check, creates the view and event managers, subscribes the events
     * listener under the key QLGameSDK, and then sends operate_init carrying the game
     * configuration, so the listener is already in place for the init finish event.
     */
    private void sdkInit(Context context) {

        //检查是否有activeapp
        QLGamePlatformHelper.instance(context).checkActive(context);
        //SDK初始化start
        mViewManager = SDKViewManager.instance(QLApplicationManager.getApplication());
        mEventManager = SDKEventManager.instance();
        mEventManager.addEventListener("QLGameSDK", events);
        SdkOperateParams params = new SdkOperateParams();
        JSONObject data = new JSONObject();
        // A JSONException from put is only printed; the init request still goes out with whatever
        // keys were added before the failure.
        try {
            data.put("channel_id", GameParams.GAME_CHANNEL_ID);
            data.put("package_name", GameParams.GAME_PACKAGE_NAME);
            data.put("isH5", GameParams.IS_H5);
            data.put("game_id", GameParams.GAME_ID);
            data.put("package_version", GameParams.GAME_PACKAGE_VERSION);
            data.put("sdk_version", GameParams.GAME_SDK_VERSION);
            data.put("gameUrl", GameParams.H5_GAME_URL);
            data.put("channel_package", GameParams.CHANNEL_PACKAGE);
            data.put("channel_version", GameParams.CHANNEL_VERSION);
            data.put("game_key", GameParams.GAME_KEY);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The params key and the execute operation name are the same string; the other operation
        // methods below follow the same pairing.
        params.put("operate_init", data);
        mPlatform = QLGamePlatform.instance(context);
        mPlatform.execute(context, "operate_init", params);
        //SDK初始化end
    }

    /**
     * 初始化接口
     *
     * @param context:上下文对象，必要参数
     * @param sdkCallback:SDK回调
     */
    public void init(Context context, final SDKCallback sdkCallback) {
        // Callback and context are stored before sdkInit so that events raised during
        // initialisation can reach mCallback and getCurrentContext.
        mCallback = sdkCallback;
        mCurrentContext = context;
        // The SplashTheme style is looked up by name at run time through GetResIdUtil rather than
        // through a generated R constant.
        context.setTheme(GetResIdUtil.getId(context, "style", "SplashTheme"));
        //刷新oaid
        DevicesUtil.refreshOAID(context);
        sdkInit(context);
        //广告初始化
        ADHelper.instance().init(context);
        // The combine check comes after sdkInit, so isCombine is still false while the init
        // request is being sent.
        mCombine = CombinePlatform.getInstance(context);
        isCombine = mCombine.is_combine();
        if (isCombine) {
            mCombine.init(context);
        }
    }

    /**
     * 调用游戏登录接口
     *
     * @param context：上下文对象，必要参数
     */
    public void login(Context context) {
        // Login takes exactly one path: the combine platform when init found one, otherwise
        // operate_login with no params.
        if (isCombine && mCombine != null) {
            mCombine.login(context);
        } else {
            mPlatform.execute(context, "operate_login", null);
        }
    }

    /**
     * 选择服务器
     *
     * @param context
     * @param serverData
     */
    public void submitServerData(Context context, SubmitServerData serverData) {
        SdkOperateParams params = new SdkOperateParams();
        params.put("operate_select_server", serverData);
        mPlatform.execute(context, "operate_select_server", params);

    }

    /**
     * 调用角色提交接口
     *
     * @param context：上下文对象，必要参数
     * @param roleData:角色数据
     */
    public void submitRoleData(Context context, SubmitRoleData roleData) {
        // Role data always goes to the local platform; the combine platform receives it in
        // addition, unlike login and logout, where the combine call replaces the local one.
        SdkOperateParams params = new SdkOperateParams();
        params.put("operate_submit", roleData);
        mPlatform.execute(context, "operate_submit", params);
        if (isCombine && mCombine != null) {
            mCombine.submitUserInfo(context, roleData);
        }
    }

    /**
     * 调用游戏注销接口
     *
     * @param context：上下文对象，必要参数
     */
    public void logout(Context context) {
        if (isCombine && mCombine != null) {
            mCombine.logOut(context);
        } else {
            mPlatform.execute(context, "operate_logout", null);
        }
    }
    /**
     * The context must be an Activity, since it is cast before the combine check. With a combine
     * platform the exit is delegated and returns at once; otherwise a confirm dialog is built on
     * the UI thread.
     */
    public void exit(Context context,boolean interfaceShow){
        HTLog.i("context == " + context);
        Activity activity = (Activity) context;
        if (isCombine && mCombine != null) {
            mCombine.exit(context);
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SYSDiaLogUtils.showConfirmDialog(activity, "是否退出", " ", "确认", "取消", new SYSDiaLogUtils.ConfirmDialogListener() {
                    @Override
                    public void onClickButton(boolean isCancel, boolean isCancelOut) {
                        // Only the isCancelOut outcome shuts down ads and kills the process; any
                        // other outcome leaves the app running.
                        if (isCancelOut) {
                            ADHelper.instance().exit();
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    }
                });
            }

        });
    }

    public void kickUser(String message) {
        // The dialog is built on the context stored by init, not on a context passed in, and shows
        // the server's message under a fixed title.
        VisitorTipsDialog visitorTipsDialog = new VisitorTipsDialog(getCurrentContext(), 2);
        visitorTipsDialog.setTitle("提示");
        visitorTipsDialog.setContent(message);
        visitorTipsDialog.show();
    }

    /**
     * 支付
     *
     * @param context:上下文对象，必要参数
     * @param payInfo:此处需要传一个PayInfo对象进来
     */
    public void pay(Context context, PayInfo payInfo) {
        SdkOperateParams sdkOperateParams = new SdkOperateParams();
        sdkOperateParams.put("operate_pay", payInfo);
        mPlatform.execute(context, "operate_pay", sdkOperateParams);
    }
    public void showFloatMenu(Context context){
        SdkOperateParams sdkOperateParams = new SdkOperateParams();
        // The value true is the only parameter the operate_float operation receives.
        sdkOperateParams.put("operate_float", true);
        mPlatform.execute(context, "operate_float", sdkOperateParams);
    }

    /**
     * Receives every event raised through SDKEventManager and maps its type string to game
     * callbacks. The data is read as a BaseResponse before the switch, and the cases recast it to
     * the type they expect.
     */
    private SDKEventCallBack events = new SDKEventCallBack() {

        @Override
        public void distribute(SDKEvent event) {
            if (mCallback == null)
                return;
            BaseResponse data = (BaseResponse) event.getmEventData();
            switch (event.getmEventType()) {

                case "init finish":
                    InitInfo infos = (InitInfo) event.getmEventData();
                    // State "1" means success and hands the InitInfo to the game; any other state
                    // reports onInit(false, null).
                    if (data.getState().equals("1")) {
                        mCallback.onInit(true, infos);
                    } else {
                        mCallback.onInit(false, null);
                    }
                    break;
                //注册回调
                case "register event":
                    // Register, login, combine login and mobile login handle success the same way:
                    // store the token, start the socket service at the returned socket_ip, and
                    // pass verify_token to the game as the login code. A null data block is
                    // reported as a failed login.
                    LoginResponse.DataBean regis = ((LoginResponse) data).getData();
                    if (regis != null) {
                        SDKParams.USER_TOKEN = regis.getToken();
                        String code = regis.getVerify_token();
                        startSocketService(getCurrentContext(),regis.getSocket_ip());
                        mCallback.onLogin(true, code);
                    } else {
                        mCallback.onLogin(false, null);
                    }
                    break;

                //登录回调
                case "login event":
                    LoginResponse.DataBean login = ((LoginResponse) data).getData();
                    if (login != null) {
                        SDKParams.USER_TOKEN = login.getToken();
                        String code = login.getVerify_token();
                        startSocketService(getCurrentContext(),login.getSocket_ip());
                        mCallback.onLogin(true, code);
                    } else {
                        mCallback.onLogin(false, null);
                    }
                    break;

                case "combine login event":
                    LoginResponse.DataBean combineLogin = ((LoginResponse) data).getData();
                    if (combineLogin != null) {
                        SDKParams.USER_TOKEN = combineLogin.getToken();
                        String code = combineLogin.getVerify_token();
                        startSocketService(getCurrentContext(),combineLogin.getSocket_ip());
                        mCallback.onLogin(true, code);
                    } else {
                        mCallback.onLogin(false, null);
                    }
                    break;
                // Combine login failure reports a failed login without inspecting the event data.
                case "combine login fales":
                    mCallback.onLogin(false, null);

                    break;
                //手机登录回调
                case "mobile login event":
                    LoginResponse.DataBean phoneLogin = ((LoginResponse) data).getData();
                    if (phoneLogin != null) {
                        SDKParams.USER_TOKEN = phoneLogin.getToken();
                        String code = phoneLogin.getVerify_token();
                        startSocketService(getCurrentContext(),phoneLogin.getSocket_ip());
                        mCallback.onLogin(true, code);
                    } else {
                        mCallback.onLogin(false, null);
                    }
                    break;
                //手机绑定
                case "bind mobile event":
                    // Bind, unbind, real-name and password events only show a toast when state is
                    // "1"; other states are silent here and the game callback is not called.
                    if (data.getState().equals("1")) {
                        Toast.makeText(getCurrentContext(), "手机绑定成功", Toast.LENGTH_LONG).show();
                    }
                    break;
                //手机解绑
                case "unbind mobile event":
                    if (data.getState().equals("1")) {
                        Toast.makeText(getCurrentContext(), "手机解绑成功", Toast.LENGTH_LONG).show();
                    }
                    break;
                //实名制
                case "bind id event":
                    if (data.getState().equals("1")) {
                        Toast.makeText(getCurrentContext(), "身份证绑定成功", Toast.LENGTH_LONG).show();
                    }
                    break;

                //修改密码
                case "change pwd event":
                    if (data.getState().equals("1")) {
                        Toast.makeText(getCurrentContext(), "密码修改成功", Toast.LENGTH_LONG).show();
                    }
                    break;
                //注销回调
                case "logout event":
                    HTLog.e("data == " + data);
                    // Logout always reports success to the game, and the stored token is reset to
                    // empty whatever the payload contains.
                    SDKParams.USER_TOKEN = "";
                    mCallback.onLogout(true);
                    break;
                case "SubmitRoleData event":
                    // Unlike the login cases, this one checks data for null before casting; a
                    // missing data block is only logged and the game gets no onSubmitRoleData
                    // call.
                    SubmitRoleInfoResponse.DataBean roleData = data == null ? null : ((SubmitRoleInfoResponse) data).getData();
                    HTLog.e("roleData == " + roleData);
                    if (roleData != null) {
                        mCallback.onSubmitRoleData(true,roleData.getIs_vip());
                    } else {
                        HTLog.e("VIP参数返回为空");
                    }
                    break;
                case "share result event":
                    SelfLog.e("EVENT_SHARE");
                    break;
                case "error event":
                    // Error types with their own case pass the type and message to onFailed, and
                    // login and register errors also toast the message. Unlisted types are only
                    // logged. An entity with no type toasts its message, or an empty string when
                    // the entity itself is null, and never reaches onFailed.
                    ErrorEntity errorEntity = (ErrorEntity) event.getmEventData();
                    if (errorEntity != null && errorEntity.getErrorType() != null) {
                        switch (errorEntity.getErrorType()) {
                            case ERROR_INIT:
                                HTLog.e("初始化失败");
                                mCallback.onFailed(errorEntity.getErrorType(), errorEntity.getErrorMsg());
                                break;
                            case ERROR_LOGIN:
                                HTLog.e("登录失败");
                                Toast.makeText(getCurrentContext(), errorEntity.getErrorMsg(), Toast.LENGTH_LONG).show();
                                mCallback.onFailed(errorEntity.getErrorType(), errorEntity.getErrorMsg());
                                break;
                            case ERROR_REGISTER:
                                HTLog.e("注册失败");
                                Toast.makeText(getCurrentContext(), errorEntity.getErrorMsg(), Toast.LENGTH_LONG).show();
                                mCallback.onFailed(errorEntity.getErrorType(), errorEntity.getErrorMsg());
                                break;
                            case ERROR_LOGOUT:
                                HTLog.e("注销失败");
                                mCallback.onFailed(errorEntity.getErrorType(), errorEntity.getErrorMsg());
                                break;
                            case ERROR_PAY:
                                HTLog.e("支付出错");
                                mCallback.onFailed(errorEntity.getErrorType(), errorEntity.getErrorMsg());
                                break;
                            case ERROR_CONTEXT:
                                HTLog.e("环境变量出错，请检查生命周期回调等");
                                mCallback.onFailed(errorEntity.getErrorType(), errorEntity.getErrorMsg());
                                break;
                            default:
                                SelfLog.e("其他失败");
                                break;
                        }
                    } else {
                        Toast.makeText(getCurrentContext(), errorEntity != null ? "" + errorEntity.getErrorMsg() : "", Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    };

    /* **************************  生命周期操作Start ********************************/

    public void onCreate(Context context, Bundle savedInstanceState) {
        //合包逻辑
        if (mViewManager == null) {
            // Lifecycle methods create the view manager if init has not run yet, so an Activity
            // can register before init.
            mViewManager = SDKViewManager.instance(QLApplicationManager.getApplication());
        }
        // The cast requires the context to be an Activity.
        mViewManager.addActivity((Activity) context);
        if (isCombine && mCombine != null) {
            mCombine.onCreate(context, savedInstanceState);
        }
    }

    public void onStart(Context context) {
        if (isCombine && mCombine != null) {
            mCombine.onStart(context);
        }
    }

    public void onResumed(Context context) {
        if (mViewManager == null) {
            mViewManager = SDKViewManager.instance(QLApplicationManager.getApplication());
        }
        // Each resume records the time; if the previous pause fell on an earlier day, the user is
        // logged out. For example, a pause at 23:50 followed by a resume at 00:10 the next day
        // triggers logout. On the first resume mOnPausedTime is still null, and
        // CommonUtil.isNextDay decides how that case is treated.
        mViewManager.setCurrentActivity((Activity) context);
        Date now = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        mOnResumedTime = format.format(now);
        if (CommonUtil.isNextDay(mOnPausedTime, mOnResumedTime)) {
            /**注销**/
            logout(context);
        }

        ADHelper.instance().onResume(context);
        if (isCombine && mCombine != null) {
            mCombine.onResume(context);
        }
    }

    public void onPaused(Context context) {
        // Only a pause of the context stored by init clears the current activity; pauses of other
        // activities leave it set.
        if (mCurrentContext == context) {
            if (mViewManager == null) {
                mViewManager = SDKViewManager.instance(QLApplicationManager.getApplication());
            }
            mViewManager.setCurrentActivity(null);
        }
        Date now = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        mOnPausedTime = format.format(now);
        ADHelper.instance().onPaused(context);
        if (isCombine && mCombine != null) {
            mCombine.onPause(context);
        }
    }

    public void onStopped(Context context) {
        if (isCombine && mCombine != null) {
            mCombine.onStop(context);
        }
    }

    public void onDestroyed(Context context) {

        if (mViewManager == null) {
            mViewManager = SDKViewManager.instance(QLApplicationManager.getApplication());
        }
        // Unregisters the Activity from the view manager and tells ads about the destroy before
        // forwarding to the combine platform.
        mViewManager.removeActivity((Activity) context);
        ADHelper.instance().onDestroy(context);
        if (isCombine && mCombine != null) {
            mCombine.onDestory(context);
        }
    }
    public void onRestart(Context context) {
        if (isCombine && mCombine != null) {
            mCombine.onRestart(context);
        }
    }
    public void onNewIntent(Context context, Intent intent) {
        if (isCombine && mCombine != null) {
            mCombine.onNewIntent(context, intent);
        }
    }

    public void onActivityResult(Context context, int requestCode, int responseCode, Intent data) {
        if (isCombine && mCombine != null) {
            mCombine.onActivityResult(context, requestCode, responseCode, data);
        }
    }

    public void onRequestPermissionsResult(Context context, int requestCode, String[] permissions, int[] grantResults) {
        if (SDKParams.BD_FLAG) {
            int i = 0;
            for (; i < permissions.length; i++) {
                if (permissions[i].equals(Manifest.permission.READ_PHONE_STATE)) {
                    break;
                }
            }
        }
        if (isCombine && mCombine != null) {
            mCombine.onRequestPermissionsResult(context, requestCode, permissions, grantResults);
        }
    }
    public void onConfigurationChanged(Context context, Configuration newConfig) {
        if (isCombine && mCombine != null) {
            // This forward casts the context to Activity, whereas the other forwards pass the
            // Context through unchanged.
            mCombine.onConfigurationChanged((Activity)context, newConfig);
        }
    }
    public void onWindowFocusChanged(Context context, boolean hasFocus) {
        if (isCombine && mCombine != null) {
            mCombine.onWindowFocusChanged(context, hasFocus);
        }
    }
    public void onSaveInstanceState(Context context, Bundle outState) {
        if (isCombine && mCombine != null) {
            mCombine.onSaveInstanceState(context, outState);
        }
    }

    /**
     * Only has an effect when a combine platform is active.
     */
    public void setScreen(Context context, String screen) {
        if (isCombine && mCombine != null) {
            mCombine.setScreen(context, screen);
        }
    }




    /* **************************  生命周期操作End ********************************/


    /**
     * 返回Context
     *
     * @return 当前Context
     */
    public static Context getCurrentContext() {
        // Null until init has run.
        return mCurrentContext;
    }

    /**
     * Starts QLSocketService through the application context and puts the host and port string
     * from the login response in the targetHostAndPort extra.
     */
    private void startSocketService(Context context,String address) {
        Intent intent = new Intent(context, QLSocketService.class);
        intent.putExtra("targetHostAndPort", address);
        context.getApplicationContext().startService(intent);
    }
}
