package com.ixrelor.imkit.network;

import com.ixrelor.imkit.util.TTJSONUtil;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The fields of an IM HTTP request, in the order they are set; sent as one JSON object.
 */
public class MTHttpParameters {
    private final Map<String, Object> map = new LinkedHashMap<>();

    public void setParameter(String key, Object value) {
        map.put(key, value);
    }

    public void setIntParameter(String key, int value) {
        map.put(key, value);
    }

    public void setLongParameter(String key, long value) {
        map.put(key, value);
    }

    public Object getParameter(String key) {
        return map.get(key);
    }

    public Set<String> getKeySet() {
        return map.keySet();
    }

    public Map<String, Object> getMap() {
        return map;
    }

    public String toJson() {
        return TTJSONUtil.convertObjToJson(map);
    }
}
