/*
 * Lists the server operations behind the platform. Most take the logged-in uid and token and
 * report through a raw DataCallback, so the reply type is set by the implementation, not the
 * signature; init and getUpdateData use SDKSimpleCallBack instead, and pay and submitServerData
 * take no callback.
 */
package com.obmemex.sdklibrary.platform;

import android.content.Context;

import com.obmemex.sdklibrary.callback.SDKSimpleCallBack;
import com.obmemex.sdklibrary.entity.InitInfo;
import com.obmemex.sdklibrary.entity.pay.PayInfo;
import com.obmemex.sdklibrary.entity.request.SubmitRequest;
import com.obmemex.sdklibrary.entity.role.SubmitRoleData;
import com.obmemex.sdklibrary.entity.userData.SubmitServerData;
import com.obmemex.sdklibrary.http.response.InitResponse;
import com.obmemex.sdklibrary.http.work.DataCallback;

import org.json.JSONObject;

/**
 * The server requests QLGamePlatform makes; QLGamePlatformHelper builds and posts them.
 */
public interface IQLGamePlatform {
    /**
     * Boxed Boolean: a caller that unboxes it directly gets a NullPointerException if an
     * implementation returns null.
     */
    Boolean isInit();

    void init(Context context, JSONObject jsonObject, SDKSimpleCallBack<InitInfo> callBack);

    /**
     * DataCallback is raw here, so the compiler does not check that the callback's type matches
     * the parsed reply; pairing login with a DataCallback<LoginResponse> is left to the caller.
     */
    void login(Context context, String username, String password, DataCallback dataCallback);

    void autoLogin(Context context, String uid, String token, DataCallback dataCallback);

    void getVerifyCode(Context context, int type, String phone, DataCallback dataCallback);

    void register(Context context, String username, String password, DataCallback dataCallback);

    void mobileLogin(Context context, String phone, String password, String verifyCode, DataCallback dataCallback);

    /**
     * pay and submitServerData report nothing back through this interface.
     */
    void pay(Context context, PayInfo payInfo);

    void getUserInfo(Context context, String uid, String token, DataCallback dataCallback);

    void submitServerData(Context context, SubmitServerData submitData);

    void submitRoleData(Context context, SubmitRoleData roleData, DataCallback dataCallback);

    void resetPwd(Context context, String phone, String password, String verifyCode, DataCallback dataCallback);

    void bindPhone(Context context, String uid, String token, String phone, String verifyCode, DataCallback dataCallback);

    void unBindPhone(Context context, String uid, String token, String phone, String verifyCode, String password, DataCallback dataCallback);

    void changePwd(Context context, String uid, String token, String oldPwd, String newPwd, DataCallback dataCallback);

    void bindIDCard(Context context, String uid, String token, String name, String idNo, DataCallback dataCallback);

    void getGiftList(Context context, String uid, String token, DataCallback dataCallback);

    void getReceivedGiftList(Context context, String uid, String token, DataCallback dataCallback);

    void receiveGift(Context context, String uid, String token, String typeId, DataCallback dataCallback);

    /**
     * page is a plain int; RechargeListResponse's pagecount tells how many pages exist.
     */
    void getRechargeList(Context context, String uid, String token, int page, DataCallback dataCallback);

    void getArticleList(Context context, String uid, String token, int type, int page, DataCallback dataCallback);

    void getServiceData(Context context, DataCallback dataCallback);

    void getVipServiceData(Context context, String uid, String token, DataCallback dataCallback);

    void sendLog(Context context, SubmitRequest request, DataCallback dataCallback);

    void getRandomAccount(Context context, DataCallback dataCallback);

    void logout(Context context, String uid, String token, DataCallback dataCallback);

    /**
     * Delivers only the UpdateBean part of the reply's data rather than the whole response.
     */
    void getUpdateData(Context context, SDKSimpleCallBack<InitResponse.DataBean.UpdateBean> simpleCallBack);
}
