/*
 * Sets up the Flutter app process and the plugins for engines started outside an activity.
 * onCreate hands this object to the Firebase messaging service as its registrant, so registerWith
 * later gets that engine's registry and registers the generated plugins plus "AutoDownload" and
 * "TestPlugin".
 */
package com.sollario.feedapp

import android.content.Context
import androidx.multidex.MultiDex
import com.sollario.feedapp.utils.Foreground
import io.flutter.app.FlutterApplication
import io.flutter.plugin.common.PluginRegistry
import io.flutter.plugins.GeneratedPluginRegistrant
import io.flutter.plugins.firebasemessaging.FlutterFirebaseMessagingService

class Application : FlutterApplication(), PluginRegistry.PluginRegistrantCallback {
    override fun onCreate() {
        super.onCreate()
        FlutterFirebaseMessagingService.setPluginRegistrant(this);
        Foreground.init(this)
    }

    override fun registerWith(registry: PluginRegistry) {
        GeneratedPluginRegistrant.registerWith(registry)
        AutoDownloadPluginLauncher.registerWith(registry.registrarFor("AutoDownload"))
        TestPlugin.registerWith(registry.registrarFor("TestPlugin"))
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // attachBaseContext runs before onCreate, so MultiDex is installed before onCreate's code
        // runs.
        MultiDex.install(this)
    }
}
