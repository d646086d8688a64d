/*
 * Tracks whether any of the app's activities is resumed by counting resume and pause callbacks,
 * once init has created an instance and registered it with the Application. isForeground reads
 * that count from anywhere through the static instance. The other lifecycle callbacks are left
 * empty because only resume and pause move the count.
 */
package com.sollario.feedapp.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Keeps whether one of the app's activities is in the foreground, counted from the activity
 * lifecycle callbacks.
 */
public class Foreground implements Application.ActivityLifecycleCallbacks {

    private static Foreground instance;
    /**
     * Number of resumes not yet matched by a pause; anything above 0 counts as foreground.
     */
    private int resumed = 0;

    public static void init(Application application) {
        instance = new Foreground();
        application.registerActivityLifecycleCallbacks(instance);
    }

    public static boolean isForeground() {
        // False before init has run, because instance is still null.
        return instance != null && instance.resumed > 0;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumed++;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        resumed--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
