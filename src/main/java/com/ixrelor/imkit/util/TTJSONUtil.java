/*
 * Wraps fastjson parsing and serialization and returns null instead of throwing, after printing
 * any JSONException. The TypeReference form keeps generic type arguments that a plain Class cannot
 * carry, such as the element type of a list.
 */
package com.ixrelor.imkit.util;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;

public class TTJSONUtil {

    /**
     * Suits non-generic classes; only JSONException is caught, and callers should treat null as
     * failure.
     */
    public static <T> T convertJsonToCommonObj(String jsonStr, Class<T> clazz) {

        T t = null;
        try {
            t = JSON.parseObject(jsonStr, clazz);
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
    public static <T> T convertJsonToObj(String jsonstr, TypeReference<T> type) {
        T t = null;
        try {
            // An empty Feature array adds no parser features beyond fastjson's defaults.
            t = JSON.parseObject(jsonstr, type, new Feature[0]);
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
            json = JSON.toJSONString(obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
