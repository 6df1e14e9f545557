/*
 * Lets Glide fetch GlideUrl images through an OkHttp client. Each fetch builds a request from the
 * URL and its headers, runs it synchronously, and hands Glide the response body's stream. It keeps
 * the body so cleanup can close it. The Factory builds each loader around the client from
 * UnsafeOkHttpClient.
 */
package com.lorletor.doctor.synergy.glide;

import android.content.Context;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * Glide 用 OkHttp 加载 GlideUrl 的图片流
 */
public class OkHttpUrlLoader implements ModelLoader<GlideUrl, InputStream> {
    private final OkHttpClient client;

    public OkHttpUrlLoader(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public DataFetcher<InputStream> getResourceFetcher(final GlideUrl url, int width, int height) {
        return new DataFetcher<InputStream>() {
            private ResponseBody body;

            @Override
            public InputStream loadData(Priority priority) throws Exception {
                // Glide calls loadData off the main thread, so the blocking execute() below runs
                // there.
                Request.Builder request = new Request.Builder().url(url.toStringUrl());
                for (Map.Entry<String, String> header : url.getHeaders().entrySet()) {
                    request.addHeader(header.getKey(), header.getValue());
                }
                Response response = client.newCall(request.build()).execute();
                // Stored before the status check so cleanup can close the body of a failed
                // response too.
                body = response.body();
                if (!response.isSuccessful()) {
                    // Any status outside 200–299 becomes an IOException carrying the code, which
                    // Glide reports as a load failure.
                    throw new IOException("Request failed with code: " + response.code());
                }
                return body.byteStream();
            }

            @Override
            public void cleanup() {
                if (body != null) {
                    try {
                        body.close();
                    } catch (IOException ignored) {
                    }
                }
            }

            @Override
            public String getId() {
                // Glide uses this id as the cache key, so requests with equal cache keys share
                // cached results.
                return url.getCacheKey();
            }

            @Override
            public void cancel() {
            }
        };
    }

    /** 使用 UnsafeOkHttpClient 的加载器工厂 */
    public static class Factory implements ModelLoaderFactory<GlideUrl, InputStream> {
        @Override
        public ModelLoader<GlideUrl, InputStream> build(Context context, GenericLoaderFactory factories) {
            return new OkHttpUrlLoader(UnsafeOkHttpClient.getUnsafeOkHttpClient());
        }

        @Override
        public void teardown() {
        }
    }
}
