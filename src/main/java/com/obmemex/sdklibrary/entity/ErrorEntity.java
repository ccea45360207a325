/*
 * Pairs an error kind with its own message, on top of BaseResponse's state and msg.
 */
package com.obmemex.sdklibrary.entity;

import com.obmemex.sdklibrary.http.response.BaseResponse;

/**
 * Data of the "error event": what failed and why.
 */
public class ErrorEntity extends BaseResponse {

    public enum ERROR_TYPE {
        ERROR_INIT, ERROR_LOGIN, ERROR_REGISTER, ERROR_LOGOUT, ERROR_PAY, ERROR_CONTEXT
    }

    private ERROR_TYPE errorType;
    /**
     * Kept apart from the inherited msg: setting one leaves the other unchanged.
     */
    private String errorMsg;

    public ERROR_TYPE getErrorType() {
        return errorType;
    }

    public void setErrorType(ERROR_TYPE errorType) {
        this.errorType = errorType;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
