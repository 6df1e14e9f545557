package com.lorletor.doctor.common.util;

import android.content.Context;

/**
 * Page jumps; opening a web page with a title is Navigator.startWebViewWithTitle.
 */
public class JumpUtil {

    public static void openWebPage(Context context, String url, String title) {
        Navigator.startWebViewWithTitle(context, url, title);
    }
}
