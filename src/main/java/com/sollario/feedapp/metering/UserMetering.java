package com.sollario.feedapp.metering;

import android.app.Activity;

import com.sollario.feedapp.ReaderPluginLauncher;

import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Metering state of the reader: whether the edition is metered, the page limit, and whether
 * Flutter has granted metered access.
 */
public class UserMetering {
    public static boolean hasMetering = false;
    public static boolean meteringEnabled = false;
    public static int maxPageCount = 0;

    private static boolean meteringBoolean = false;

    /**
     * True when the page is past the limit.
     */
    public static boolean exceedsMaxPageCount(int maxPageCount, int pageNumber) {
        // The comparison is strict. With a limit of 5, page 5 is allowed and page 6 exceeds it.
        return pageNumber > maxPageCount;
    }

    public static void setMyMeteringBoolean(boolean value) {
        meteringBoolean = value;
    }

    public static boolean getMeteringBoolean() {
        return meteringBoolean;
    }

    /**
     * Asks Flutter ("checkAccess" on the Reader channel) whether the pages may be read. True turns
     * metering on and keeps the payload's entries in MeteringSingleton; false closes the reader.
     */
    public static void checkAccess(JSONObject json, final Activity activity) {
        final HashMap<String, Object> payload = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.opt(key);
            // Top-level JSONArrays become Lists the channel's codec can send. Their elements are
            // copied as they are, without conversion.
            if (value instanceof JSONArray) {
                List<Object> list = new ArrayList<>();
                for (int i = 0; i < ((JSONArray) value).length(); i++) {
                    list.add(((JSONArray) value).opt(i));
                }
                value = list;
            }
            payload.put(key, value);
        }

        // Needs ReaderPluginLauncher.registerWith to have run. The reply comes later, on a
        // callback, not before this returns.
        ReaderPluginLauncher.channel.invokeMethod("checkAccess", payload, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                // Only an exact Boolean reply acts. Null, any other value, an error or
                // notImplemented leaves the state as it was.
                if (Boolean.TRUE.equals(result)) {
                    meteringEnabled = true;
                    setMyMeteringBoolean(true);
                    // The granted entries are copied into the shared MeteringSingleton,
                    // overwriting keys of the same name.
                    for (Map.Entry<String, Object> entry : payload.entrySet()) {
                        MeteringSingleton.getInstance().put(entry.getKey(), entry.getValue());
                    }
                } else if (Boolean.FALSE.equals(result)) {
                    activity.finish();
                }
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {

            }

            @Override
            public void notImplemented() {

            }
        });
    }
}
