package com.misarel.hei.android.okhttp.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request headers or form fields, in the order they were added; a key added again replaces its
 * value.
 */
public class Parameter {
    private final Map<String, String> params = new LinkedHashMap<>();

    public Parameter add(String key, String value) {
        params.put(key, value == null ? "" : value);
        return this;
    }

    public Parameter put(String key, String value) {
        return add(key, value);
    }

    public Map<String, String> getParams() {
        return params;
    }

    @Override
    public String toString() {
        return params.toString();
    }
}
