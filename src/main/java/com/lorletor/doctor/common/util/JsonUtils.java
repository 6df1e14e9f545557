/*
 * Wraps one shared Jackson ObjectMapper, configured once in the static block, to convert JSON text
 * to and from objects, plus small org.json helpers that read a single key. The mapper reads
 * leniently, allowing comments, single quotes and any backslash escape, ignores unknown
 * properties, and writes only non-null fields. Every helper catches its own exceptions and returns
 * a sentinel: null, or -1 from getJsonInt.
 */
package com.lorletor.doctor.common.util;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import org.json.JSONObject;

public class JsonUtils {

    private static ObjectMapper mapper = new ObjectMapper();

    static {
        mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        mapper.configure(JsonParser.Feature.ALLOW_BACKSLASH_ESCAPING_ANY_CHARACTER, true);
        mapper.configure(JsonParser.Feature.ALLOW_COMMENTS, true);
        mapper.configure(JsonParser.Feature.ALLOW_SINGLE_QUOTES, true);

        mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        mapper.disable(SerializationFeature.WRITE_NULL_MAP_VALUES);
        mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
    }

    public static boolean isJsonObject(String json) {
        // A trimmed length above 1 rejects a lone "{"; only the first and last characters are
        // checked, so "{x}" passes here and fails later in JSONObject.
        if (json != null && json.trim().length() > 1) {
            String str = json.trim();
            if (str.startsWith("{") && str.endsWith("}"))
                return true;
        }
        return false;
    }

    public static boolean isJsonArray(String json) {
        if (json != null && json.trim().length() > 1) {
            String str = json.trim();
            if (str.startsWith("[") && str.endsWith("]"))
                return true;
        }
        return false;
    }

    public static String getJsonString(String sJson, String key) {
        if (isJsonObject(sJson)) {
            try {
                JSONObject json = new JSONObject(sJson);
                // getString throws when the key is missing, and the empty catch turns that into a
                // null return.
                return json.getString(key);
            } catch (Exception e) {
            }
        }
        return null;
    }

    public static int getJsonInt(String sJson, String key) {
        if (isJsonObject(sJson)) {
            try {
                JSONObject json = new JSONObject(sJson);
                return json.getInt(key);
            } catch (Exception e) {
            }
        }
        // -1 also marks a missing key or bad JSON, so it cannot be told apart from a stored -1.
        return -1;
    }

    public static <T> T fromJson(String json, TypeReference<T> tr) {
        try {
            // Malformed input or any mapping error gives null after the stack trace is printed.
            return mapper.readValue(json, tr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static <T> T fromJson(String json, Class<T> klass) {
        try {
            return mapper.readValue(json, klass);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String toJson(Object object) {
        try {
            // NON_NULL inclusion drops null fields, e.g. a bean whose name is null serialises
            // without a name key.
            return mapper.writeValueAsString(object);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        return null;
    }
}
