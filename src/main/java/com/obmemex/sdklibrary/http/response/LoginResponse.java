/*
 * Carries the session that several login flows return: a data object with the user id, tokens, a
 * socket address, account details and flags. The fields are plain bean properties whose setter
 * names follow the underscored JSON keys, so a parser that maps by setter name fills them
 * directly.
 */
package com.obmemex.sdklibrary.http.response;

/**
 * Reply of the login, auto login, register, phone login and combine login requests.
 */
public class LoginResponse extends BaseResponse {
    /**
     * Stays null when the reply has no data object, so callers check it before reading any session
     * field.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private String uid;
        private String token;
        private String verify_token;
        private String socket_ip;
        private String openid;
        private String username;
        private String password;
        /**
         * phone_hint is a string flag, not a boolean; UserInfoResponse documents the value "1" for
         * the same key.
         */
        private String phone_hint;
        /**
         * auth_close and auth are strings as sent, so any flag test compares text rather than a
         * boolean.
         */
        private String auth_close;
        private String auth;
        private String phone;
        /**
         * vip is a primitive boolean, so a reply without this key reads as false.
         */
        private boolean vip;

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getVerify_token() {
            return verify_token;
        }

        public void setVerify_token(String verify_token) {
            this.verify_token = verify_token;
        }

        public String getSocket_ip() {
            return socket_ip;
        }

        public void setSocket_ip(String socket_ip) {
            this.socket_ip = socket_ip;
        }

        public String getOpenid() {
            return openid;
        }

        public void setOpenid(String openid) {
            this.openid = openid;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public String getPhone_hint() {
            return phone_hint;
        }

        public void setPhone_hint(String phone_hint) {
            this.phone_hint = phone_hint;
        }

        public String getAuth_close() {
            return auth_close;
        }

        public void setAuth_close(String auth_close) {
            this.auth_close = auth_close;
        }

        public String getAuth() {
            return auth;
        }

        public void setAuth(String auth) {
            this.auth = auth;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public boolean isVip() {
            return vip;
        }

        public void setVip(boolean vip) {
            this.vip = vip;
        }
    }
}
