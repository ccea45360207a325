/*
 * Holds the SDK's process-wide settings as public static fields, none of them final. Any code can
 * reassign them at runtime, and every reader sees the latest value. Most have fixed defaults.
 * SDK_SAVE_PATH is instead computed once, when the class loads, from
 * DevicesUtil.getLocalSavePath(), and UserDataNewManager builds its storage paths from it. The
 * advertising-platform groups each pair an on/off flag with identifier strings that start empty.
 */
package com.obmemex.sdklibrary.param;

import com.obmemex.sdklibrary.util.DevicesUtil;

public class SDKParams {

    // 是否显示debug日志,默认不显示，下面参数设置为 true，将会看到相关SDK日志
    public static boolean DEBUG_FLAG = false;

    //咨询客服
    public static String KEFU_QQ = "100000000";
    /**
     * The string ends in a query key with no value, so a value is expected to be appended before
     * use.
     */
    public static String KEFU_URL = "http://q.url.cn/example?type=wpa&qidian=true&uin=";

    //隐私协议和用户注册协议
    public static String PRIVACY_AGREEMENT = "https://sdk.api.gamesdk.example/privacy_231001.html";
    public static String USER_AGREEMENT = "https://sdk.api.gamesdk.example/reg.html";

    // 是否显示日志,默认不显示，如果要显示，参数设置为 true
    public static boolean LOG_FLAG = false;

    // 是否显示SDK日志,默认不显示
    public static boolean SELF_LOG_FLAG = false;

    // 是否申请权限,默认不申请
    public static boolean PERMISSION_FLAG = false;

    // 是否关闭防沉迷
    public static int AUTH_CLOSE = 0;

    // 是否开启成年账户
    public static int OPEN_ADULT_SWITCH = 2;

    public static boolean IS_CRASH = false;

    public static String SDK_OAID = "";

    // sdk文件保存地址
    public static String SDK_SAVE_PATH = DevicesUtil.getLocalSavePath();

    //悬浮球
    public static boolean SHOW_FLOAT_FLAG = false;

    //红包请示刷新
    public static boolean RED_ENVELOPE_FLAG = false;

    //红包刷新地址
    public static String RED_ENVELOPE_URL = "";

    //获取红包token
    public static String USER_TOKEN = "";

    //首次安装
    public static boolean FIRST_INSTALL_FLAG = true;

    //是否注册过
    public static boolean HAS_REGISTER_FLAG = false;

    //只有手机号可以登录
    public static boolean ONLY_MOBILE_LOGIN = true;

    //只用游客模式登录
    public static boolean VISITOR_MODEL_FLAG = false;

    //用户普通登录，非一键登录
    public static boolean NORMAL_LOGIN = false;

    //登录方式：1： 获取本机号码登录。 2： 获取渠道标识新方式登录。默认是2
    public static int LOGIN_TYPE = 2;
    // 新品测试参数
    public static String GAME_PLATFORM = "default";

    /**
     * Payment test switch with a companion string value; the value is kept as text, not as a
     * number.
     */
    public static boolean PAY_TEST = false;
    public static String PAY_TEST_VALUE = "1";

    /**
     * RANDOM_NUM holds a number as a String ("10"), so readers must parse it before doing
     * arithmetic.
     */
    public static boolean PAY_RANDOM = false;
    public static String RANDOM_ID = "";
    public static String RANDOM_NUM = "10";

    public static String BASE_GAME_ID = "";

    public static String CP_KEY = "";

    //******************【穿山甲】广告平台参数************** */
     public static boolean JRTT_FLAG = false;
    /**
     * These identifiers belong to the flag above and start empty; as non-final statics they must
     * be assigned before the flag is enabled for them to carry values.
     */
    public static String JRTT_APP_ID = "";
    public static String JRTT_APP_NAME = "";
    public static String JRTT_CHANEL = "";
    public static String JRTT_PACKAGE_NAME = "";

    //******************【广点通】广告平台参数************** */
    public static boolean GDT_FLAG = false;
    /**
     * Same layout as the group above: a flag plus four strings that start empty.
     */
    public static String GDT_USER_ID = "";
    public static String GDT_APP_KEY = "";
    public static String GDT_CHANEL = "";
    public static String GDT_PACKAGE_NAME = "";

    //******************【快手】广告平台参数************** */
    public static boolean KS_FLAG = false;
    public static String KS_APP_ID = "";
    public static String KS_APP_NAME = "";
    public static String KS_CHANEL = "";
    public static String KS_PACKAGE_NAME = "";

    //******************【百度】广告平台参数************** */
    public static boolean BD_FLAG = false;
    public static String BD_APP_ID = "";
    public static String BD_APP_KEY = "";
    public static String BD_CHANEL = "";
    public static String BD_PACKAGE_NAME = "";

    //******************【UC】广告平台参数************** */
    public static boolean UC_FLAG = false;
    public static String UC_SDK_ID = "";
    public static String UC_APP_NAME = "";
    public static String UC_CHANEL = "";
    public static String UC_PACKAGE_NAME = "";


}
