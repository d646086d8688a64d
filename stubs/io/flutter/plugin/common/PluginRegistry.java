// Stand-in for Flutter's PluginRegistry (Android embedding v1).
package io.flutter.plugin.common;

import android.app.Activity;
import android.content.Context;

import io.flutter.plugin.platform.PlatformViewRegistry;

public interface PluginRegistry {
    /** The registrar of the plugin with this name; each name is registered once. */
    Registrar registrarFor(String pluginKey);

    interface Registrar {
        /** The activity the plugin runs in; null for a background engine. */
        Activity activity();

        Context context();

        /** The activity when there is one, else the application context. */
        Context activeContext();

        BinaryMessenger messenger();

        PlatformViewRegistry platformViewRegistry();
    }

    interface PluginRegistrantCallback {
        void registerWith(PluginRegistry registry);
    }
}
