package com.obmemex.sdklibrary.util.check;

/**
 * Result of the last emulator check.
 */
public class CheckResult {

    /**
     * The emulator marker found by the last check, "" when none was found.
     */
    public static String EMULATOR_NAME = "";
}
