/*
 * Static helpers for string checks, network state and dp/pixel conversion; isTablet chains
 * getScreenSize and pxToDp.
 */
package com.sollario.feedapp.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.DisplayMetrics;

import com.sollario.feedapp.models.Size;

public class Utils {


    /**
     * Returns false if any value is null or empty, so ("a", "") gives false; with no arguments the
     * loop never runs and it returns true.
     */
    public static boolean isStringValid(String... vals) {
        boolean isValid = true;
        for (String v : vals) {
            if (v == null || v.equals("")) {
                isValid = false;
                break;
            }
        }
        return isValid;
    }

    public static boolean isNetworkConnected(Context context) {
        boolean isNetworkConnected = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means there is no connection, so the result stays false.
        if (cm.getActiveNetworkInfo() != null) {
            isNetworkConnected = cm.getActiveNetworkInfo().isConnected();
        }
        return isNetworkConnected;
    }

    public static float dpToPx(Context context, float valueInDp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Uses 160 dpi as the baseline: at 480 dpi, 10 dp becomes 30 px.
        return valueInDp * (metrics.densityDpi / 160f);
    }

    public static float pxToDp(Context context, float px) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return px / (metrics.densityDpi / 160f);
    }


    /**
     * The check is strict: a 1200 px shortest side at 320 dpi is exactly 600 dp and does not count
     * as a tablet.
     */
    public static boolean isTablet(Context context) {
        Size size = getScreenSize(context);
        float dp = pxToDp(context, size.getShortestSide());
        return dp > 600.0F;
    }

    public static Size getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // These pixel sizes follow the current orientation, which is why isTablet uses the
        // shortest side.
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        return new Size(width, height);
    }
}
