package com.obmemex.sdklibrary.util;

import com.loopj.android.http.RequestParams;
import com.obmemex.sdklibrary.param.SDKParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class SignUtil {

    /**
     * The pairs sorted by name, joined as "name=value&name=value".
     */
    public static String sort(List<BasicNameValuePair> pairs) {
        List<BasicNameValuePair> sorted = new ArrayList<>(pairs);
        Collections.sort(sorted, new Comparator<BasicNameValuePair>() {
            @Override
            public int compare(BasicNameValuePair a, BasicNameValuePair b) {
                return a.getName().compareTo(b.getName());
            }
        });
        StringBuilder builder = new StringBuilder();
        for (BasicNameValuePair pair : sorted) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(pair.getName()).append('=').append(pair.getValue());
        }
        return builder.toString();
    }

    /**
     * Sign of the combine requests: the MD5 of SDKParams.CP_KEY followed by the sorted pairs of
     * the params, split from params.toString() as QLGamePlatformHelper.getSign does.
     */
    public static String getSignByRequestParams(RequestParams params) {
        List<BasicNameValuePair> pairs = new ArrayList<>();
        for (String item : params.toString().split("&")) {
            String[] tmp = item.split("=");
            pairs.add(new BasicNameValuePair(tmp[0], tmp.length > 1 ? tmp[1] : ""));
        }
        return Md5Util.getMD5(SDKParams.CP_KEY + sort(pairs));
    }
}
