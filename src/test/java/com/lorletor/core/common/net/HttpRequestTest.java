/*
 * Checks how HttpRequest hands a reply to a LoadingCallback. Post, send and sendRequest each reach
 * the hook the callback overrides, an unreachable server reaches onFailure and not onResult, and a
 * canceled request reports only onCancel. Every hook appends to calls, which each test compares
 * with what it expects after running the main looper.
 */
package com.lorletor.core.common.net;

import com.lorletor.doctor.AppTestBase;
import com.lorletor.doctor.common.util.ApiConfig;
import com.lorletor.doctor.common.util.RequestParams;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class HttpRequestTest extends AppTestBase {
    /**
     * JUnit makes a new instance for each test, so each test starts with an empty list.
     */
    private final List<String> calls = new ArrayList<>();

    private static String body() {
        RequestParams params = new RequestParams();
        params.putParam("userId", "1001");
        return params.buildRequest();
    }

    private static String url(String method) {
        return ApiConfig.SERVICE_URL + "module=userService&method=" + method;
    }

    @Test
    public void aReplyReachesWhicheverHookTheCallbackOverrides() throws Exception {
        new HttpRequest(new LoadingCallback() {
            @Override
            public void onResponse(String data, String code, String message) {
                calls.add("onResponse " + code);
            }
        }).post(url("getUserAuthenticationInfo"), body());
        new HttpRequest(new LoadingCallback() {
            @Override
            protected void onSuccess(String data, String code, String message) {
                calls.add("onSuccess " + data);
            }
        }).send(url("getUserAuthenticationInfo"), body());
        new HttpRequest(new LoadingCallback() {
            @Override
            public void onError(String data, String code, String message) {
                calls.add("onError " + code + " " + message);
            }
        }).sendRequest(url("noSuchMethod"), body());
        // The three replies may arrive in any order, so each is checked with contains rather than
        // by position.
        waitFor(() -> calls.size() == 3);
        assertTrue(calls.contains("onResponse SUCCESS"));
        assertTrue(calls.contains("onSuccess 4"));
        assertTrue(calls.contains("onError NO_SUCH_METHOD stand-in server has no endpoint userService.noSuchMethod"));
    }

    @Test
    public void aServerThatCannotBeReachedReachesTheFailureHook() throws Exception {
        new HttpRequest(new LoadingCallback() {
            @Override
            public void onFailure(String tag, String message) {
                calls.add("onFailure");
            }

            @Override
            public void onResult(String data, String code, String message) {
                calls.add("onResult");
            }
        }).post("http://127.0.0.1:1/uniqueComservice2/base.do?module=userService&method=getUserById", body());
        waitFor(() -> !calls.isEmpty());
        // The list's string form proves onFailure came alone, with no onResult after it.
        assertEquals("[onFailure]", calls.toString());
    }

    @Test
    public void aCanceledRequestReportsNothing() throws Exception {
        LoadingCallback callback = new LoadingCallback() {
            @Override
            public void onResult(String data, String code, String message) {
                calls.add("onResult");
            }

            @Override
            public void onCancel() {
                calls.add("onCancel");
            }
        };
        new HttpRequest(callback).post(url("getUserAuthenticationInfo"), body());
        // Canceled straight after sending, while the request is still in flight.
        callback.cancel();
        // Gives a reply time to arrive; idle then runs whatever it posted to the main looper, so a
        // stray onResult would show.
        Thread.sleep(500);
        idle();
        assertEquals("[onCancel]", calls.toString());
    }
}
