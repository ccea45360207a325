package com.obmemex.sdklibrary.http.response;

/**
 * Reply of the code, bind, unbind, password and real-name requests.
 */
public class BindPhoneNumberResponse extends BaseResponse {
    private String phone;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
