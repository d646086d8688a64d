package com.sollario.feedapp;

import java.util.HashMap;
import java.util.Map;

/**
 * One process-wide holder for data too large for an Intent: a screen's launcher puts it here under
 * a name and the screen it starts reads it back.
 */
public class ExtendedDataHolder {
    private static final ExtendedDataHolder instance = new ExtendedDataHolder();

    /**
     * Entries are never removed here, so each stays held for the life of the process. Putting a
     * name twice keeps the later object.
     */
    private final Map<String, Object> extras = new HashMap<>();

    private ExtendedDataHolder() {
    }

    public static ExtendedDataHolder getInstance() {
        return instance;
    }

    public synchronized void putExtra(String name, Object object) {
        extras.put(name, object);
    }

    public synchronized boolean hasExtra(String name) {
        return extras.containsKey(name);
    }

    /**
     * Returns null both for an absent name and for a name put with null; hasExtra tells the two
     * apart.
     */
    public synchronized Object getExtra(String name) {
        return extras.get(name);
    }
}
