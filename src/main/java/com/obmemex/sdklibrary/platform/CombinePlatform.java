/*
 * Provides the ICombine channel on top of WeChat login. init registers the app with the WeChat
 * OpenSDK and registers a broadcast receiver. login sends an authorization request. When the
 * authorization code arrives as a broadcast, the receiver stores it and calls loginVerify.
 * loginVerify posts the code to the backend through QLGamePlatformHelper. On success it saves the
 * user and distributes a "combine login event" through SDKEventManager. Payment first places a
 * backend order in getOrderId and then calls combinePay. init must run before login, because api,
 * mContext and mActivity are set only there.
 */
package com.obmemex.sdklibrary.platform;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.obmemex.sdklibrary.entity.pay.PayInfo;
import com.obmemex.sdklibrary.entity.role.SubmitRoleData;
import com.obmemex.sdklibrary.event.SDKEvent;
import com.obmemex.sdklibrary.event.SDKEventManager;
import com.obmemex.sdklibrary.http.progress.DefaultHttpProgress;
import com.obmemex.sdklibrary.http.response.LoginResponse;
import com.obmemex.sdklibrary.http.response.OrderResponse;
import com.obmemex.sdklibrary.http.work.ProgressDataCallback;
import com.obmemex.sdklibrary.util.HTLog;
import com.obmemex.sdklibrary.util.SYSDiaLogUtils;
import com.obmemex.sdklibrary.util.SelfLog;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class CombinePlatform implements ICombine{
    /**
     * Null until init runs; login and the WeChat calls depend on it.
     */
    private IWXAPI api;

    private String appid;
    private String openid;
    /**
     * Written by the broadcast receiver, then read by getLoginParams, so it always holds the
     * latest code received.
     */
    private String code;
    private static CombinePlatform combinePlatform;
    private Context mContext;
    private Activity mActivity;

    public static String PLATFORM_SDK = "mp";
    private BroadcastReceiver weChatReceiver;

    /**
     * Used for both createWXAPI and registerApp; the two calls must use the same value.
     */
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";


    /**
     * The constructor ignores its context, so init must still be called to supply one.
     */
    public static CombinePlatform getInstance(Context context){
        if (combinePlatform == null){
            synchronized(CombinePlatform.class){
                combinePlatform = new CombinePlatform(context);
            }
        }
        return combinePlatform;
    }

    private CombinePlatform(Context context) {

    }


    @Override
    public void applicationOnCreate(Application application) {

    }

    @Override
    public void applicationOnTerminate(Application application) {

    }

    @Override
    public void onCreate(Context ctx, Bundle savedInstanceState) {
    }

    @Override
    public void onStart(Context ctx) {

    }

    @Override
    public void onResume(Context context) {
    }

    @Override
    public void onPause(Context ctx) {

    }

    @Override
    public void onStop(Context ctx) {

    }

    @Override
    public void onNewIntent(Context ctx, Intent intent) {

    }

    @Override
    public void onRestart(Context ctx) {

    }

    @Override
    public void onWindowFocusChanged(Context ctx, boolean hasFocus) {

    }

    @Override
    public void initApplication(Application application, Context ctx) {

    }

    @Override
    public void init(Context context) {
        // The context must be an Activity, or this cast throws ClassCastException; mActivity is
        // later used as the owner of the login-failure dialog.
        this.mActivity = (Activity)context;
        this.mContext = context;

        // Passing true enables signature checking in the OpenSDK before the app id is registered
        // with WeChat.
        api = WXAPIFactory.createWXAPI(context,APP_ID,true);
        api.registerApp(APP_ID);
        HTLog.e("将应用的appId注册到微信");

        weChatReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only broadcasts with this exact action are handled. A non-null code starts
                // backend verification. A missing code sends a failure event with a null payload,
                // so the game still gets a reply.
                if ("com.example.yourapp.WX_LOGIN".equals(intent.getAction())) {
                    code = intent.getStringExtra("code");
                    if (code != null) {
                        loginVerify(mContext, getLoginParams());
                    }else{
                        SDKEvent<LoginResponse> sdkEvent = new SDKEvent<>("combine login fales", null);
                        SDKEventManager.instance().distribute(sdkEvent);
                    }
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter("com.example.yourapp.WX_LOGIN");
        // RECEIVER_NOT_EXPORTED means other apps cannot send this action to the receiver.
        ContextCompat.registerReceiver(mContext, weChatReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void login(Context context) {
        //1发送授权请求
        HTLog.e("开始微信聚合登录");
        // When WeChat is not installed, only a toast is shown; no SDK event is distributed.
        if (!api.isWXAppInstalled()){
            HTLog.e("未安装微信");
            Toast.makeText(context,"未检测到微信，请安装微信客户端",Toast.LENGTH_SHORT).show();
        }else{
            SendAuth.Req req = new SendAuth.Req();
            //state用于保持请求和回调的状态
            req.scope = "snsapi_userinfo";
            // WeChat returns state unchanged with its response.
            req.state = "1234";
            api.sendReq(req);
        }
    }

    private void loginGetToken(Context context) {
        HTLog.e("获取token");
    }


    @Override
    public void submitUserInfo(Context context, SubmitRoleData roleData) {
        // dataType must be non-null, or equals throws; each recognized type currently falls into
        // an empty branch.
        String dataType = roleData.getDataType();

        if (dataType.equals("createRole")) {
            //上传创角信息

        }
        if (dataType.equals("enterGame")) {
            //上传进入游戏

        }
        if (dataType.equals("levelUp")) {
            //上传角色升级

        }
        if (dataType.equals("logout")) {
            //上传角色登出

        }
    }

    @Override
    public void pay(Context context, PayInfo payInfo) {
        // Payment always starts with a backend order; the channel payment runs only after that
        // order succeeds.
        getOrderId(context,payInfo);
    }

    @Override
    public boolean is_combine() {
        return true;
    }

    @Override
    public void setScreen(Context context, String type) {

    }

    @Override
    public void onSaveInstanceState(Context context, Bundle outState) {

    }

    @Override
    public void onConfigurationChanged(Context context, Configuration configuration) {

    }

    @Override
    public void logOut(Context context) {
        // Ends the whole process at once, so later callbacks such as onDestory never run.
        System.exit(0);
    }

    @Override
    public void exit(Context context) {
        // Throws ClassCastException before exiting if the context is not an Activity.
        Activity mActivity = (Activity) context;


        System.exit(0);
    }

    private void loginVerify(Context context,Map<String,String> loginParams) {
        //loginParams中包含微信授权返回的code
        QLGamePlatformHelper.instance(context).combineLogin(context,
                loginParams,
                new ProgressDataCallback<LoginResponse>(new DefaultHttpProgress(context, "正在登录...")) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, LoginResponse resp) {
                        SelfLog.e("statusCode == " + statusCode);
                        // Success needs all three checks: HTTP 200, a non-null response and state
                        // "1". Anything else goes to onFailure with the server message or a
                        // default text.
                        if (statusCode == 200 && resp != null && resp.getState().equals("1")){
                            SelfLog.e("渠道登录的后台认证成功");
                            HTLog.e("渠道登录的后台认证成功" + resp.getData());
                            // The openid field is only set after a successful verification.
                            openid = resp.getData().getOpenid();
                            String username = resp.getData().getUsername();
                            String password = resp.getData().getPassword();
                            // Saving happens before the event goes out, so it finishes before the
                            // game is notified.
                            QLGamePlatform.instance(mContext).saveUser(username,password,resp);


                            //登录成功，生成登录回调对象，然后发送事件通知到游戏程序
                            SDKEvent<LoginResponse> sdkEvent = new SDKEvent<>("combine login event", resp);
                            SDKEventManager.instance().distribute(sdkEvent);
                        }else{
                            // Called directly with null headers and a null exception, so onFailure
                            // must handle both.
                            onFailure(statusCode,null,resp == null || resp.getMsg() == null ? "后台登录认证失败" : resp.getMsg() ,null);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Exception e) {
                        super.onFailure(statusCode, headers, responseString, e);
                        // Uses mActivity from init, so a failure before init has no dialog owner.
                        SYSDiaLogUtils.showInfoDialog(mActivity, "登录失败!", responseString, "关闭",false);
                        HTLog.e("渠道登录的后台认证失败："+responseString);
                    }
                });
    }

    public Map<String, String> getLoginParams(){
        // The map holds only "code". Its value can be null if this is called before any code
        // arrives; the receiver calls it only after a non-null code.
        Map<String,String> loginParam = new HashMap<>();
        loginParam.put("code",code);

        return loginParam;
    }

    //后台下单
    private void getOrderId(Context context, PayInfo payInfo) {
        // Order fields are copied from PayInfo under the key names the backend order call
        // receives.
        Map<String,String> command_params = new HashMap<>();
        command_params.put("uid",payInfo.getUid());
        command_params.put("cp_order_num",payInfo.getCp_order_num());
        command_params.put("total_fee",payInfo.getTotal_fee());
        command_params.put("server_id",payInfo.getServer_id());
        command_params.put("role_id",payInfo.getRole_id());
        command_params.put("role_level",payInfo.getRole_level());
        command_params.put("role_name",payInfo.getRole_name());
        command_params.put("ext",payInfo.getExt());

        // Both helpers return null, so null is passed through for these two maps.
        Map<String,String> payParams = getPayParams(payInfo);
        Map<String,String> sign_params = getSignParams(payInfo);

        SelfLog.e("payParams == " + payParams);
        SelfLog.e("sign_params == " + sign_params);

        QLGamePlatformHelper.instance(context).getQLOrderId(context,
                command_params,
                payParams,
                sign_params,
                new ProgressDataCallback<OrderResponse>(new DefaultHttpProgress(context, "正在下单...")){
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, OrderResponse resp) {
                        // Same success rule as login: HTTP 200, a non-null response and state "1".
                        if (statusCode == 200 && resp != null && resp.getState().equals("1")){
                            SelfLog.e("获取后台订单成功，开始调起渠道支付");
                            OrderResponse.DataBean data = resp.getData();
                            String orderId = data.getOrder_id();
                            String money = data.getMoney();
                            String ext = data.getExt();
                            String notify_url = data.getNotify_url();
                            String sign = data.getSign();
                            String third_data = data.getThird_data();
                            JSONObject third_json = null;

                            // third_data is optional. If parsing fails, the error is logged,
                            // third_json stays null and payment continues.
                            if (!TextUtils.isEmpty(third_data)){
                                //注意，第三方扩展数据，可能不存在，也可能是字符串。可能是Object类型
                                try {
                                    third_json = new JSONObject(third_data);
                                } catch (JSONException e) {
                                    SelfLog.e("third_json 转换失败 == " + e.getMessage());
                                }
                            }

                            //下单成功，调起渠道支付
                            combinePay(context,payInfo,orderId,money,ext,notify_url,sign,third_json);
                        }else{
                            // Sends a fixed message; the exception passed is null.
                            onFailure(statusCode, headers,"获取订单失败",null);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Exception e) {
                        super.onFailure(statusCode, headers, responseString, e);
                        SelfLog.e("获取订单失败 statusCode == " + statusCode);
                        SelfLog.e("获取订单失败 responseString == " + responseString);
                        // e is null when the failure comes from onSuccess, so this logs "null".
                        SelfLog.e("获取订单失败 Exception == " + e);
                        Toast.makeText(context, "获取订单失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void payCallback(Context context, PayInfo payInfo) {
        Map order_money_params = new HashMap();
        // The fee is parsed as a double and integer-divided by 100. Example: "1999" gives 1999.0,
        // then 1999, then 19, so any fraction of a unit is dropped.
        int rmb =Double.valueOf(payInfo.getTotal_fee()).intValue() / 100;//单位元
        order_money_params.put("order_money",Integer.toString(rmb));

        QLGamePlatformHelper.instance(context).combinePayCallback(context,
                getPayParams(payInfo),
                "bundle.getString(JHConstant.ORDERID)",
                "bundle.getString(payInfo.getExt())",
                new ProgressDataCallback<OrderResponse>(new DefaultHttpProgress(context, "正在回调...")){
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, OrderResponse resp) {
                        // A failed callback only shows a toast; there is no retry.
                        if (statusCode == 200 && resp != null && resp.getState().equals("1")){
                            SelfLog.e("支付回调成功");
                        }else{
                            onFailure(statusCode, headers,"支付回调失败",null);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Exception e) {
                        super.onFailure(statusCode, headers, responseString, e);
                        Toast.makeText(context, "支付回调失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    //聚合支付
    public void combinePay(Context context, PayInfo payInfo,String orderId,String money ,String ext,String notify_url,String sign,JSONObject third_json) {
        // Only writes a log line; the order values passed in are not used.
        HTLog.e("开始聚合支付");

    }

    public Map<String, String> getPayParams(PayInfo payInfo){

        // Returns null.
        return null;
    }

    public Map<String, String> getSignParams(PayInfo payInfo){

        // Returns null, like getPayParams.
        return null;
    }

    @Override
    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onRequestPermissionsResult(Context context, int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onDestory(Context context) {
        // Unregisters only for the context used at registration, and clears the field so a second
        // call does not unregister again, which would throw IllegalArgumentException.
        if (weChatReceiver != null && context == mContext) {
            mContext.unregisterReceiver(weChatReceiver);
            weChatReceiver = null;
        }
    }
}
