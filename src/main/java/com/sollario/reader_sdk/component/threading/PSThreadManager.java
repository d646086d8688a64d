package com.sollario.reader_sdk.component.threading;

import android.os.Handler;
import android.os.Looper;

/** Runs the reader's work on the UI thread. */
public class PSThreadManager {
    private static final PSThreadManager sInstance = new PSThreadManager();

    /**
     * Posted runnables run on the main looper in the order they were posted.
     */
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());

    public static PSThreadManager getInstance() {
        return sInstance;
    }

    public void submitOnUiThread(Runnable runnable) {
        mUiHandler.post(runnable);
    }

    /** Drops the task if it has not run yet. */
    public void removeFromQueue(ITask task) {
        // Handler matches by object identity, so only the same ITask instance that was submitted
        // is removed.
        mUiHandler.removeCallbacks(task);
    }
}
