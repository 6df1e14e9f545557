/*
 * Glide module that keeps the default builder options and registers OkHttpUrlLoader.Factory as the
 * loader that turns GlideUrl models into InputStream data.
 */
package com.lorletor.doctor.synergy.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.GlideModule;

import java.io.InputStream;

/**
 * 文件描述:
 * Glide 自定义替换网络请求框架http为OkHttp
 */
public class UnsafeOkHttpGlideModule implements GlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {

    }

    @Override
    public void registerComponents(Context context, Glide glide) {
        // Registering for this model and data pair replaces the factory Glide would otherwise use
        // for it.
        glide.register(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory());
    }
}
