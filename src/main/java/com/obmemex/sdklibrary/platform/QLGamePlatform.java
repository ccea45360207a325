/*
 * Acts as the SDK's single front for game operations. Callers either route a named operation
 * through execute or call the public request methods directly. Each request method reads uid and
 * token from UserDataNewManager's current user and hands the call to the IQLGamePlatform helper.
 * The asynchronous reply becomes an SDKEvent on the shared SDKEventManager, a caller-supplied
 * callback, or an "error event" built by sendErrorData. Successful password, auto, register and
 * mobile logins go through saveUser, which persists the account and makes it current; logout
 * clears the token and the current user. execute refuses every operation except init until the
 * helper reports that initialisation succeeded.
 */
package com.obmemex.sdklibrary.platform;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.obmemex.sdklibrary.callback.SDKNormalCallback;
import com.obmemex.sdklibrary.callback.SDKSimpleCallBack;
import com.obmemex.sdklibrary.entity.ErrorEntity;
import com.obmemex.sdklibrary.entity.InitInfo;
import com.obmemex.sdklibrary.entity.pay.LocalOrderInfo;
import com.obmemex.sdklibrary.entity.pay.PayInfo;
import com.obmemex.sdklibrary.entity.request.SubmitRequest;
import com.obmemex.sdklibrary.entity.role.SubmitRoleData;
import com.obmemex.sdklibrary.entity.userData.SubmitServerData;
import com.obmemex.sdklibrary.entity.userData.UserData;
import com.obmemex.sdklibrary.event.SDKEvent;
import com.obmemex.sdklibrary.event.SDKEventManager;
import com.obmemex.sdklibrary.http.progress.DefaultHttpProgress;
import com.obmemex.sdklibrary.http.response.AccountGiftListResponse;
import com.obmemex.sdklibrary.http.response.AccountNotifyListResponse;
import com.obmemex.sdklibrary.http.response.AccountReceivedGiftListResponse;
import com.obmemex.sdklibrary.http.response.AccountServiceDataResponse;
import com.obmemex.sdklibrary.http.response.BaseResponse;
import com.obmemex.sdklibrary.http.response.BindPhoneNumberResponse;
import com.obmemex.sdklibrary.http.response.InitResponse;
import com.obmemex.sdklibrary.http.response.LoginResponse;
import com.obmemex.sdklibrary.http.response.RandomAccountResponse;
import com.obmemex.sdklibrary.http.response.RechargeListResponse;
import com.obmemex.sdklibrary.http.response.SubmitRoleInfoResponse;
import com.obmemex.sdklibrary.http.response.UserInfoResponse;
import com.obmemex.sdklibrary.http.work.DataCallback;
import com.obmemex.sdklibrary.http.work.ProgressDataCallback;
import com.obmemex.sdklibrary.manager.CacheManager;
import com.obmemex.sdklibrary.manager.OrderDataManager;
import com.obmemex.sdklibrary.manager.UserDataNewManager;
import com.obmemex.sdklibrary.param.GameParams;
import com.obmemex.sdklibrary.param.SDKParams;
import com.obmemex.sdklibrary.param.SdkOperateParams;
import com.obmemex.sdklibrary.util.BitmapUtil;
import com.obmemex.sdklibrary.util.HTLog;
import com.obmemex.sdklibrary.util.SelfLog;
import com.obmemex.sdklibrary.util.SharedPreferenceUtil;
import com.obmemex.sdklibrary.view.SDKViewManager;
import com.obmemex.sdklibrary.view.activity.LoginActivity;
import com.obmemex.sdklibrary.view.floatMenu.FloatView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Process-wide singleton. The isLogin flag is held in memory only: saveUser and the login and
 * register success paths set it, while a successful logout reply or a successful password reset
 * clears it.
 */
public class QLGamePlatform {

    private SDKEventManager mEventManager;
    private SDKViewManager mViewManager;
    /**
     * Helper that performs the actual network calls; the request methods below delegate to it and
     * only post-process its replies.
     */
    IQLGamePlatform mHelper;
    private UserDataNewManager mUserDataManager;
    private CacheManager mCacheManager;//缓存管理
    public static LocalOrderInfo mOrderInfo;

    /**
     * Read by the "operate_float" branch of execute. It is not persisted, so after a process
     * restart it stays false until a login, registration or mobile login completes in this
     * process.
     */
    private boolean isLogin;

    /**
     * Double-checked locking on the volatile mGamePlatform field: the first call builds the
     * instance from its context, and later calls return that instance and ignore their own context
     * argument.
     */
    public static QLGamePlatform instance(Context context) {
        if (mGamePlatform == null) {
            synchronized (QLGamePlatform.class) {
                if (mGamePlatform == null) {
                    mGamePlatform = new QLGamePlatform(context);
                }
            }
        }
        return mGamePlatform;
    }

    /**
     * volatile so that a thread reading a non-null reference outside the synchronized block sees a
     * fully constructed object.
     */
    private static volatile QLGamePlatform mGamePlatform;

    /**
     * Collaborators are fetched once here. The view manager needs the Application, so
     * getApplicationContext is cast to Application; a context whose application context is not an
     * Application would throw ClassCastException.
     */
    private QLGamePlatform(Context context) {
        mEventManager = SDKEventManager.instance();
        mViewManager = SDKViewManager.instance((Application) context.getApplicationContext());
        mHelper = QLGamePlatformHelper.instance(context);
        mUserDataManager = UserDataNewManager.instance(context);
        mCacheManager = CacheManager.instance(context);
    }

