/*
 * Builds Universal Image Loader display options that show placeholder drawables while loading, for
 * an empty URI and on failure, and cache images in memory and on disk. Each call creates a new
 * options object, records it in lastOptions and returns it.
 */
package com.lorletor.doctor.common.util;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class ImageOptionsFactory {
    /**
     * Overwritten by every create call, so it holds only the most recently built options.
     */
    private static DisplayImageOptions lastOptions = null;
    private static DisplayImageOptions defaultOptions = null;
    public static DisplayImageOptions createOptions(int defaultImgId) {
        // One resource id serves all three placeholder states.
        lastOptions = new DisplayImageOptions.Builder()
                .showStubImage(defaultImgId)         // 设置图片下载期间显示的图片
                .showImageForEmptyUri(defaultImgId) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(defaultImgId)     // 设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory()                                   // 设置下载的图片是否缓存在内存中
                .cacheOnDisc()                                     // 设置下载的图片是否缓存在SD卡中
                .build();
        return lastOptions;
    }

    public static DisplayImageOptions createOptionsForStates(int loadDefaultImgId,
                                                             int noDataDefautlImgId,
                                                             int failDefautlImgId) {
        // Same caching as createOptions, but each state gets its own drawable id.
        lastOptions = new DisplayImageOptions.Builder()
                .showStubImage(loadDefaultImgId)         // 设置图片下载期间显示的图片
                .showImageForEmptyUri(noDataDefautlImgId) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(failDefautlImgId)     // 设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory()                                   // 设置下载的图片是否缓存在内存中
                .cacheOnDisc()                                     // 设置下载的图片是否缓存在SD卡中
                .build();
        return lastOptions;
    }
}
