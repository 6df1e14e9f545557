/*
 * Builds query strings from parallel key and value arrays or from a parameter object. The create
 * overloads all end in the five-argument form, which appends pairs straight onto host with no
 * separator and no encoding. encodeUrl adds a leading question mark and UTF-8 encodes each key and
 * value.
 */
package com.ixrelor.imkit.network;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class MTURIUtil {

    private static final boolean D = false;
    private static final boolean DC = false;
    private static final String TAG = "URIUtil";

    public static String create(String host, List<String> keys, List<String> values, String token) {
        // Both lists become arrays, so their sizes must match or the delegate returns null.
        return create(host, keys.toArray(new String[]{}), values.toArray(new String[]{}), token);
    }

    public static String create(String host, String[] keys, Object[] values, String token) {
        // Always asks for the token, which is still left out when it is null or empty.
        return create(host, keys, values, true, token);
    }

    /**
     * @param hasToken 是否追加token
     */
    public static String create(String host, String[] keys, Object[] values, boolean hasToken, String token) {
        String result = null;
        if (keys == null || values == null) {
            return result;
        }
        if (keys.length != values.length) {
            return result;
        }
        result = host;
        StringBuilder param = new StringBuilder("");
        // With no keys the host comes back unchanged and the token is not added. Example: host
        // "h", keys {a,b}, values {1,x}, token "t" gives "ha=1&b=x&token=t".
        if (keys.length != 0) {
            param.append(keys[0]).append("=").append(values[0]);
            for (int i = 1; i < keys.length; i++) {
                param.append("&").append(keys[i]).append("=").append(values[i]);
            }
            if (hasToken && token != null && !token.equals("")) {
                param.append("&token=").append(token);
            }
            result += param;
        }
        return result;
    }

    public static String encodeUrl(MTHttpParameters parameters) throws UnsupportedEncodingException {
        String result;
        if (parameters == null) {
            result = "";
        } else {
            StringBuilder url = new StringBuilder();
            boolean first = true;
            for (String key : parameters.getKeySet()) {
                Object val = parameters.getParameter(key);
                // Null values are skipped, so the question mark goes before the first non-null
                // pair. If every value is null the result is empty.
                if (val == null) {
                    continue;
                }
                if (first) {
                    url.append("?");
                    first = false;
                } else {
                    url.append("&");
                }
                String tmp = String.valueOf(val);
                url.append(URLEncoder.encode(key, "utf-8") + "=" + URLEncoder.encode(tmp, "utf-8"));
            }
            result = url.toString();
        }
        return result;
    }
}
