package com.obmemex.sdklibrary.param;

/**
 * The game's configuration: set by the game before init, sent with the init request and
 * overwritten by its reply. SDK_SPLASH ("landscape", "portrait" or anything else for none) picks the
 * splash image.
 */
public class GameParams {
    public static String GAME_ID = "";
    public static String GAME_KEY = "";
    public static String GAME_CHANNEL_ID = "";
    public static String GAME_PACKAGE_NAME = "";
    public static String GAME_PACKAGE_VERSION = "";
    public static String GAME_SDK_VERSION = "";
    public static String H5_GAME_URL = "";
    public static String CHANNEL_PACKAGE = "";
    public static String CHANNEL_VERSION = "";
    public static boolean IS_H5 = false;
    public static String SDK_SPLASH = "";
}
