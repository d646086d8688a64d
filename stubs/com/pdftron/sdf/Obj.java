// Stand-in for PDFTron's SDF Obj: a dictionary of named entries (rectangles as double[4], names as
// Strings).
package com.pdftron.sdf;

import java.util.HashMap;
import java.util.Map;

public class Obj {
    private final Map<String, Object> entries = new HashMap<>();

    public void putRect(String key, double x1, double y1, double x2, double y2) {
        entries.put(key, new double[]{x1, y1, x2, y2});
    }

    public void putName(String key, String name) {
        entries.put(key, name);
    }

    public Object get(String key) {
        return entries.get(key);
    }
}