    /**
     * Dispatches a named operation. Each payload is read from params with the operation name
     * itself as key, so a caller must store a payload under the same string it passes as operate.
     * Unrecognised operation names reach the default branch and do nothing.
     */
    public void execute(Context context, String operate, SdkOperateParams params) {
        // init is always let through so the helper can become initialised; any other operation
        // only logs and returns while the helper reports it is not initialised.
        if (!TextUtils.equals(operate, "operate_init") && !checkInit()) {
            HTLog.d("-------没有初始化或者初始化失败，请先完成初始化---------");
            return;
        }
        switch (operate) {
            case "operate_login":
                // A remembered user with a non-empty token goes straight to the token-based auto
                // login; otherwise the manual login screen is opened.
                if (isNeedAutoLogin()) {
                    sendAutoLoginRequest(context);
                } else {
                    mViewManager.startActivity(LoginActivity.class);
                }
                break;
            case "operate_logout":
                sendLogoutRequest(context);
                break;
            case "operate_pay":
                pay(context, params.get(operate, null));
                break;
            case "operate_init":
                // The init payload is a JSONObject configuration passed unchanged to the helper.
                init(context, params.get(operate, null));
                break;
            case "operate_float":
                // The float menu is only requested, through the "show float" event, after a login
                // in this process; the listener for that event does the actual display.
                if (checkLogin()) {
                    SDKEvent<Object> event = new SDKEvent<Object>("show float", null);
                    mEventManager.distribute(event);
                } else {
                    HTLog.e("请先登录");
                }
                break;
            case "operate_submit":
                submitData(context, params.get(operate, null));
                break;
            case "operate_select_server":
                // Server selection is forwarded straight to the helper, with no reply handling in
                // this class.
                SubmitServerData data = params.get(operate, null);
                mHelper.submitServerData(context, data);
                break;
            default:
                break;
        }
    }

    private boolean checkInit() {
        return mHelper.isInit();
    }

    private boolean checkLogin() {
        return isLogin;
    }

    /**
     * On success the InitInfo state is set to "1", the same success marker the server replies are
     * checked against elsewhere in this class, before it is broadcast as "init finish". A failure
     * message becomes an ERROR_INIT error event.
     */
    public void init(Context context, JSONObject configInfo) {
        mHelper.init(context, configInfo, new SDKSimpleCallBack<InitInfo>() {
            @Override
            public void onSuccess(InitInfo data) {
                data.setState("1");
                SDKEvent event = new SDKEvent<InitInfo>("init finish", data);
                mEventManager.distribute(event);
            }

            @Override
            public void onFailed(String msg) {
                sendErrorData(ErrorEntity.ERROR_TYPE.ERROR_INIT, msg);
            }
        });
    }

    /**
     * 判断是否需要自动登录：如果为空 或 虽然有值但token为空，自动登录失效
     */
    public boolean isNeedAutoLogin() {
        boolean result = false;
        // Both the manager and its last user must exist. A stored user whose token is null or
        // empty yields false. logoutUser leaves a user in exactly that state, with its token
        // cleared and persisted.
        if (mUserDataManager != null && mUserDataManager.getLastUserData() != null) {
            result = !TextUtils.isEmpty(mUserDataManager.getLastUserData().getToken());
            HTLog.d("mUserDataManager.getLastUserData() has token == " + result);
        }
        return result;
    }

    /**
     * Password login shown with a progress dialog. On state "1" it reports to ADHelper, persists
     * the account through saveUser with the typed credentials, records the phone hint and the
     * auth-close switch, and broadcasts "login event". A null body, any other state, or an
     * exception anywhere in this chain is rerouted to onFailure, which raises an ERROR_LOGIN error
     * event.
     */
    public void sendLoginRequest(final Context context, final String userName, final String userPwd) {
        mHelper.login(context, userName, userPwd, new ProgressDataCallback<LoginResponse>(new DefaultHttpProgress(context, "正在登录...")) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, LoginResponse data) {
                try {
                    // State is compared as a string. A missing state makes getState().equals throw
                    // NullPointerException, which the catch below turns into a failure with status
                    // 1.
                    if (data != null && data.getState().equals("1")) {

                        LoginResponse.DataBean dataBean = data.getData();
                        // The ADHelper report happens before saveUser, so it is sent even if
                        // saving the account throws afterwards.
                        ADHelper.instance().login("login",dataBean.getUid());

                        // 存入内存并持久化
                        saveUser(userName, userPwd, data);
                        isLogin = true;
                        // 是否提示绑定手机
                        if (dataBean.getPhone_hint().equals("true")) {
                            // This path only ever sets the static hint to true and never clears
                            // it; sendUserInfoRequest is the method that can also set it back to
                            // false.
                            FloatView.user_phone_hint = true;
                        }

                        // AUTH_CLOSE becomes 1 for the string "1" and 0 for any other non-null
                        // value. A null field leaves the previous global value in place.
                        if (dataBean.getAuth_close()!= null){
                            if ("1".equals(dataBean.getAuth_close())){
                                SDKParams.AUTH_CLOSE = 1;
                            }else {
                                SDKParams.AUTH_CLOSE = 0;
                            }
                        }
                        SDKEvent event = new SDKEvent<LoginResponse>("login event", data);
                        if (mEventManager == null)
                            mEventManager = SDKEventManager.instance();
                        mEventManager.distribute(event);
                    } else {
                        // A non-success state is parsed into the failure status code, so state "2"
                        // gives statusCode 2. A non-numeric state throws NumberFormatException,
                        // which the catch turns into statusCode 1 carrying the exception text.
                        onFailure(data == null ? 1 : Integer.valueOf(data.getState()), null, data == null ? "无返回数据" : data.getMsg(), null);
                    }
                } catch (Exception e) {
                    onFailure(1, null, e.toString(), null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Exception exception) {
                // When an exception is present, its text is appended directly to the response
                // string with no separator before the error event is raised.
                super.onFailure(statusCode, headers, responseString, exception);
                sendErrorData(ErrorEntity.ERROR_TYPE.ERROR_LOGIN, exception != null ? responseString + exception.toString() : responseString);
            }
        });
    }

