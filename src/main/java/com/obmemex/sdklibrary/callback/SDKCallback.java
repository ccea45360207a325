/*
 * Callbacks the SDK raises toward the host game for init, login, logout, payment, role data
 * submission and failures, each reporting success or an error type and message.
 */
package com.obmemex.sdklibrary.callback;

import com.obmemex.sdklibrary.entity.ErrorEntity;
import com.obmemex.sdklibrary.entity.InitInfo;

public interface SDKCallback {
    void onInit(boolean isSuccess, InitInfo result);
    void onLogin(boolean isSuccess, String result);
    void onLogin(boolean isSuccess, String uid, String Token, String userName);
    void onLogout(boolean isSuccess);
    void onPay(boolean isSuccess);
    void onFailed(ErrorEntity.ERROR_TYPE type, String msg);
    void onSubmitRoleData(boolean isSuccess,int code);

}
