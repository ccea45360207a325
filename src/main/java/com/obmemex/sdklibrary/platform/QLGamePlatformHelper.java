/*
 * Runs the client side of a game SDK. `init` copies server-issued game settings into static
 * `GameParams` fields, and nearly every other request reads those fields. Most requests start from
 * `createCommonRequest`, which gathers package, game and device fields plus a seconds timestamp.
 * Each then adds its own fields, usually appends a `sign` from `getSign` (MD5 of `GAME_KEY` plus
 * the sorted fields), and posts through `JHttpClient` to a `GlobalConstance` endpoint with a
 * response class and the caller's `DataCallback`. Requests sent before `init` succeeds carry
 * whatever `GameParams` held before. `checkActive` and `deviceActive` record a one-time activation
 * per game id in shared preferences and in an `active.json` file.
 */
package com.obmemex.sdklibrary.platform;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.obmemex.sdklibrary.callback.SDKSimpleCallBack;
import com.obmemex.sdklibrary.entity.InitInfo;
import com.obmemex.sdklibrary.entity.pay.PayInfo;
import com.obmemex.sdklibrary.entity.request.SubmitRequest;
import com.obmemex.sdklibrary.entity.role.SubmitRoleData;
import com.obmemex.sdklibrary.entity.userData.SubmitServerData;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.obmemex.sdklibrary.http.response.AccountGiftListResponse;
import com.obmemex.sdklibrary.http.response.AccountNotifyListResponse;
import com.obmemex.sdklibrary.http.response.AccountReceivedGiftListResponse;
import com.obmemex.sdklibrary.http.response.AccountServiceDataResponse;
import com.obmemex.sdklibrary.http.response.BaseResponse;
import com.obmemex.sdklibrary.http.response.BindPhoneNumberResponse;
import com.obmemex.sdklibrary.http.response.InitResponse;
import com.obmemex.sdklibrary.http.response.LoginResponse;
import com.obmemex.sdklibrary.http.response.OrderResponse;
import com.obmemex.sdklibrary.http.response.RechargeListResponse;
import com.obmemex.sdklibrary.http.response.SubmitRoleInfoResponse;
import com.obmemex.sdklibrary.http.response.UserInfoResponse;
import com.obmemex.sdklibrary.http.work.DataCallback;
import com.obmemex.sdklibrary.http.work.JHttpClient;
import com.obmemex.sdklibrary.manager.UserDataNewManager;
import com.obmemex.sdklibrary.param.GameParams;
import com.obmemex.sdklibrary.param.GlobalConstance;
import com.obmemex.sdklibrary.param.SDKParams;
import com.obmemex.sdklibrary.util.CommonUtil;
import com.obmemex.sdklibrary.util.DevicesUtil;
import com.obmemex.sdklibrary.util.FileUtil;
import com.obmemex.sdklibrary.util.HTLog;
import com.obmemex.sdklibrary.util.Md5Util;
import com.obmemex.sdklibrary.util.ROMUtil;
import com.obmemex.sdklibrary.util.SelfLog;
import com.obmemex.sdklibrary.util.SharedPreferenceUtil;
import com.obmemex.sdklibrary.util.SignUtil;
import com.obmemex.sdklibrary.util.check.CheckResult;
import com.obmemex.sdklibrary.util.check.EasyProtectorLib;
import com.obmemex.sdklibrary.view.dialog.PayDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton built by `instance`; it holds no request state of its own beyond `isInit`
 * and the user manager, so concurrent requests share only the static `GameParams` values.
 */
public class QLGamePlatformHelper implements IQLGamePlatform {

    /**
     * Set true only after `init`'s success callback has parsed every required field, and reset to
     * false on any failure. The `isInit()` method returns this same field.
     */
    public boolean isInit = false;

    /**
     * Read only by `getVerifyCode` types 2 and 3, which take the current user's uid and token from
     * it instead of from parameters.
     */
    private UserDataNewManager mUserManager;

    /**
     * Volatile so the double-checked locking in `instance` never hands another thread a partly
     * built helper.
     */
    private static volatile QLGamePlatformHelper mInstance;

    /**
     * Private so `instance` is the only way to obtain the helper; the user manager is fetched once
     * here with the first caller's context.
     */
    private QLGamePlatformHelper(Context context) {
        mUserManager = UserDataNewManager.instance(context);
    }

    /**
     * The first check skips locking once the helper exists; the second check inside the lock stops
     * two threads that both saw null from building two helpers. Contexts passed after the first
     * call are ignored.
     */
    public static QLGamePlatformHelper instance(Context context) {
        if (mInstance == null) {
            synchronized (UserDataNewManager.class) {
                if (mInstance == null) {
                    mInstance = new QLGamePlatformHelper(context);
                }
            }
        }
        return mInstance;
    }

    @Override
    public Boolean isInit() {
        return isInit;
    }

