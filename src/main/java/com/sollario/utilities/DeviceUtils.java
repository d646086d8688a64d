package com.sollario.utilities;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

public class DeviceUtils {

    /** {width, height} of the screen in pixels. */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The current orientation's pixels, so width and height swap on rotation.
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    /** False on Amazon devices (Kindle, Fire), true on every other maker's. */
    public static boolean isGoogle() {
        // Compared ignoring case. Any other manufacturer string, including an unknown one, gives
        // true.
        return !"Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
