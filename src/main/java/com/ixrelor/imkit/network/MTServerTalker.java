/*
 * One shared OkHttp client sends every request asynchronously. executeHttpMethod builds and
 * enqueues the request, and both OkHttp callbacks pass their outcome to deliver. deliver hops to
 * the main looper through a single Handler. A request that cannot be built takes the same deliver
 * path, so callers handle one reply shape whether or not anything was sent.
 */
package com.ixrelor.imkit.network;

import android.os.Handler;
import android.os.Looper;

import com.ixrelor.imkit.util.TTJSONUtil;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs the IM HTTP requests. A POST sends the parameters as a JSON body, a GET as a query. The
 * listener gets the reply text on the main thread, or, when no reply came, a
 * {"code":-1,"message":..} of its own.
 */
public class MTServerTalker {
    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    private static final MTServerTalker instance = new MTServerTalker();

    /**
     * getClient returns this same instance.
     */
    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static MTServerTalker getInstance() {
        return instance;
    }

    public OkHttpClient getClient() {
        return client;
    }

    /**
     * @param isCache not used
     */
    public void executeHttpMethod(final OnResponseListener listener, final String taskId, String url,
                                  String method, MTHttpParameters parameters, boolean isCache) {
        Request.Builder builder = new Request.Builder();
        try {
            // Any method other than GET, in any case, is posted with a JSON body; for example
            // "PUT" is also sent as POST.
            if ("GET".equalsIgnoreCase(method)) {
                builder.url(url + MTURIUtil.encodeUrl(parameters));
            } else {
                builder.url(url).post(RequestBody.create(JSON_TYPE, parameters.toJson()));
            }
        } catch (IOException e) {
            deliver(listener, taskId, failure(e), false);
            return;
        }
        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                deliver(listener, taskId, failure(e), false);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The whole body is read on OkHttp's thread before posting. isSuccessful is true
                // only for codes 200 to 299, so a 404 or 500 still delivers its body, with false.
                deliver(listener, taskId, response.body().string(), response.isSuccessful());
            }
        });
    }

    private static String failure(Exception e) {
        Map<String, Object> reply = new HashMap<>();
        reply.put("code", -1);
        // String.valueOf turns an exception without a message into the text null.
        reply.put("message", String.valueOf(e.getMessage()));
        return TTJSONUtil.convertObjToJson(reply);
    }

    private void deliver(final OnResponseListener listener, final String taskId, final String reply, final boolean ok) {
        // With no listener the reply is dropped.
        if (listener == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // isDisable is checked on the main thread just before delivery. A listener
                // disabled after the request was sent is therefore skipped.
                if (!listener.isDisable()) {
                    listener.onResponse(reply, taskId, ok);
                }
            }
        });
    }
}
