/*
 * Keeps a static map from string keys to canned response strings, plus a public debug flag and
 * response count that any caller can change.
 */
package com.ixrelor.imkit.network;

import java.util.HashMap;

public class NetDebuger {
    public static boolean DEBUG = false;
    public static int RESPONSE_COUNT = 1;
    private static HashMap<String, String> sResponseMap = new HashMap<String, String>();

    public static String getResponse(String key) {
        return sResponseMap.get(key);
    }

    public static String removeResponse(String key) {
        return sResponseMap.remove(key);
    }

    public static void setDebugResponse(String key, String response) {
        sResponseMap.put(key, response);
    }
}
