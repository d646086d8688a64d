package com.sollario.feedapp.metering;

import java.util.HashMap;

/**
 * Holds the metering entries of the open edition; the map is sent to Flutter with "closeReader".
 */
public class MeteringSingleton {
    private static MeteringSingleton instance;

    private final HashMap<String, Object> meteringHashMap = new HashMap<>();

    /**
     * Created on the first call. Synchronized, so only one instance is ever made.
     */
    public static synchronized MeteringSingleton getInstance() {
        if (instance == null) {
            instance = new MeteringSingleton();
        }
        return instance;
    }

    public void put(String key, Object value) {
        meteringHashMap.put(key, value);
    }

    public int getMapLength() {
        return meteringHashMap.size();
    }

    /**
     * Returns the held map itself, not a copy, so changes made through it change the entries.
     */
    public HashMap<String, Object> getMeteringHashMap() {
        return meteringHashMap;
    }
}