    /**
     * 自动登录请求处理
     */
    public void sendAutoLoginRequest(final Context context) {
        // Relies on the caller having checked isNeedAutoLogin, because the last user is
        // dereferenced here without a null check.
        UserData userData = mUserDataManager.getLastUserData();
        String uid = userData.getUid();
        String token = userData.getToken();
        String username = userData.getUserName();

        mHelper.autoLogin(context, uid, token, new ProgressDataCallback<LoginResponse>(new DefaultHttpProgress(context, "正在登录...")) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, LoginResponse data) {
                try {
                    if (data != null && data.getState().equals("1")) {
                        ADHelper.instance().login("login",data.getData().getUid());

                        // 存入内存并持久化
                        saveUser(null, null, data);
                        isLogin = true;
                        // 是否提示绑定手机
                        if (data.getData().getPhone_hint().equals("true")) {
                            FloatView.user_phone_hint = true;
                        }
                        SDKEvent event = new SDKEvent<LoginResponse>("login event", data);
                        mEventManager.distribute(event);
                    } else {
                        onFailure(data == null ? 1 : Integer.valueOf(data.getState()), null, data == null ? "无返回数据" : data.getMsg(), null);
                    }
                } catch (Exception e) {
                    onFailure(1, null, e.toString(), null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Exception exception) {
                super.onFailure(statusCode, headers, responseString, exception);
                sendErrorData(ErrorEntity.ERROR_TYPE.ERROR_LOGIN, exception != null ? responseString + exception.toString() : responseString);
                // After any auto-login failure, including an expired token, the manual login
                // screen is opened so the user can sign in with a password.
                mViewManager.startActivity(LoginActivity.class);
            }
        });
    }

    /**
     * The reply arrives as a raw string and is parsed with fastjson into RandomAccountResponse
     * here; an empty string is treated as no data. On state "1" the parsed account is broadcast as
     * "register account event".
     */
    public void sendRandomAccountRequest(Context context) {
        mHelper.getRandomAccount(context, new ProgressDataCallback<String>(new DefaultHttpProgress(context, "正在申请账户")) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String data) {
                if (TextUtils.isEmpty(data)) {
                    onFailure(1, null, "无返回数据", null);
                    return;
                }
                com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(data);
                RandomAccountResponse accountResponse = JSON.toJavaObject(jsonObject, RandomAccountResponse.class);
                if (accountResponse.getState().equals("1")) {
                    SDKEvent event = new SDKEvent<RandomAccountResponse>("register account event", accountResponse);
                    mEventManager.distribute(event);
                } else {
                    // A non-"1" state is parsed into the failure status code in the same way as
                    // the login replies.
                    onFailure(Integer.valueOf(accountResponse.getState()), null, accountResponse.getMsg(), null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Exception exception) {
                super.onFailure(statusCode, headers, responseString, exception);
                // The error type is null, so listeners receive an untyped error event for this
                // request.
                sendErrorData(null, exception != null ? responseString + exception.toString() : responseString);
            }
        });
    }

    /**
     * 向服务器发起验证码请求
     */
    public void sendVerifyCodeRequest(Context context, int type, final String userPhone) {
        HTLog.e("验证码发送请求,type = " + type + ";userPhone = " + userPhone);

        // type is passed to the helper unchanged and its meaning is defined there. Success is
        // broadcast as "verify code event". Failures are logged with status and text and then
        // raised as untyped error events.
        mHelper.getVerifyCode(context, type, userPhone, new ProgressDataCallback<BindPhoneNumberResponse>(new DefaultHttpProgress(context, "正在发送验证码")) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, BindPhoneNumberResponse data) {
                if (data != null)
                    HTLog.i("sendVerifyCode", data.getState() + " = " + data.getPhone());
                try {
                    if (data != null && data.getState().equals("1")) {
                        SDKEvent event = new SDKEvent<BindPhoneNumberResponse>("verify code event", data);
                        mEventManager.distribute(event);
                    } else {
                        onFailure(data == null ? 1 : Integer.valueOf(data.getState()), null, data == null ? "无返回数据" : data.getMsg(), null);
                    }
                } catch (Exception e) {
                    onFailure(1, null, e.toString(), null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Exception exception) {
                super.onFailure(statusCode, headers, responseString, exception);
                HTLog.e("sendVerifyCode", "statusCode is:" + statusCode + " ,responseString is:" + responseString);
                sendErrorData(null, exception != null ? responseString + exception.toString() : responseString);
            }
        });
    }

    /**
     * 向服务器发起注册请求
     */
    public void sendRegisterRequest(final Context context, final String userName, final String userPwd, final View view) {

        // Follows the password-login flow but reports a registration to ADHelper and broadcasts
        // "register event". For game id "407" it also counts registrations in the REGISTER_STATUS
        // preference.
        mHelper.register(context, userName, userPwd, new ProgressDataCallback<LoginResponse>(new DefaultHttpProgress(context, "正在注册...")) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, LoginResponse data) {
                try {
                    if (data != null && data.getState().equals("1")) {
                        ADHelper.instance().register("register",data.getData().getUid());

                        // 存入内存并持久化
                        saveUser(userName, userPwd, data);
                        isLogin = true;
                        if (GameParams.GAME_ID.equals("407")) {
                            // Reads the stored counter, defaulting to 0 when absent,
                            // pre-increments it and writes it back, so a stored 2 becomes 3 and a
                            // first registration stores 1.
                            int registerStatus = (int) SharedPreferenceUtil.getPreference(context, "REGISTER_STATUS", 0);
                            SharedPreferenceUtil.savePreference(context, "REGISTER_STATUS", ++registerStatus);
                        }
                        //设置注册界面的截图自动保存
                        if (view != null) {
                            BitmapUtil.savePhoto(context, view);
                        }
                        SDKEvent event = new SDKEvent<LoginResponse>("register event", data);
                        mEventManager.distribute(event);
                    } else {
                        onFailure(data == null ? 1 : Integer.valueOf(data.getState()), null, data == null ? "无返回数据" : data.getMsg(), null);
                    }
                } catch (Exception e) {
                    onFailure(1, null, data != null ? e.toString() : "无返回数据", null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Exception exception) {
                super.onFailure(statusCode, headers, responseString, exception);
                HTLog.e(responseString);
                sendErrorData(ErrorEntity.ERROR_TYPE.ERROR_REGISTER, exception != null ? responseString + exception.toString() : responseString);
            }
        });
    }


