package com.sollario.reader_sdk;

import android.content.Context;

import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.content.PSContentManager;

/**
 * Holds the application context and the content manager that the reader's parts fetch through.
 * init must be called first; until then both are null.
 */
public class ReaderManager {
    /**
     * Created eagerly, so getInstance never returns null, though its fields do until init.
     */
    private static final ReaderManager sInstance = new ReaderManager();

    private Context mApplicationContext;
    private IContentManager mContentManager;

    public static void init(Context context) {
        // Keeps the application context rather than the one passed in, so this static does not
        // hold an activity alive.
        sInstance.mApplicationContext = context.getApplicationContext();
        // Calling init again replaces the manager, and anyone holding the old one keeps using it.
        sInstance.mContentManager = new PSContentManager(sInstance.mApplicationContext);
    }

    public static ReaderManager getInstance() {
        return sInstance;
    }

    public Context getApplicationContext() {
        return mApplicationContext;
    }

    public IContentManager getContentManager() {
        return mContentManager;
    }
}
