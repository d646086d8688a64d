package com.sollario.reader_sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Patterns;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PSUtils {
    private static final Pattern YOUTUBE_ID = Pattern.compile("(?:youtu\\.be/|[?&]v=|/embed/|/v/)([\\w-]+)");

    /** True for a web address (with or without a scheme); false for a plain name. */
    public static boolean isValidUrl(String url) {
        // Patterns.WEB_URL must match the whole string. Null and "" are false.
        return !TextUtils.isEmpty(url) && Patterns.WEB_URL.matcher(url).matches();
    }

    /** True when the context belongs to an activity that is finishing or destroyed. */
    public static boolean isDestroyed(Context context) {
        // Unwraps ContextWrapper layers until an Activity is reached. The application context ends
        // the loop as not an Activity, which gives false.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        // Activity.isDestroyed needs API 17 or later.
        return context instanceof Activity && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed());
    }

    /** The video id of a YouTube watch, short, embed or /v/ link; "" when there is none. */
    public static String getVideoIdFromYoutubeLink(String link) {
        Matcher matcher = YOUTUBE_ID.matcher(link != null ? link : "");
        return matcher.find() ? matcher.group(1) : "";
    }

    /** The bitmap decoded from the file, or null when there is no such file or it is no image. */
    public static Bitmap loadBitmapFromPath(String path) {
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            return null;
        }
        // decodeFile returns null when the file is not a decodable image.
        return BitmapFactory.decodeFile(path);
    }
}