    /**
     * Phone login with a verification code. Success reports to ADHelper under "mobile", saves the
     * account with the given name and password, and broadcasts "mobile login event". This path
     * reads neither the phone hint nor the auth-close switch.
     */
    public void sendMobileLoginRequest(final Context context, final String userName, final String userPwd, String code) {

        mHelper.mobileLogin(context, userName, userPwd, code, new ProgressDataCallback<LoginResponse>(new DefaultHttpProgress(context, "正在登录...")) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, LoginResponse data) {
                try {
                    if (data != null && data.getState().equals("1")) {
                        ADHelper.instance().register("mobile",data.getData().getUid());

                        // 存入内存并持久化
                        saveUser(userName, userPwd, data);
                        isLogin = true;

                        SDKEvent event = new SDKEvent<LoginResponse>("mobile login event", data);
                        mEventManager.distribute(event);
                    } else {
                        onFailure(data == null ? 1 : Integer.valueOf(data.getState()), null, data == null ? "无返回数据" : data.getMsg(), null);
                    }
                } catch (Exception e) {
                    onFailure(1, null, e.toString(), null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Exception exception) {
                super.onFailure(statusCode, headers, responseString, exception);
                sendErrorData(ErrorEntity.ERROR_TYPE.ERROR_LOGIN, exception != null ? responseString + exception.toString() : responseString);
            }
        });
    }

    /**
     * Logs each PayInfo field and hands the order to the helper. No reply comes back through this
     * method, so payment results are not raised here.
     */
    public void pay(final Context context, final PayInfo payInfo) {

        SelfLog.e("示例支付，客户端传入的参数： ");
        SelfLog.e(" ;uid = " + payInfo.getUid());
        SelfLog.e(" ;serverId = " + payInfo.getServer_id());
        SelfLog.e(" ;roleId = " + payInfo.getRole_id());
        SelfLog.e(" ;roleName = " + payInfo.getRole_name());
        SelfLog.e(" ;roleLevel = " + payInfo.getRole_level());
        SelfLog.e(" ;money = " + payInfo.getTotal_fee());
        SelfLog.e(" ;cpOrderId = " + payInfo.getCp_order_num());
        SelfLog.e(" ;ext = " + payInfo.getExt());
        SelfLog.e(" ;appstoreId = " + payInfo.getAppstore_id());

        mHelper.pay(context, payInfo);

    }

    /**
     * Lazily obtains the user manager, then queries the server for the current user's details.
     * Without a current user nothing is sent and nothing is reported.
     */
    public void sendUserInfoRequest(Context context) {
        if (mUserDataManager == null)
            mUserDataManager = UserDataNewManager.instance(context);

        UserData currentUser = mUserDataManager.getCurrentUser();
        if (currentUser != null) {
            String uid = currentUser.getUid();
            String token = currentUser.getToken();
            mHelper.getUserInfo(context, uid, token, new ProgressDataCallback<UserInfoResponse>(new DefaultHttpProgress(context, "正在请求用户信息...")) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, UserInfoResponse data) {
                    super.onSuccess(statusCode, headers, data);
                    // A null body is turned into a logged failure; the error event path is not
                    // used for this request.
                    if (data == null) {
                        onFailure(statusCode, headers, "返回的用户信息为空！", null);
                        return;
                    }

                    UserInfoResponse.DataBean dataBean = data.getData();
                    if (dataBean != null) {
                        // Unlike the login paths, this reply uses "1" rather than "true" for the
                        // phone hint, and it overwrites the static flag in both directions. When
                        // the flag is set, the phone-binding hint view is shown right away.
                        FloatView.user_phone_hint = dataBean.getPhone_hint().equals("1");
                        if (FloatView.user_phone_hint) {
                            mViewManager.showPhoneHint();
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Exception exception) {
                    super.onFailure(statusCode, headers, responseString, exception);
                    // Failures are only logged and raise no error event.
                    HTLog.e("获取用户信息接口请求失败 == " + responseString);
                }
            });
        }
    }

