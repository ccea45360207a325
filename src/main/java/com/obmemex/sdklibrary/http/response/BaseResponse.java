package com.obmemex.sdklibrary.http.response;

/**
 * Common part of every server reply: state "1" (ok) or "0" (refused) and a message.
 */
public class BaseResponse {
    private String state;
    private String msg;

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
