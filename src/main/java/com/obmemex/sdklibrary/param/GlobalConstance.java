/*
 * Collects the endpoint paths that callers append to BASE_URL, as JHttpClient does for each post.
 * The paths are final constants and each begins with a slash, so the base is expected to end
 * without one.
 */
package com.obmemex.sdklibrary.param;

/**
 * Server address and endpoint paths. Requests go to BASE_URL + path; a game or a test may point
 * BASE_URL at another server.
 */
public class GlobalConstance {
    /**
     * Not final, so assigning it redirects every request built afterwards; the URL is the base
     * followed directly by the path with no separator added, so a trailing slash here would
     * produce a double slash before the path.
     */
    public static String BASE_URL = "https://sdk.api.gamesdk.example";

    public static final String INIT = "/sdk/init";
    public static final String DATA_ACTIVE = "/sdk/active";
    public static final String UPDATE_CHECK = "/sdk/update";
    public static final String LOGIN = "/user/login";
    public static final String AUTO_LOGIN = "/user/autologin";
    public static final String REGISTER = "/user/register";
    public static final String REGISTER_PASSWORD = "/user/random";
    public static final String PHONE_LOGIN_CODE = "/user/code";
    public static final String PHONE_LOGIN = "/user/mobilelogin";
    public static final String FIND_PASSWORD = "/user/findpwd";
    public static final String BIND_PHONE_CODE = "/user/bindcode";
    public static final String BIND_PHONE = "/user/bindphone";
    public static final String UNBIND_PHONE = "/user/unbindphone";
    public static final String CHANGE_PWD = "/user/changepwd";
    public static final String BIND_ID = "/user/bindid";
    public static final String USER_INFO = "/user/info";
    public static final String LOGOUT = "/user/logout";
    public static final String COMBINE_LOGIN = "/combine/login";
    public static final String COMBINE_PAY = "/combine/order";
    public static final String COMBINE_PAY_CALLBACK = "/combine/paycallback";
    public static final String SELECT_SERVER = "/role/server";
    public static final String ENTER_DATA = "/role/data";
    public static final String GET_GIFT_LIST = "/gift/list";
    public static final String GET_RECEIVED_GIFT_LIST = "/gift/received";
    public static final String RECEIVE_GIFT = "/gift/receive";
    public static final String RECHARGE_LIST = "/pay/list";
    public static final String PAY = "/pay/page";
    public static final String ARTICLE_LIST = "/article/list";
    public static final String SERVICE_DATA = "/service/data";
    public static final String VIP_SERVICE_DATA = "/service/vip";
}
