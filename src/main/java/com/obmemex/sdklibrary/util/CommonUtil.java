package com.obmemex.sdklibrary.util;

import android.content.Context;

import com.alibaba.fastjson.JSON;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Map;

public class CommonUtil {

    /**
     * True when the calendar day of the second "yyyy-MM-dd HH:mm:ss" stamp is after the first's;
     * false when either is null or does not parse.
     */
    public static boolean isNextDay(String firstTime, String secondTime) {
        if (firstTime == null || secondTime == null) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
        try {
            int first = Integer.parseInt(day.format(format.parse(firstTime)));
            int second = Integer.parseInt(day.format(format.parse(secondTime)));
            return second > first;
        } catch (ParseException e) {
            return false;
        }
    }

    public static String getJsonToken(Map map) {
        return JSON.toJSONString(map);
    }

    /**
     * The configuration's orientation (1 portrait, 2 landscape).
     */
    public static int getScreenDirection(Context context) {
        return context.getResources().getConfiguration().orientation;
    }
}
