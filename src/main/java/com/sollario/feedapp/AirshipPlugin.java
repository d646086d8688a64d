package com.sollario.feedapp;

import io.flutter.plugin.common.PluginRegistry;

/**
 * Plugin on the "Airship" channel; no file tells of a call it serves.
 */
public class AirshipPlugin {
    /**
     * Only registers the channel, so every call on it is answered notImplemented.
     */
    public static void registerWith(PluginRegistry.Registrar registrar) {
        NotImplementedPlugin.register(registrar, "Airship");
    }
}
