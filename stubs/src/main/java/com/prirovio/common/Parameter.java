package com.prirovio.common;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the SDK's common Parameter: a plain map of named int values.
 */
public class Parameter {
    private final Map<String, Integer> mInts = new HashMap<>();

    public void setInt(String key, int value) {
        mInts.put(key, value);
    }

    public int getInt(String key, int defaultValue) {
        Integer value = mInts.get(key);
        return value != null ? value : defaultValue;
    }
}