    /**
     * Role data without a uid is rejected with a Toast on the caller's context before any request
     * is sent. The reply is broadcast as "SubmitRoleData event" whatever its state. The data type
     * then decides the ADHelper report: "createRole" and "levelUp" report, "enterGame" and
     * "logout" do nothing, and any other value matches no case.
     */
    private void submitData(final Context context, SubmitRoleData roleData) {
        if (roleData.getUid() == null) {
            Toast.makeText(context, "传入的角色信息中uid为空，请检查！", Toast.LENGTH_SHORT).show();
            return;
        }

        mHelper.submitRoleData(context, roleData, new DataCallback<SubmitRoleInfoResponse>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, SubmitRoleInfoResponse data) {
                HTLog.e("上传信息接口data == " + data);
                SDKEvent event = new SDKEvent<>("SubmitRoleData event", data);
                mEventManager.distribute(event);

                switch (roleData.getDataType()) {
                    case "enterGame":

                        break;
                    case "createRole":
                         ADHelper.instance().onCreateRole(roleData);
                        break;
                    case "levelUp":
                         ADHelper.instance().onUpdateLevel(roleData);
                        break;

                    case "logout":

                        break;
                }
            }

            // Failures of the role submission are dropped without logging or events.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Exception exception) {
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * 忘记密码，重置密码
     */
    public void sendResetPwdRequest(final Context context, final String userName, final String userPwd, String verifyCode) {

        // After a successful reset the user is marked logged out and a password login starts with
        // the new password. Success therefore surfaces as the normal "login event", or as an
        // ERROR_LOGIN error if that login fails.
        mHelper.resetPwd(context, userName, userPwd, verifyCode, new ProgressDataCallback<BindPhoneNumberResponse>(new DefaultHttpProgress(context, "正在重置密码")) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, BindPhoneNumberResponse data) {
                try {
                    if (data != null && data.getState().equals("1")) {
                        isLogin = false;
                        sendLoginRequest(context, userName, userPwd);
                    } else {
                        onFailure(data == null ? 1 : Integer.valueOf(data.getState()), null, data == null ? "无返回数据" : data.getMsg(), null);
                    }
                } catch (Exception e) {
                    onFailure(1, null, e.toString(), null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Exception exception) {
                super.onFailure(statusCode, headers, responseString, exception);
                sendErrorData(null, exception != null ? responseString + exception.toString() : responseString);
            }
        });
    }

    /**
     * 向服务器发起绑定手机请求
     */
    public void sendBindPhoneRequest(final Context context, String phone, String code, final SDKSimpleCallBack bindCallback) {
        // Requires a current user up front, or an untyped error event is raised. The success
        // branch re-reads the current user at reply time; if it became null meanwhile, the reply
        // takes the failure path with status 1 and the server's message.
        final UserData currentUser = mUserDataManager.getCurrentUser();
        if (currentUser == null) {
            sendErrorData(null, "当前用户未登录或登录已失效，请重新登录");
            return;
        }

        String uid = currentUser.getUid();
        String token = currentUser.getToken();

        mHelper.bindPhone(context, uid, token, phone, code, new ProgressDataCallback<BindPhoneNumberResponse>(new DefaultHttpProgress(context, "正在绑定手机")) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, BindPhoneNumberResponse data) {
                if (data != null)
                    HTLog.e("绑定成功 = " + data.getState() + ";msg = " + data.getMsg());

                try {
                    UserData userData = mUserDataManager.getCurrentUser();
                    if (data != null && data.getState().equals("1") && userData != null) {
                        userData.setPhone(true);
                        // The phone flag is persisted through updateUserData before the event and
                        // the caller's callback fire, so listeners already see the updated record.
                        mUserDataManager.updateUserData(userData);

                        SDKEvent event = new SDKEvent<BindPhoneNumberResponse>("bind mobile event", data);
                        mEventManager.distribute(event);
                        bindCallback.onSuccess(data);
                    } else {
                        onFailure(data == null ? 1 : Integer.valueOf(data.getState()), null, data == null ? "无返回数据" : data.getMsg(), null);
                    }

                } catch (Exception e) {
                    onFailure(1, null, e.toString(), null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Exception exception) {
                super.onFailure(statusCode, headers, responseString, exception);
                sendErrorData(null, exception != null ? responseString + exception.toString() : responseString);
            }
        });
    }

    /**
     * 向服务器发起解绑手机请求
     */
    public void sendUnBindPhoneRequest(final Context context, String phone, String code, String pwd, final SDKSimpleCallBack bindCallback) {
        // Mirrors sendBindPhoneRequest with the password added: success clears the phone flag,
        // persists it, broadcasts "unbind mobile event" and then calls the caller's callback.
        final UserData currentUser = mUserDataManager.getCurrentUser();
        if (currentUser == null) {
            sendErrorData(null, "当前用户未登录或登录已失效，请重新登录");
            return;
        }

        String uid = currentUser.getUid();
        String token = currentUser.getToken();

        mHelper.unBindPhone(context, uid, token, phone, code, pwd, new ProgressDataCallback<BindPhoneNumberResponse>(new DefaultHttpProgress(context, "正在解绑手机")) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, BindPhoneNumberResponse data) {
                if (data != null)
                    HTLog.e("解绑成功 = " + data.getState() + ";msg = " + data.getMsg());

                try {
                    UserData userData = mUserDataManager.getCurrentUser();
                    if (data != null && data.getState().equals("1") && userData != null) {
                        userData.setPhone(false);
                        mUserDataManager.updateUserData(userData);

                        SDKEvent event = new SDKEvent<BindPhoneNumberResponse>("unbind mobile event", data);
                        mEventManager.distribute(event);
                        bindCallback.onSuccess(data);
                    } else {
                        onFailure(data == null ? 1 : Integer.valueOf(data.getState()), null, data == null ? "无返回数据" : data.getMsg(), null);
                    }

                } catch (Exception e) {
                    onFailure(1, null, e.toString(), null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Exception exception) {
                super.onFailure(statusCode, headers, responseString, exception);
                sendErrorData(null, exception != null ? responseString + exception.toString() : responseString);
            }
        });
    }

    /**
     * 修改密码
     */
    public void sendChangePwdRequest(Context context, String oldPwd, final String newPwd, final SDKSimpleCallBack refreshCallback) {
        // currentUser is captured before the request, and the early return makes the later null
        // check in onSuccess always true. On state "1" the captured record gets the new password
        // and is persisted before "change pwd event" and the callback.
        final UserData currentUser = mUserDataManager.getCurrentUser();
        if (currentUser == null) {
            sendErrorData(null, "当前用户未登录或登录已失效，请重新登录");
            return;
        }

        String uid = currentUser.getUid();
        String token = currentUser.getToken();

        mHelper.changePwd(context, uid, token, oldPwd, newPwd, new ProgressDataCallback<BindPhoneNumberResponse>(new DefaultHttpProgress(context, "正在修改密码")) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, BindPhoneNumberResponse data) {
                try {
                    if (data != null && data.getState().equals("1") && currentUser != null) {
                        currentUser.setPwd(newPwd);
                        mUserDataManager.updateUserData(currentUser);
                        SDKEvent event = new SDKEvent<BindPhoneNumberResponse>("change pwd event", data);
                        mEventManager.distribute(event);
                        refreshCallback.onSuccess(data);
                    } else {
                        onFailure(data == null ? 1 : Integer.valueOf(data.getState()), null, data == null ? "无返回数据" : data.getMsg(), null);
                    }
                } catch (Exception e) {
                    onFailure(1, null, e.toString(), null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Exception exception) {
                super.onFailure(statusCode, headers, responseString, exception);
                sendErrorData(null, exception != null ? responseString + exception.toString() : responseString);
            }
        });
    }

    /**
     * 向服务器发起绑定身份证请求
     */
    public void sendBindIDCardRequest(Context context, String realName, String idCard, final SDKSimpleCallBack bindCallback) {
        // Success marks the captured user as authenticated and persists that flag before
        // broadcasting "bind id event". The real name and ID number are passed to the helper and
        // are not stored in UserData here.
        final UserData currentUser = mUserDataManager.getCurrentUser();
        if (currentUser == null) {
            sendErrorData(null, "当前用户未登录或登录已失效，请重新登录");
            return;
        }

        String uid = currentUser.getUid();
        String token = currentUser.getToken();

        mHelper.bindIDCard(context, uid, token, realName, idCard, new ProgressDataCallback<BindPhoneNumberResponse>(new DefaultHttpProgress(context, "正在绑定身份证")) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, BindPhoneNumberResponse data) {
                try {
                    if (data != null && data.getState().equals("1") && currentUser != null) {
                        currentUser.setAuth(true);
                        mUserDataManager.updateUserData(currentUser);
                        SDKEvent event = new SDKEvent<BindPhoneNumberResponse>("bind id event", data);
                        mEventManager.distribute(event);
                        bindCallback.onSuccess(data);
                    } else {
                        onFailure(data == null ? 1 : Integer.valueOf(data.getState()), null, data == null ? "无返回数据" : data.getMsg(), null);
                    }
                } catch (Exception e) {
                    onFailure(1, null, e.toString(), null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Exception exception) {
                super.onFailure(statusCode, headers, responseString, exception);
                sendErrorData(null, exception != null ? responseString + exception.toString() : responseString);
            }
        });
    }

    /**
     * 发送日志
     */
    private void sendLog(Context context, SubmitRequest log) {
        mHelper.sendLog(context, log, new DataCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, Object data) {

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Exception exception) {

            }

            @Override
            public void onFinish() {
            }
        });
    }


    /**
     * Overload that reports logout through a callback instead of the "logout event". uid and token
     * must both be non-empty; otherwise an ERROR_LOGOUT error event is raised and the callback is
     * never invoked.
     */
    public void sendLogoutRequest(final Context context, final SDKNormalCallback logoutCallback) {

        if (mUserDataManager == null)
            mUserDataManager = UserDataNewManager.instance(context);
        UserData currentUser = mUserDataManager.getCurrentUser();
        String uid = currentUser == null ? null : currentUser.getUid();
        String token = currentUser == null ? null : currentUser.getToken();
        HTLog.e("uid = " + uid);
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(token)) {
            sendErrorData(ErrorEntity.ERROR_TYPE.ERROR_LOGOUT, "uid或者token为空，uid是：" + uid + ",token是：" + token + "。");
            return;
        }

        mHelper.logout(context, uid, token, new DataCallback<BaseResponse>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, BaseResponse data) {
                // Any reply counts as success here. isLogin is cleared and ADHelper is told even
                // when data is null or its state is not "1"; only a non-null body clears the
                // stored token through logoutUser.
                isLogin = false;
                ADHelper.instance().logout();
                HTLog.e("注销成功 = " + data);
                if (data != null) {
                    HTLog.e("注销 state = " + data.getState());
                    HTLog.e("注销 msg = " + data.getMsg());

                    logoutUser();
                }
                logoutCallback.onSuccess(null);  // 注销完成后callBack给调用方
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Exception exception) {
                sendErrorData(ErrorEntity.ERROR_TYPE.ERROR_LOGOUT, exception != null ? responseString + exception.toString() : responseString);
                // A failed request raises the ERROR_LOGOUT error event and also tells the caller
                // through onFailed.
                logoutCallback.onFailed("注销失败");      //注销失败后callBack给调用方
            }

            @Override
            public void onFinish() {
            }
        });
    }


    /**
     * Reached from execute's "operate_logout". It applies the same checks as the public overload
     * but reports through the "logout event" broadcast, which is sent only when the reply body is
     * non-null.
     */
    private void sendLogoutRequest(final Context context) {

        if (mUserDataManager == null) {
            mUserDataManager = UserDataNewManager.instance(context);
        }
        UserData currentUser = mUserDataManager.getCurrentUser();
        String uid = currentUser == null ? null : currentUser.getUid();
        String token = currentUser == null ? null : currentUser.getToken();
        HTLog.e("uid = " + uid);
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(token)) {
            sendErrorData(ErrorEntity.ERROR_TYPE.ERROR_LOGOUT, "uid或者token为空，uid是：" + uid + ",token是：" + token + "。");
            return;
        }

        mHelper.logout(context, uid, token, new DataCallback<BaseResponse>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, BaseResponse data) {
                isLogin = false;
                ADHelper.instance().logout();
                HTLog.e("注销成功 = " + data);
                if (data != null) {
                    HTLog.e("注销 state = " + data.getState());
                    HTLog.e("注销 msg = " + data.getMsg());

                    logoutUser();

                    SDKEvent event = new SDKEvent<BaseResponse>("logout event", data);
                    mEventManager.distribute(event);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Exception exception) {
                sendErrorData(ErrorEntity.ERROR_TYPE.ERROR_LOGOUT, exception != null ? responseString + exception.toString() : responseString);
            }

            @Override
            public void onFinish() {
            }
        });
    }


    /**
     * Without a current user an error event is raised and the callback is never called. A
     * successful list is cached in CacheManager before it is handed over. Every failure, including
     * a non-"1" state, reaches the caller only through onFailed and raises no error event.
     */
    public void sendGetGiftListRequest(Context context, SDKSimpleCallBack<List<AccountGiftListResponse.GiftData>> callBack) {
        final UserData currentUser = mUserDataManager.getCurrentUser();
        if (currentUser == null) {
            sendErrorData(null, "当前用户未登录或登录已失效，请重新登录");
            return;
        }

        String uid = currentUser.getUid();
        String token = currentUser.getToken();
        mHelper.getGiftList(context, uid, token, new DataCallback<AccountGiftListResponse>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, AccountGiftListResponse data) {
                try {
                    if (data != null && data.getState().equals("1")) {
                        mCacheManager.setGiftCache(data);
                        callBack.onSuccess(data.getData());   // 回调给调用方礼包数据
                    } else {
                        onFailure(data == null ? 1 : Integer.valueOf(data.getState()), null, data == null ? "无返回数据" : data.getMsg(), null);
                    }
                } catch (Exception e) {
                    onFailure(1, null, e.toString(), null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Exception exception) {
                callBack.onFailed(responseString);
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * State "1" with a null list is also treated as failure, with status 1 and a no-data message.
     */
    public void sendGetReceivedGiftListRequest(Context context, SDKSimpleCallBack<List<AccountReceivedGiftListResponse.GiftData>> callBack) {
        final UserData currentUser = mUserDataManager.getCurrentUser();
        if (currentUser == null) {
            sendErrorData(null, "当前用户未登录或登录已失效，请重新登录");
            return;
        }

        String uid = currentUser.getUid();
        String token = currentUser.getToken();
        mHelper.getReceivedGiftList(context, uid, token, new DataCallback<AccountReceivedGiftListResponse>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, AccountReceivedGiftListResponse data) {
                try {

                    if (data != null && data.getState().equals("1") && data.getData() != null) {
                        callBack.onSuccess(data.getData());
                    } else {
                        onFailure(data == null ? 1 : Integer.valueOf(data.getState()), null, data == null || data.getData() == null ? "无返回数据" : data.getMsg(), null);
                    }
                } catch (Exception e) {
                    // Exceptions in this handler are only logged, so in that case the caller's
                    // callback is never invoked.
                    HTLog.e("礼包列表请求成功，但GiftList为空");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Exception exception) {
                callBack.onFailed(responseString);
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * The integer gift id is sent as its decimal string, so 42 becomes "42". Success calls back
     * with null because only the reply state matters.
     */
    public void receiveGift(Context context, int giftId, SDKSimpleCallBack<BaseResponse> callBack) {
        final UserData currentUser = mUserDataManager.getCurrentUser();
        if (currentUser == null) {
            sendErrorData(null, "当前用户未登录或登录已失效，请重新登录");
            return;
        }

        String uid = currentUser.getUid();
        String token = currentUser.getToken();
        mHelper.receiveGift(context, uid, token, String.valueOf(giftId), new ProgressDataCallback<BaseResponse>(new DefaultHttpProgress(context, "正在获取礼包列表")) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, BaseResponse data) {
                try {

                    if (data != null && data.getState().equals("1")) {
                        callBack.onSuccess(null);
                    } else {
                        onFailure(data == null ? 1 : Integer.valueOf(data.getState()), null, data == null ? "无返回数据" : data.getMsg(), null);
                    }
                } catch (Exception e) {
                    onFailure(1, null, e.toString(), null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Exception exception) {
                super.onFailure(statusCode, headers, responseString, exception);
                callBack.onFailed(responseString);
            }
        });
    }

    /**
     * page is forwarded as given. The caller receives the data part of the reply for that page and
     * learns of failures only through onFailed.
     */
    public void getRechargeList(Context context, int page, SDKSimpleCallBack<RechargeListResponse.DataBeanX> callBack) {
        final UserData currentUser = mUserDataManager.getCurrentUser();
        if (currentUser == null) {
            sendErrorData(null, "当前用户未登录或登录已失效，请重新登录");
            return;
        }

        String uid = currentUser.getUid();
        String token = currentUser.getToken();
        mHelper.getRechargeList(context, uid, token, page, new DataCallback<RechargeListResponse>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, RechargeListResponse data) {
                try {

                    if (data != null && data.getState().equals("1")) {
                        callBack.onSuccess(data.getData());
                    } else {
                        onFailure(data == null ? 1 : Integer.valueOf(data.getState()), null, data == null ? "无返回数据" : data.getMsg(), null);
                    }
                } catch (Exception e) {
                    onFailure(1, null, e.toString(), null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Exception exception) {
                callBack.onFailed(responseString);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * type and page are forwarded unchanged. The data part of the reply goes to the caller and,
     * unlike the gift list and service data, is not cached.
     */
    public void getArticleList(Context context, int type, int page, SDKSimpleCallBack<AccountNotifyListResponse.DataBeanX> callBack) {
        final UserData currentUser = mUserDataManager.getCurrentUser();
        if (currentUser == null) {
            sendErrorData(null, "当前用户未登录或登录已失效，请重新登录");
            return;
        }

        String uid = currentUser.getUid();
        String token = currentUser.getToken();
        mHelper.getArticleList(context, uid, token, type, page, new DataCallback<AccountNotifyListResponse>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, AccountNotifyListResponse response) {
                try {
                    if (response != null && response.getState().equals("1")) {
                        callBack.onSuccess(response.getData());
                    } else {
                        onFailure(response == null ? 1 : Integer.valueOf(response.getState()), null, response == null ? "无返回数据" : response.getMsg(), null);
                    }
                } catch (Exception e) {
                    onFailure(1, null, e.toString(), null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Exception exception) {
                callBack.onFailed(responseString);
            }

            @Override
            public void onFinish() {

            }
        });

    }

    /**
     * Caches the VIP service data before calling back.
     */
    public void getVipServiceData(Context context, final SDKSimpleCallBack<AccountServiceDataResponse.DataBean> callBack) {
        final UserData currentUser = mUserDataManager.getCurrentUser();
        if (currentUser == null) {
            sendErrorData(null, "当前用户未登录或登录已失效，请重新登录");
            return;
        }

        String uid = currentUser.getUid();
        String token = currentUser.getToken();
        mHelper.getVipServiceData(context, uid, token, new DataCallback<AccountServiceDataResponse>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, AccountServiceDataResponse response) {
                try {
                    if (response != null && response.getState().equals("1")) {
                        mCacheManager.setVipServiceCache(response.getData());
                        callBack.onSuccess(response.getData());
                    } else {
                        onFailure(response == null ? 1 : Integer.valueOf(response.getState()), null, response == null ? "无返回数据" : response.getMsg(), null);
                    }
                } catch (Exception e) {
                    // A NullPointerException in the success path, such as from a reply with no
                    // state, is reported to the caller as no data instead of as its exception
                    // text.
                    onFailure(1, null, e instanceof NullPointerException ? "无返回数据" : e.toString(), null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Exception exception) {
                callBack.onFailed(responseString);
            }

            @Override
            public void onFinish() {
            }
        });

    }

    /**
     * Needs no logged-in user, unlike the VIP variant. The data is cached with setServiceCache and
     * then passed to the caller.
     */
    public void getServiceData(Context context, final SDKSimpleCallBack<AccountServiceDataResponse.DataBean> callBack) {
        mHelper.getServiceData(context, new DataCallback<AccountServiceDataResponse>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, AccountServiceDataResponse response) {
                try {

                    if (response != null && response.getState().equals("1")) {
                        mCacheManager.setServiceCache(response.getData());
                        callBack.onSuccess(response.getData());
                    } else {
                        onFailure(response == null ? 1 : Integer.valueOf(response.getState()), null, response == null ? "无返回数据" : response.getMsg(), null);
                    }
                } catch (Exception e) {
                    onFailure(1, null, e.toString(), null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Exception exception) {
                callBack.onFailed(responseString);
            }

            @Override
            public void onFinish() {
            }
        });

    }

    /**
     * Delegates entirely to the helper, which invokes the callback itself.
     */
    public void getUpdateData(Context context, SDKSimpleCallBack<InitResponse.DataBean.UpdateBean> callBack) {
        mHelper.getUpdateData(context, callBack);
    }

    /**
     * 注销后清除当前用户的token并持久化到本地，再把当前用户设置为null
     */
    private void logoutUser() {
        // The current user must exist because it is dereferenced unchecked; both logout paths call
        // this only after finding a non-empty uid and token on it. The token is nulled and
        // persisted before the current user is cleared, so the account stays stored without a
        // token.
        UserData currentUser = mUserDataManager.getCurrentUser();
        HTLog.e("注销前用户 = " + currentUser.getUid() + ";username = " + currentUser.getUserName());
        currentUser.setToken(null);
        mUserDataManager.updateUserData(currentUser);
        mUserDataManager.setCurrentUser(null);
    }

    /**
     * 登录成功后处理用户信息
     */
    public void saveUser(String userName, String userPwd, LoginResponse data) {
        // Looks the account up by uid. An existing record keeps its stored name, password and
        // register time; only a new record takes the given name and password plus today's date
        // from localTime.
        LoginResponse.DataBean dataBean = data.getData();
        String uid = dataBean.getUid();

        UserData userData = mUserDataManager.getUserData(uid);
        if (userData == null) {
            userData = new UserData();
            userData.setUserName(userName);
            userData.setUid(uid);
            userData.setPwd(userPwd);
            userData.setRegisterTime(localTime());
        }

        // Token and the auth, phone and VIP flags are refreshed from the reply on every login,
        // whether the record is new or existing.
        userData.setToken(dataBean.getToken());
        // The server sends these flags as strings, and only the exact value "true" counts, so "1"
        // or "TRUE" become false.
        userData.setAuth(dataBean.getAuth().equals("true"));
        userData.setPhone(dataBean.getPhone().equals("true"));
        userData.setVip(dataBean.isVip());

        // The record is persisted before it becomes current, so a later getUserData for this uid
        // finds the same values.
        mUserDataManager.updateUserData(userData);
        mUserDataManager.setCurrentUser(userData);
        isLogin = true;
    }

    /**
     * Formats the current time in the default time zone as an eight-digit year-month-day string
     * with no separators. A new SimpleDateFormat is made per call because that class is not
     * thread-safe to share.
     */
    private static String localTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        return sdf.format(new Date(System.currentTimeMillis()));
    }


    /**
     * Every error leaves through this single "error event". State "0" contrasts with the "1"
     * success marker, and type may be null for requests that have no dedicated error type.
     */
    private void sendErrorData(ErrorEntity.ERROR_TYPE type, String msg) {
        ErrorEntity entity = new ErrorEntity();
        entity.setState("0");
        entity.setErrorType(type);
        entity.setErrorMsg(msg);
        SDKEvent event = new SDKEvent<ErrorEntity>("error event", entity);
        mEventManager.distribute(event);
    }

    private void sendRegisterAndLoginCallback(Context context,String type, String uid) {
        // 该cp用户的uid
         uid = UserDataNewManager.instance(context).getCurrentUser().getUid();

        switch (type) {
            case "register":
                // For "register", the HAS_REGISTER preference is loaded into the global flag and,
                // if still false, written as true and read back, so afterwards both the preference
                // and the flag are true.
                SDKParams.HAS_REGISTER_FLAG = (boolean) SharedPreferenceUtil.getPreference(context, "HAS_REGISTER", false);
                if (!SDKParams.HAS_REGISTER_FLAG) {
                    SharedPreferenceUtil.savePreference(context, "HAS_REGISTER", true);
                    SDKParams.HAS_REGISTER_FLAG = (boolean) SharedPreferenceUtil.getPreference(context, "HAS_REGISTER", false);
                }

                break;

            case "login":
                // For "login", the preference becomes true only on a first install with no
                // recorded registration; the global flag keeps the value read before that write.
                SDKParams.HAS_REGISTER_FLAG = (boolean) SharedPreferenceUtil.getPreference(context, "HAS_REGISTER", false);
                if (SDKParams.FIRST_INSTALL_FLAG && !SDKParams.HAS_REGISTER_FLAG) {
                    SharedPreferenceUtil.savePreference(context, "HAS_REGISTER", true);
                }
                break;

            case "Mobile":

                break;

            default:
                HTLog.e("未知的回传方式，type == " + type);
                break;
        }
    }

    /**
     * totalFee is parsed and divided by 100 into floatCNY, so "600" gives 6.0 and passes, while
     * "0" or any negative amount is rejected with a log. A non-numeric string makes Float.valueOf
     * throw NumberFormatException out of this method.
     */
    public void sendPayReport(Context context, String uid, String totalFee, String cpOrderId) {
        float floatCNY = Float.valueOf(totalFee) / 100;
        if (floatCNY <= 0) {
            HTLog.e("金额应大于0");
            return;
        }
        OrderDataManager orderManager = OrderDataManager.instance(context);
        // Reports are de-duplicated by order id. Only an unseen cpOrderId is recorded, with status
        // "1" and the current time in milliseconds, and a repeated id does nothing further.
        LocalOrderInfo orderData = orderManager.getOrderData(cpOrderId);
        if (orderData == null) {
            LocalOrderInfo localOrderInfo = new LocalOrderInfo();
            localOrderInfo.setOrder_id(cpOrderId);
            localOrderInfo.setUid(uid);
            localOrderInfo.setStatus("1");
            localOrderInfo.setUpdateTime(Long.toString(System.currentTimeMillis()));
            orderManager.updateOrderData(localOrderInfo);
            HTLog.i("order finished");
            UserData currentUser = mUserDataManager.getCurrentUser();
            // ADHelper receives the payment only when the reported uid matches the current user;
            // the order is recorded locally either way.
            if (currentUser != null) {
                if (uid.equals(currentUser.getUid())){
                    ADHelper.instance().pay(uid,totalFee,cpOrderId);
                }
            }
        }
    }
}