    @Override
    public void init(final Context context, final JSONObject jsonObject, final SDKSimpleCallBack<InitInfo> callBack) {
        final InitInfo result = new InitInfo();
        try {
            final boolean isH5 = jsonObject.getBoolean("isH5");
            if (!isInit) {
                // `InitHelper` does the network work and answers asynchronously, so `callBack`
                // fires from its callbacks, not before `init` returns.
                new InitHelper().init(context, isH5, jsonObject, new SDKSimpleCallBack<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject responseBody) {
                        try {
                            // Uses `optString`, so logging a response with no `gameUrl` cannot
                            // throw here.
                            Log.e("ish5", isH5 + " = " + responseBody.optString("gameUrl"));
                            if (isH5) {
                                // The H5 URL is replaced only for H5 games; otherwise
                                // `H5_GAME_URL` keeps its earlier value, which the result below
                                // still reports.
                                GameParams.H5_GAME_URL = responseBody.getString("gameUrl");
                            }
                            GameParams.GAME_ID = responseBody.getString("game_id");
                            GameParams.GAME_PACKAGE_VERSION = responseBody.getString("package_version");
                            GameParams.GAME_SDK_VERSION = responseBody.getString("sdk_version");
                            GameParams.GAME_KEY = responseBody.getString("game_key");
                            GameParams.GAME_CHANNEL_ID = responseBody.getString("channel_id");
                            GameParams.GAME_PACKAGE_NAME = responseBody.getString("package_name");
                            SDKParams.OPEN_ADULT_SWITCH = responseBody.getInt("is_adult");
                            // Set only after all seven fields parsed, so a true flag means
                            // `GameParams` holds a complete server answer.
                            isInit = true;
                            result.setGame_id(GameParams.GAME_ID);
                            result.setH5_game_url(GameParams.H5_GAME_URL);
                            callBack.onSuccess(result);
                        } catch (Exception e) {
                            isInit = false;
                            HTLog.e(e.toString());
                            callBack.onFailed(e.toString());
                        }

                    }

                    @Override
                    public void onFailed(String msg) {
                        // The helper's failure message is passed through unchanged, and the flag
                        // is cleared so a later call retries.
                        isInit = false;
                        HTLog.e(msg);
                        callBack.onFailed(msg);
                    }
                });
            } else {
                // Already-initialised path: no check that `jsonObject` matches the first call, so
                // a different `isH5` value is ignored here.
                result.setGame_id(GameParams.GAME_ID);
                result.setH5_game_url(GameParams.H5_GAME_URL);
                callBack.onSuccess(result);
            }
        } catch (Exception e) {
            isInit = false;
            HTLog.e(e.toString());
            callBack.onFailed(e.toString());
        }

    }

    /**
     * @param username
     * @param password
     * @param dataCallback 登陆接口
     */
    @Override
    public void login(final Context context, String username, String password, DataCallback dataCallback) {
        RequestParams params = createCommonRequest(context);
        params.put("username", username);
        params.put("password", password);
        params.put("os_flag", ROMUtil.getName() + " " + ROMUtil.getVersion());
        params.put("resolution", DevicesUtil.getDisplay(context));
        params.put("producer", Build.MANUFACTURER);
        params.put("isp", DevicesUtil.phoneCarrierName(context));
        params.put("network_type", DevicesUtil.getNetworkType(context));
        String sign = getSign(params);
        params.put("sign", sign);
        JHttpClient.post(context, GlobalConstance.LOGIN, params, LoginResponse.class, dataCallback);
        HTLog.e("login", "-------");

    }

    /**
     * Aggregated login built from a bare `RequestParams`. It omits the common `time`, `oaid`, `ip`
     * and channel-package fields and is signed by `SignUtil.getSignByRequestParams`, not
     * `getSign`. The caller's map is added as `data` only when non-null.
     */
    public void combineLogin(final Context context, Map<String, String> data, DataCallback dataCallback) {
        RequestParams params = new RequestParams();
        params.put("cp", CombinePlatform.PLATFORM_SDK);
        params.put("game_id", GameParams.GAME_ID);
        if (data != null) {
            params.put("data", CommonUtil.getJsonToken(data));
        }
        params.put("channel_id", GameParams.GAME_CHANNEL_ID);
        params.put("package_name", GameParams.GAME_PACKAGE_NAME);
        params.put("package_version", GameParams.GAME_PACKAGE_VERSION);
        params.put("sdk_version", GameParams.GAME_SDK_VERSION);
        params.put("device_id", DevicesUtil.getIMEI(context));
        params.put("device_type", "2");
        params.put("uuid", DevicesUtil.getUUID(context));
        params.put("simulator", EasyProtectorLib.checkIsRunningInEmulator(context, null) ? CheckResult.EMULATOR_NAME : "");
        params.put("device_name", DevicesUtil.getPhoneModel());
        params.put("device_version", DevicesUtil.getSysVersion());
        params.put("os_flag", ROMUtil.getName() + " " + ROMUtil.getVersion());
        params.put("resolution", DevicesUtil.getDisplay(context));
        params.put("producer", Build.MANUFACTURER);
        params.put("isp", DevicesUtil.phoneCarrierName(context));
        params.put("network_type", DevicesUtil.getNetworkType(context));
        // Logs the full parameter set, including device identifiers, before signing.
        HTLog.e("yybjuhedengluparams:" + params);
        String sign = SignUtil.getSignByRequestParams(params);
        params.put("sign", sign);

        JHttpClient.post(context, GlobalConstance.COMBINE_LOGIN, params, LoginResponse.class, dataCallback);
    }

    /**
     * @param uid
     * @param token
     * @param dataCallback 自动登陆接口
     */
    @Override
    public void autoLogin(final Context context, String uid, String token, DataCallback dataCallback) {
        // Same field set as `login`, with the stored uid and token in place of username and
        // password.
        RequestParams params = createCommonRequest(context);
        params.put("uid", uid);
        params.put("token", token);
        params.put("os_flag", ROMUtil.getName() + " " + ROMUtil.getVersion());
        params.put("resolution", DevicesUtil.getDisplay(context));
        params.put("producer", Build.MANUFACTURER);
        params.put("isp", DevicesUtil.phoneCarrierName(context));
        params.put("network_type", DevicesUtil.getNetworkType(context));
        String sign = getSign(params);
        params.put("sign", sign);
        JHttpClient.post(context, GlobalConstance.AUTO_LOGIN, params, LoginResponse.class, dataCallback);
    }

    /**
     * @param type         验证码所属类型 0 注册 1 找回密码 2 绑定手机 3 解绑手机
     * @param phone
     * @param dataCallback
     */
    @Override
    public void getVerifyCode(final Context context, int type, String phone, DataCallback dataCallback) {
        // Types 0 and 1 are signed and go to `PHONE_LOGIN_CODE` with the phone. Types 2 and 3 go
        // unsigned to `BIND_PHONE_CODE` with the current user's credentials; type 2 sends no
        // `type` field, while type 3 sends `unbind`. Any other type sends nothing and never calls
        // `dataCallback`.
        RequestParams params = createCommonRequest(context);
        switch (type) {
            case 0:
                params.put("phone", phone);
                params.put("type", "reg");
                String sign = getSign(params);
                params.put("sign", sign);
                JHttpClient.post(context, GlobalConstance.PHONE_LOGIN_CODE, params, BindPhoneNumberResponse.class, dataCallback);
                break;
            case 1:
                params.put("phone", phone);
                params.put("type", "find");
                sign = getSign(params);
                params.put("sign", sign);
                JHttpClient.post(context, GlobalConstance.PHONE_LOGIN_CODE, params, BindPhoneNumberResponse.class, dataCallback);
                break;
            case 2:
                // The request is refused when uid or token is empty.
                if (TextUtils.isEmpty(mUserManager.getCurrentUser().getUid()) || TextUtils.isEmpty(mUserManager.getCurrentUser().getToken())) {
                    // Failure is reported synchronously with status 0 and null headers, so callers
                    // must handle `onFailure` without a server response.
                    dataCallback.onFailure(0, null, "uid or token is null", null);
                    return;
                }
                params.put("uid", mUserManager.getCurrentUser().getUid());
                params.put("token", mUserManager.getCurrentUser().getToken());
                params.put("phone", phone);
                JHttpClient.post(context, GlobalConstance.BIND_PHONE_CODE, params, BindPhoneNumberResponse.class, dataCallback);
                break;
            case 3:
                if (TextUtils.isEmpty(mUserManager.getCurrentUser().getUid()) || TextUtils.isEmpty(mUserManager.getCurrentUser().getToken())) {
                    dataCallback.onFailure(0, null, "uid or token is null", null);
                    return;
                }
                params.put("uid", mUserManager.getCurrentUser().getUid());
                params.put("token", mUserManager.getCurrentUser().getToken());
                params.put("phone", phone);
                params.put("type", "unbind");
                JHttpClient.post(context, GlobalConstance.BIND_PHONE_CODE, params, BindPhoneNumberResponse.class, dataCallback);
                break;
        }

    }

    /**
     * @param username
     * @param password
     * @param dataCallback 用户名注册
     */
    @Override
    public void register(final Context context, String username, String password, DataCallback dataCallback) {
        // `reg_type` `1` marks a username registration; `mobileLogin` uses `2` on its own
        // endpoint.
        RequestParams params = createCommonRequest(context);
        params.put("reg_type", "1");
        params.put("username", username);
        params.put("password", password);
        params.put("os_flag", ROMUtil.getName() + " " + ROMUtil.getVersion());
        params.put("resolution", DevicesUtil.getDisplay(context));
        params.put("producer", Build.MANUFACTURER);
        params.put("isp", DevicesUtil.phoneCarrierName(context));
        params.put("network_type", DevicesUtil.getNetworkType(context));
        String sign = getSign(params);
        params.put("sign", sign);
        JHttpClient.post(context, GlobalConstance.REGISTER, params, LoginResponse.class, dataCallback);
    }

    /**
     * @param phone        手机号登陆
     * @param password
     * @param verifyCode
     * @param dataCallback 手机号登陆(注册)
     */
    @Override
    public void mobileLogin(final Context context, String phone, String password, String verifyCode, DataCallback dataCallback) {
        // The phone number travels as `username` and the code under the key `verity`, unlike
        // `bindPhone`, which uses `code`.
        RequestParams params = createCommonRequest(context);
        params.put("reg_type", "2");
        params.put("username", phone);
        params.put("password", password);
        params.put("verity", verifyCode);
        params.put("os_flag", ROMUtil.getName() + " " + ROMUtil.getVersion());
        params.put("resolution", DevicesUtil.getDisplay(context));
        params.put("producer", Build.MANUFACTURER);
        params.put("isp", DevicesUtil.phoneCarrierName(context));
        params.put("network_type", DevicesUtil.getNetworkType(context));
        String sign = getSign(params);
        params.put("sign", sign);
        JHttpClient.post(context, GlobalConstance.PHONE_LOGIN, params, LoginResponse.class, dataCallback);

    }

    /**
     * @param payInfo 调用支付dialog
     */
    @Override
    public void pay(Context context, PayInfo payInfo) {
        // Both guard branches only log, so the caller gets no signal that no payment dialog
        // appeared.
        if (payInfo == null) {
            HTLog.d("payinfo is null");
        } else if (GameParams.GAME_ID.equals("") || GameParams.GAME_PACKAGE_NAME.equals("")) {
            HTLog.d("游戏参数 is null");
        } else {

            // No `sign` is added here; the assembled params are handed to `PayDialog`, which
            // performs the order request.
            RequestParams params = createCommonRequest(context);
            params.put("uid", payInfo.getUid());
            // `game_id`, `package_name` and `package_version` were already set by
            // `createCommonRequest` and are put again with the same values.
            params.put("game_id", GameParams.GAME_ID);
            params.put("package_name", GameParams.GAME_PACKAGE_NAME);
            params.put("package_version", GameParams.GAME_PACKAGE_VERSION);
            params.put("server_id", payInfo.getServer_id());
            params.put("role_id", payInfo.getRole_id());
            params.put("role_name", payInfo.getRole_name());
            params.put("role_level", payInfo.getRole_level());
            params.put("cp_order_num", payInfo.getCp_order_num());
            String money = payInfo.getTotal_fee();
            SelfLog.e("金额类型转换前；money = " + money);
            // Decimal amounts are cut to whole units by an int cast, which truncates toward zero.
            // For example, "12.99" becomes 12.99, then 12, then "12". A value with no dot, such as
            // "12", is sent as is.
            if (money.contains(".")) {
                double fee = Double.valueOf(money);
                int wholeFee = (int) fee;
                money = Integer.toString(wholeFee);
            }
            SelfLog.e("金额类型转换后；money = " + money);
            params.put("total_fee", money);
            params.put("ext", payInfo.getExt());
            int wxInstalled;
            // `haswx` is 1 when `checkPackage(2, …)` finds its package installed and 2 otherwise,
            // so 0 is never sent.
            wxInstalled = checkPackage(2, context) ? 1 : 2;
            params.put("haswx", wxInstalled);
            // `appstore_id` is sent only when non-empty, so the server sees no key at all rather
            // than an empty value.
            if (!TextUtils.isEmpty(payInfo.getAppstore_id())) {
                params.put("appstore_id", payInfo.getAppstore_id());
            }
            SelfLog.e("SDK请求的支付参数", "" + params.toString());
            PayDialog payDialog = new PayDialog(context, params);
            payDialog.show();

        }

    }

    /**
     * 获取用户信息
     *
     * @param uid
     * @param token
     */
    @Override
    public void getUserInfo(Context context, String uid, String token, DataCallback dataCallback) {
        // `createUIDRequest` already includes `game_id`; it is put again with the same value
        // before signing.
        RequestParams params = createUIDRequest(context, uid, token);
        params.put("game_id", GameParams.GAME_ID);
        String sign = getSign(params);
        params.put("sign", sign);
        JHttpClient.post(context, GlobalConstance.USER_INFO, params, UserInfoResponse.class, dataCallback);
    }

    /**
     * 聚合SDK下单
     *
     * @param orderInfo    uid, cp_order_num, total_fee, server_id, role_id, role_level, role_name, ext
     * @param covertData
     * @param signData
     * @param dataCallback
     */
    public void getQLOrderId(Context context, Map<String, String> orderInfo, Map<String, String> covertData,
                             Map<String, String> signData, DataCallback dataCallback) {
        // Builds the aggregated order from scratch; `orderInfo` is dereferenced directly, so it
        // must be non-null. Keys missing from the map yield null from `Map.get`. The two optional
        // maps are sent as JSON tokens only when present, and the whole set is signed by
        // `SignUtil` rather than `getSign`.
        RequestParams params = new RequestParams();
        params.put("cp", CombinePlatform.PLATFORM_SDK);
        params.put("uid", orderInfo.get("uid"));
        params.put("game_id", GameParams.GAME_ID);
        params.put("package_name", GameParams.GAME_PACKAGE_NAME);
        params.put("package_version", GameParams.GAME_PACKAGE_VERSION);
        params.put("device_type", "2");
        params.put("device_id", DevicesUtil.getIMEI(context));
        params.put("uuid", DevicesUtil.getUUID(context));
        params.put("cp_order_num", orderInfo.get("cp_order_num"));
        params.put("total_fee", orderInfo.get("total_fee"));
        params.put("server_id", orderInfo.get("server_id"));
        params.put("role_id", orderInfo.get("role_id"));
        params.put("role_level", orderInfo.get("role_level"));
        params.put("role_name", orderInfo.get("role_name"));
        params.put("ext", orderInfo.get("ext"));
        if (covertData != null) {
            params.put("data", CommonUtil.getJsonToken(covertData));//转换部分数据
        }
        if (signData != null) {
            params.put("sign_data", CommonUtil.getJsonToken(signData));//签名部分数据
        }
        String sign = SignUtil.getSignByRequestParams(params);
        params.put("sign", sign);
        JHttpClient.post(context, GlobalConstance.COMBINE_PAY, params, OrderResponse.class, dataCallback);
    }

    public void combinePayCallback(Context context, Map<String, String> data, String orderId, String cp_order_id, DataCallback dataCallback) {


        // No sign is computed here. The CP order id is sent under the key `ext` alongside the
        // platform `order_id`.
        RequestParams params = new RequestParams();
        params.put("cp", CombinePlatform.PLATFORM_SDK);
        if (data != null) {
            params.put("data", CommonUtil.getJsonToken(data));
        }
        params.put("game_id", GameParams.GAME_ID);
        params.put("order_id", orderId);
        params.put("ext", cp_order_id);

        JHttpClient.post(context, GlobalConstance.COMBINE_PAY_CALLBACK, params, OrderResponse.class, dataCallback);
    }


    //检测支付宝、微信

    private boolean checkPackage(int type, Context context) {
        // Scans every installed package for an exact name match and returns on the first hit. Type
        // 1 and type 2 each select one fixed package name; any other type never matches and yields
        // false. A null list also yields false.
        PackageManager mPackageManager = context.getPackageManager();
        List<PackageInfo> mPackageInfoList = mPackageManager.getInstalledPackages(0);
        if (mPackageInfoList != null) {
            for (int i = 0; i < mPackageInfoList.size(); i++) {
                String pn = mPackageInfoList.get(i).packageName;
                if (type == 1) {
                    if (pn.equals("com.eg.android.AlipayGphone")) {
                        return true;

                    }
                } else if (type == 2) {
                    if (pn.equals("com.tencent.mm")) {
                        return true;
                    }

                }

            }
        }
        return false;
    }


    @Override
    public void submitServerData(final Context context, SubmitServerData submitData) {
        // Fire-and-forget report: the server reply is only logged, failures are dropped, and the
        // caller receives no callback.
        RequestParams params = createCommonRequest(context);
        String uid = submitData.getUid();
        String serverId = submitData.getServer_id();
        String serverName = submitData.getServer_name();
        String timestamp = submitData.getTimestamp();
        params.put("uid", uid);
        params.put("server_id", serverId);
        params.put("server_name", serverName);
        params.put("timestamp", timestamp);
        String sign = getSign(params);
        params.put("sign", sign);
        JHttpClient.post(context, GlobalConstance.SELECT_SERVER, params, String.class, new DataCallback<String>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                HTLog.e("SELECT_SERVER == " + responseBody);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String message, Exception e) {

            }

            @Override
            public void onFinish() {

            }
        });
    }

    @Override
    public void submitRoleData(final Context context, SubmitRoleData roleData, DataCallback dataCallback) {
        // Role events are mapped to a numeric `type`: `createRole` 1, `enterGame` 2, `levelUp` 3,
        // `logout` 4. An unrecognised data type is sent as 0, and a null one makes the string
        // `switch` throw a `NullPointerException`.
        RequestParams params = createCommonRequest(context);
        String uid = roleData.getUid();
        String serverId = roleData.getServer_id();
        String serverName = roleData.getServer_name();
        String roleId = roleData.getRole_id();
        String roleName = roleData.getRole_name();
        String roleLevel = roleData.getRole_level();
        String createTime = roleData.getCreate_time();
        String updateTime = roleData.getUpdate_time();
        String profession = roleData.getProfession();
        int exp = roleData.getExp();
        int ce = roleData.getCe();
        String type = roleData.getDataType();
        int typeCode = 0;
        switch (type) {
            case "enterGame":
                typeCode = 2;
                break;
            case "levelUp":
                typeCode = 3;
                break;
            case "createRole":
                typeCode = 1;
                break;
            case "logout":
                typeCode = 4;
                break;
        }
        params.put("uid", uid);
        params.put("server_id", serverId);
        params.put("server_name", serverName);
        params.put("role_id", roleId);
        params.put("role_name", roleName);
        params.put("role_level", roleLevel);
        // A null `create_time` is replaced by an empty string; `update_time` and the other strings
        // are put as returned.
        params.put("create_time", (createTime == null) ? "" : createTime);
        params.put("update_time", updateTime);
        params.put("profession", profession);
        params.put("exp", exp);
        params.put("ce", ce);
        //1创建角色，2进入游戏，3升级，4退出登录
        params.put("type", typeCode);
        String sign = getSign(params);
        params.put("sign", sign);
        JHttpClient.post(context, GlobalConstance.ENTER_DATA, params, SubmitRoleInfoResponse.class, dataCallback);

    }

    /**
     * 找回密码
     *
     * @param phone
     * @param password
     * @param verifyCode
     * @param dataCallback
     */
    @Override
    public void resetPwd(final Context context, String phone, String password, String verifyCode, DataCallback dataCallback) {
        // Signed with the common fields, and the verification code goes under `verity`, matching
        // `mobileLogin`.
        RequestParams params = createCommonRequest(context);
        params.put("phone", phone);
        params.put("password", password);
        params.put("verity", verifyCode);
        String sign = getSign(params);
        params.put("sign", sign);
        JHttpClient.post(context, GlobalConstance.FIND_PASSWORD, params, BindPhoneNumberResponse.class, dataCallback);
    }

    /**
     * @param uid
     * @param token
     * @param phone
     * @param verifyCode
     * @param dataCallback 绑定手机
     */
    @Override
    public void bindPhone(final Context context, String uid, String token, String phone, String verifyCode, DataCallback dataCallback) {
        // The verification code goes under `code` here, unlike the `verity` key used by login and
        // reset; the log prints only the endpoint constant.
        RequestParams params = createUIDRequest(context, uid, token);
        params.put("phone", phone);
        params.put("code", verifyCode);
        String sign = getSign(params);
        params.put("sign", sign);
        Log.e("bindPhone", GlobalConstance.BIND_PHONE);
        JHttpClient.post(context, GlobalConstance.BIND_PHONE, params, BindPhoneNumberResponse.class, dataCallback);

    }

    /**
     * @param uid
     * @param token
     * @param phone
     * @param verifyCode
     * @param dataCallback 解绑手机
     */
    @Override
    public void unBindPhone(final Context context, String uid, String token, String phone, String verifyCode, String password, DataCallback dataCallback) {
        // Same shape as `bindPhone` plus the account password, posted to the unbind endpoint with
        // the same log tag.
        RequestParams params = createUIDRequest(context, uid, token);
        params.put("phone", phone);
        params.put("code", verifyCode);
        params.put("password", password);
        String sign = getSign(params);
        params.put("sign", sign);
        Log.e("bindPhone", GlobalConstance.UNBIND_PHONE);
        JHttpClient.post(context, GlobalConstance.UNBIND_PHONE, params, BindPhoneNumberResponse.class, dataCallback);

    }

    /**
     * @param uid
     * @param token
     * @param oldPwd
     * @param newPwd       修改密码
     * @param dataCallback
     */
    @Override
    public void changePwd(final Context context, String uid, String token, String oldPwd, String newPwd, DataCallback dataCallback) {
        // Both passwords are sent as given, under `old_pwd` and `new_pwd`, and covered by the
        // sign.
        RequestParams params = createUIDRequest(context, uid, token);
        params.put("old_pwd", oldPwd);
        params.put("new_pwd", newPwd);
        String sign = getSign(params);
        params.put("sign", sign);
        JHttpClient.post(context, GlobalConstance.CHANGE_PWD, params, BindPhoneNumberResponse.class, dataCallback);
    }

    /**
     * @param uid
     * @param token
     * @param name
     * @param idNo         绑定实名
     * @param dataCallback
     */
    @Override
    public void bindIDCard(final Context context, String uid, String token, String name, String idNo, DataCallback dataCallback) {
        // The real name and id number are added to the uid request and signed before posting to
        // `BIND_ID`.
        RequestParams params = createUIDRequest(context, uid, token);
        params.put("name", name);
        params.put("id_no", idNo);
        String sign = getSign(params);
        params.put("sign", sign);
        JHttpClient.post(context, GlobalConstance.BIND_ID, params, BindPhoneNumberResponse.class, dataCallback);
    }

    /**
     * @param uid
     * @param token
     * @param dataCallback 获取礼包
     */
    @Override
    public void getGiftList(final Context context, String uid, String token, DataCallback dataCallback) {
        // Lists gifts for the current game; `game_id` repeats the common field with the same
        // value.
        RequestParams params = createUIDRequest(context, uid, token);
        params.put("game_id", GameParams.GAME_ID);
        String sign = getSign(params);
        params.put("sign", sign);
        JHttpClient.post(context, GlobalConstance.GET_GIFT_LIST, params, AccountGiftListResponse.class, dataCallback);
    }

    /**
     * @param uid
     * @param token
     * @param dataCallback 获取已领礼包
     */
    @Override
    public void getReceivedGiftList(final Context context, String uid, String token, DataCallback dataCallback) {
        // Same request shape as `getGiftList`, parsed as the received-gift list.
        RequestParams params = createUIDRequest(context, uid, token);
        params.put("game_id", GameParams.GAME_ID);
        String sign = getSign(params);
        params.put("sign", sign);
        JHttpClient.post(context, GlobalConstance.GET_RECEIVED_GIFT_LIST, params, AccountReceivedGiftListResponse.class, dataCallback);
    }

    /**
     * @param uid
     * @param token
     * @param typeId
     * @param dataCallback 领取礼包
     */
    @Override
    public void receiveGift(final Context context, String uid, String token, String typeId, DataCallback dataCallback) {
        // `type_id` picks the gift to claim; the reply is parsed only as a `BaseResponse`.
        RequestParams params = createUIDRequest(context, uid, token);
        params.put("game_id", GameParams.GAME_ID);
        params.put("type_id", typeId);
        String sign = getSign(params);
        params.put("sign", sign);
        JHttpClient.post(context, GlobalConstance.RECEIVE_GIFT, params, BaseResponse.class, dataCallback);
    }

    /**
     * @param uid
     * @param token
     * @param page
     * @param dataCallback 充值列表
     */
    @Override
    public void getRechargeList(final Context context, String uid, String token, int page, DataCallback dataCallback) {
        // Paged history sent without a `sign`, unlike most uid requests; `page` is put as an int.
        RequestParams params = createUIDRequest(context, uid, token);
        params.put("game_id", GameParams.GAME_ID);
        params.put("page", page);
        JHttpClient.post(context, GlobalConstance.RECHARGE_LIST, params, RechargeListResponse.class, dataCallback);
    }

    /**
     * @param uid
     * @param token
     * @param type
     * @param page
     * @param dataCallback 公告，活动列表
     */
    @Override
    public void getArticleList(final Context context, String uid, String token, int type, int page, DataCallback dataCallback) {
        // Also unsigned. `type` is converted to a string while `page` stays an int, and both are
        // passed straight to the server.
        RequestParams params = createUIDRequest(context, uid, token);
        params.put("game_id", GameParams.GAME_ID);
        params.put("type", String.valueOf(type));
        params.put("page", page);
        JHttpClient.post(context, GlobalConstance.ARTICLE_LIST, params, AccountNotifyListResponse.class, dataCallback);
    }

    @Override
    public void getServiceData(Context context, DataCallback dataCallback) {
        //游客系统客服数据
        RequestParams params = new RequestParams();
        // Uses a bare `RequestParams` holding only `game_id` and its sign, so no device or
        // timestamp fields reach this endpoint.
        params.put("game_id", GameParams.GAME_ID);
        String sign = getSign(params);
        params.put("sign", sign);
        JHttpClient.post(context, GlobalConstance.SERVICE_DATA, params, AccountServiceDataResponse.class, dataCallback);
    }

    @Override
    public void getVipServiceData(Context context, String uid, String token, DataCallback dataCallback) {
        // The member variant adds uid and token through `createUIDRequest` and is sent unsigned.
        RequestParams params = createUIDRequest(context, uid, token);
        params.put("game_id", GameParams.GAME_ID);
        //会员系统客服数据
        JHttpClient.post(context, GlobalConstance.VIP_SERVICE_DATA, params, AccountServiceDataResponse.class, dataCallback);
    }

    @Override
    public void sendLog(final Context context, SubmitRequest request, DataCallback dataCallback) {
        // Posts to the same `ENTER_DATA` endpoint as `submitRoleData`, but without `type`, `exp`,
        // `ce` or `profession`, and with the reply delivered as a raw string.
        RequestParams params = createCommonRequest(context);
        params.put("uid", request.getUid());
        params.put("server_id", request.getServer_id());
        params.put("server_name", request.getServer_name());
        params.put("role_id", request.getRole_id());
        params.put("role_name", request.getRole_name());
        params.put("role_level", request.getRole_level());
        params.put("update_time", request.getUpdate_time());
        String sign = getSign(params);
        params.put("sign", sign);

        JHttpClient.post(context, GlobalConstance.ENTER_DATA, params, String.class, dataCallback);
    }

    /**
     * 获取随机账号和密码
     *
     * @param dataCallback
     */
    @Override
    public void getRandomAccount(final Context context, DataCallback dataCallback) {
        // Sends only the common fields plus `sign`; the generated account comes back as an
        // unparsed string.
        RequestParams params = createCommonRequest(context);
        String sign = getSign(params);
        params.put("sign", sign);
        JHttpClient.post(context, GlobalConstance.REGISTER_PASSWORD, params, String.class, dataCallback);
    }


    @Override
    public void logout(Context context, String uid, String token, DataCallback dataCallback) {
        // Logs the uid, then sends a signed uid and token request parsed as a `BaseResponse`.
        SelfLog.e("uid = " + uid);
        RequestParams params = createUIDRequest(context, uid, token);
        String sign = getSign(params);
        params.put("sign", sign);
        JHttpClient.post(context, GlobalConstance.LOGOUT, params, BaseResponse.class, dataCallback);
    }

    @Override
    public void getUpdateData(Context context, final SDKSimpleCallBack<InitResponse.DataBean.UpdateBean> simpleCallBack) {

        // Unlike the other requests, this one uses a raw `AsyncHttpResponseHandler` and parses the
        // JSON itself into an `UpdateBean` whose `h5` and `hot` parts are always null.
        RequestParams params = createCommonRequest(context);
        SelfLog.e("request == " + params.toString());
        String sign = getSign(params);
        params.put("sign", sign);

        JHttpClient.post(GlobalConstance.UPDATE_CHECK, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Only status 200 is handled; any other success status does not call
                // `simpleCallBack`.
                if (statusCode == 200) {
                    try {
                        String dataResponse = new String(responseBody, "UTF-8");
                        SelfLog.e("更新请求结果 = " + dataResponse);
                        InitResponse.DataBean.UpdateBean dataBean = new InitResponse.DataBean.UpdateBean();
                        dataBean.setH5(null);
                        dataBean.setHot(null);
                        InitResponse.DataBean.UpdateBean.FullBean fullBean = new InitResponse.DataBean.UpdateBean.FullBean();
                        JSONObject jsonObject = new JSONObject(dataResponse);
                        String updateResult = jsonObject.optString("state");
                        // State "1" means a full-package update: `data` fields fill the bean and
                        // `type` is 1. State "0" reports only the server `msg` as the description,
                        // with `sdk_version` null. Any other state calls nothing.
                        if (updateResult.equals("1")) {
                            // `optJSONObject` returns null when `data` is absent. The next line
                            // then throws, and the catch below routes the error to `onFailure`.
                            JSONObject updateData = jsonObject.optJSONObject("data");
                            fullBean.setDownload(updateData.optString("download"));
                            fullBean.setPackage_md5(updateData.optString("package_md5"));
                            fullBean.setPackage_size(updateData.optString("package_size"));
                            fullBean.setPackage_version(updateData.optString("package_version"));
                            fullBean.setSdk_version(updateData.optString("sdk_version"));
                            fullBean.setDescription(updateData.optString("description"));
                            fullBean.setType(1);
                            dataBean.setFull(fullBean);
                            simpleCallBack.onSuccess(dataBean);
                        } else if (updateResult.equals("0")) {
                            fullBean.setDescription(jsonObject.optString("msg"));
                            fullBean.setSdk_version(null);
                            dataBean.setFull(fullBean);
                            simpleCallBack.onSuccess(dataBean);
                        }

                    } catch (Exception e) {
                        SelfLog.e("JAsyncHttpResponseHandler", "statusCode=" + statusCode + "---" + e.getLocalizedMessage());
                        // Parse errors are re-sent through `onFailure` with status 200. That
                        // method only logs, so `simpleCallBack` receives no failure callback.
                        onFailure(200, headers, responseBody, e);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                try {
                    // `responseBody` may be null on network failures; the resulting exception is
                    // caught and logged instead.
                    SelfLog.e("更新请求结果 = " + (new String(responseBody, "UTF-8")));
                } catch (Exception e) {
                    SelfLog.e("JAsyncHttpResponseHandler", "statusCode=" + statusCode + "---" + e.getLocalizedMessage());
                }
            }

        });
    }

    /**
     * 公共请求参数
     */
    private RequestParams createCommonRequest(Context context) {
        // Base field set shared by nearly every request, rebuilt on each call, so the timestamp
        // and device values are read fresh each time.
        RequestParams params = new RequestParams();
        // 秒级时间戳
        String time = String.valueOf(System.currentTimeMillis()).substring(0, 10);
        params.put("package_name", GameParams.GAME_PACKAGE_NAME);
        params.put("package_version", GameParams.GAME_PACKAGE_VERSION);
        params.put("channel_id", GameParams.GAME_CHANNEL_ID);
        params.put("sdk_version", GameParams.GAME_SDK_VERSION);
        params.put("game_id", GameParams.GAME_ID);
        // Channel package and version are sent only when `JRTT_FLAG` is set; otherwise the keys
        // are present but empty.
        params.put("channel_package", SDKParams.JRTT_FLAG ? GameParams.CHANNEL_PACKAGE : "");
        params.put("channel_version", SDKParams.JRTT_FLAG ? GameParams.CHANNEL_VERSION : "");
        params.put("device_type", "2");
        params.put("device_id", DevicesUtil.getIMEI(context));
        params.put("oaid", SDKParams.SDK_OAID);
        params.put("device_name", DevicesUtil.getPhoneModel());
        params.put("device_version", DevicesUtil.getSysVersion());
        params.put("uuid", DevicesUtil.getUUID(context));
        // `simulator` carries `EMULATOR_NAME` when the emulator check reports true and is empty
        // otherwise.
        params.put("simulator", EasyProtectorLib.checkIsRunningInEmulator(context, null) ? CheckResult.EMULATOR_NAME : "");
        params.put("ip", DevicesUtil.getPhoneIp());
        params.put("time", time);
        return params;
    }

    /**
     * 带 uid 和 token 的公共请求参数
     */
    private RequestParams createUIDRequest(Context context, String uid, String token) {
        // Common fields plus uid and token; callers still add `sign` themselves, and several uid
        // requests never do.
        RequestParams params = createCommonRequest(context);
        params.put("uid", uid);
        params.put("token", token);
        return params;
    }

    /**
     * 拼装生成参数密文所需的 sign
     */
    public String getSign(RequestParams params) {
        // Rebuilds name/value pairs by splitting `params.toString()` on `&`, then each piece on
        // `=`. For example, "a=1&b=" yields (a,"1") and (b,""). The pairs are ordered by
        // `SignUtil.sort`, and the MD5 input is `GAME_KEY` followed by that string, so `sign` must
        // not already be in `params`.
        String requestParamsString = params.toString();
        List<BasicNameValuePair> paramsList = new ArrayList<>();
        String[] arr = requestParamsString.split("&");
        for (int i = 0; i < arr.length; i++) {
            String[] tmpArr = arr[i].split("=");
            paramsList.add(new BasicNameValuePair(tmpArr[0], tmpArr.length > 1 ? tmpArr[1] : ""));
        }
        String sortString = SignUtil.sort(paramsList);
        return Md5Util.getMD5(GameParams.GAME_KEY + sortString);
    }

    public void checkActive(Context context) {
        // Without write permission, the shared-preference flag keyed `active_` plus the game id
        // decides whether to activate.
        int result = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (result != PackageManager.PERMISSION_GRANTED) {
            boolean isActived = (boolean) SharedPreferenceUtil.getPreference(context, "active_" + GameParams.GAME_ID, false);
            if (!isActived) {
                deviceActive(context);
            }
        } else {
            // On Android versions after Q the preference flag is also used, even when the
            // permission is granted.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                boolean isActived = (boolean) SharedPreferenceUtil.getPreference(context, "active_" + GameParams.GAME_ID, false);
                if (!isActived) {
                    deviceActive(context);
                }
            } else {
                // On Q or earlier with permission, activation state lives in
                // `SDK_SAVE_PATH/<GAME_ID>/active.json`, so it is shared by every app that uses
                // the same path.
                String filePath = SDKParams.SDK_SAVE_PATH + "/" + GameParams.GAME_ID + "/";
                String fileName = filePath + "active.json";
                File dir = new File(filePath);
                File file = new File(fileName);
                try {
                    if (!dir.exists()) {
                        // The results of `mkdirs` and `createNewFile` are ignored, and exceptions
                        // are only printed; reading proceeds regardless.
                        dir.mkdirs();//创建父级文件路径
                    }
                    if (!file.exists()) {
                        file.createNewFile();//创建文件
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String activeStr = FileUtil.readString(fileName, "utf-8");
                // An empty file triggers activation, as does a missing `GAME_ID` entry or
                // unparsable JSON, because `getBoolean` throws `JSONException` and the catch also
                // activates.
                if (TextUtils.isEmpty(activeStr)) {
                    deviceActive(context);
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(activeStr);
                        if (!jsonObject.getBoolean(GameParams.GAME_ID)) {
                            deviceActive(context);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        deviceActive(context);
                    }
                }

            }
        }

    }

    /**
     * Re-checks the preference flag only without file permission or after Q. On Q or earlier with
     * permission it always sends, relying on `checkActive` having consulted the file first.
     */
    public void deviceActive(final Context context) {
        // This uses `DevicesUtil.checkSaveFilePermissions`, while `checkActive` checks
        // `WRITE_EXTERNAL_STORAGE` directly; the two branches follow whichever check each method
        // uses.
        if (!DevicesUtil.checkSaveFilePermissions(context)) {//没有保存文件读写权限
            boolean actived = (boolean) SharedPreferenceUtil.getPreference(context, "active_" + GameParams.GAME_ID, false);
            if (actived) {//已激活
                return;
            }
        } else {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                boolean actived = (boolean) SharedPreferenceUtil.getPreference(context, "active_" + GameParams.GAME_ID, false);
                if (actived) {//已激活
                    return;
                }
            }
        }
        HTLog.e("********************发送激活信息********************");
        RequestParams params = createCommonRequest(context);
        params.put("os_flag", ROMUtil.getName() + " " + ROMUtil.getVersion());
        params.put("resolution", DevicesUtil.getDisplay(context));
        params.put("producer", Build.MANUFACTURER);
        params.put("isp", DevicesUtil.phoneCarrierName(context));
        params.put("network_type", DevicesUtil.getNetworkType(context));
        // The device fields are added before signing, so the sign covers them, as in `login`.
        params.put("sign", getSign(params));
        JHttpClient.post(context, GlobalConstance.DATA_ACTIVE, params, String.class, new DataCallback<String>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                // Only a 200 reply marks the device active; failures are ignored, so the next
                // `checkActive` call tries again.
                if (statusCode == 200){
                    SharedPreferenceUtil.savePreference(context, "active_" + GameParams.GAME_ID, true);
                    HTLog.e("记录已激活信息");
                    // The file is updated only when write permission is granted. Other entries in
                    // the file are kept by reading them back, and only this game id's entry is set
                    // to true.
                    int result = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (result == PackageManager.PERMISSION_GRANTED) {
                        String fileName = SDKParams.SDK_SAVE_PATH + "/" + GameParams.GAME_ID + "/active.json";
                        HTLog.e("激活文件路径 == " + fileName);
                        try {
                            String activeStr = FileUtil.readString(fileName, "utf-8");
                            JSONObject jsonObject = new JSONObject();
                            if (!TextUtils.isEmpty(activeStr)) {
                                jsonObject = new JSONObject(activeStr);
                            }
                            jsonObject.put(GameParams.GAME_ID, true);
                            // A `JSONException` from bad existing file content skips the write,
                            // leaving only the preference flag set.
                            FileUtil.writeString(fileName, jsonObject.toString(), "utf-8");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String message, Exception e) {

            }

            @Override
            public void onFinish() {

            }
        });
    }


}
