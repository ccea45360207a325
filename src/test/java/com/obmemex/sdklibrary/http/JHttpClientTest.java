/*
 * Posts through JHttpClient to the stub server and records the DataCallback calls in order. An
 * HTTP 200 carrying a refusal state must reach onSuccess, while an HTTP error or an unreachable
 * host must reach onFailure, each between onStart and onFinish.
 */
package com.obmemex.sdklibrary.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.loopj.android.http.RequestParams;
import com.obmemex.sdklibrary.SdkTestSupport;
import com.obmemex.sdklibrary.http.response.BaseResponse;
import com.obmemex.sdklibrary.http.work.DataCallback;
import com.obmemex.sdklibrary.http.work.JHttpClient;
import com.obmemex.sdklibrary.param.GlobalConstance;

import org.apache.http.Header;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JHttpClientTest extends SdkTestSupport {

    private final List<String> calls = new ArrayList<>();

    /**
     * Clears and refills one shared list, so each result must be compared before the next post.
     * The wait ends only once onFinish has been recorded.
     */
    private List<String> post(String path, RequestParams params) {
        calls.clear();
        JHttpClient.post(RuntimeEnvironment.getApplication(), path, params, BaseResponse.class, new DataCallback<BaseResponse>() {
            @Override
            public void onStart() {
                calls.add("start");
            }

            @Override
            public void onSuccess(int status, Header[] headers, BaseResponse data) {
                calls.add("success " + status + " " + data.getState() + " " + data.getMsg());
            }

            @Override
            public void onFailure(int status, Header[] headers, String message, Exception e) {
                calls.add("failure " + status + " " + (e != null));
            }

            @Override
            public void onFinish() {
                calls.add("finish");
            }
        });
        assertTrue(await(() -> calls.contains("finish")));
        return calls;
    }

    @Test
    public void refusedStateIsParsedWhileErrorsAndUnreachableServersReachOnFailure() {
        RequestParams badLogin = new RequestParams();
        badLogin.put("username", "nobody");
        badLogin.put("password", "x");
        // A bad login still arrives as HTTP 200 and is parsed into state 0 with the server's
        // message.
        assertEquals(Arrays.asList("start", "success 200 0 账号或密码错误", "finish"), post(GlobalConstance.LOGIN, badLogin));

        // An unknown path gives HTTP 404 and an exception passed to onFailure.
        assertEquals(Arrays.asList("start", "failure 404 true", "finish"), post("/no/such/path", new RequestParams()));

        // Port 1 is expected to refuse the connection, which gives status 0 and a non-null
        // exception.
        GlobalConstance.BASE_URL = "http://127.0.0.1:1";
        assertEquals(Arrays.asList("start", "failure 0 true", "finish"), post(GlobalConstance.LOGIN, new RequestParams()));
    }
}
