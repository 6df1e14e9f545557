package com.ixrelor.imkit.util;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.a_2;
import com.alibaba.fastjson.g;
import com.alibaba.fastjson.parser.Feature;

public class TTJSONUtil {

    public static <T> T convertJsonToCommonObj(String jsonStr, Class<T> clazz) {

        T t = null;
        try {
            // Only JSONException is caught. Any other exception reaches the caller.
            t = a_2.a(jsonStr, clazz);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return t;
    }

    /**
     * 根据字符串和类型引用返回对象
     *
     * @param jsonstr json字符串
     * @param <T>
     * @return 解析失败时返回null
     */
    public static <T> T convertJsonToObj(String jsonstr, g<T> type) {
        T t = null;
        try {
            // On a JSONException the result stays null, so null is also what comes back on
            // failure.
            t = a_2.a(jsonstr, type, new Feature[0]);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return t;
    }

    /**
     * 根据对象返回字符串
     *
     * @param obj
     * @return 转换失败时返回null
     */
    public static String convertObjToJson(Object obj) {
        String json = null;
        try {
            json = a_2.a(obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
