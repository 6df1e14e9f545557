/*
 * Holds only SelectorCallback, an interface that declares no methods.
 */
package com.lorletor.doctor.synergy.photo.util;

/**
 * 多图选择的辅助类，持有选择回调
 */
public class ImageSelector {

    public interface SelectorCallback {
    }
}
