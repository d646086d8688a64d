// Stand-in for the Flutter Firebase messaging plugin's service: when it starts, it starts a
// background engine and lets the app's registrant callback register plugins on it. No messages.
package io.flutter.plugins.firebasemessaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import io.flutter.app.FlutterPluginRegistry;
import io.flutter.plugin.common.DartSide;
import io.flutter.plugin.common.PluginRegistry;

public class FlutterFirebaseMessagingService extends Service {
    private static PluginRegistry.PluginRegistrantCallback pluginRegistrantCallback;
    private final DartSide backgroundDartSide = new DartSide();

    public static void setPluginRegistrant(PluginRegistry.PluginRegistrantCallback callback) {
        pluginRegistrantCallback = callback;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (pluginRegistrantCallback != null) {
            pluginRegistrantCallback.registerWith(new FlutterPluginRegistry(null, getApplicationContext(), backgroundDartSide));
        }
    }

    /** The background engine's Dart side. */
    public DartSide getBackgroundDartSide() {
        return backgroundDartSide;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
