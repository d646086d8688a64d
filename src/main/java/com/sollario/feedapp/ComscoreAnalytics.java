package com.sollario.feedapp;

import io.flutter.plugin.common.PluginRegistry;

/**
 * Plugin on the "ComscoreAnalyticsPlugin" channel; no file tells of a call it serves.
 */
public class ComscoreAnalytics {
    /**
     * Only registers the channel, so every call on it is answered notImplemented.
     */
    public static void registerWith(PluginRegistry.Registrar registrar) {
        NotImplementedPlugin.register(registrar, "ComscoreAnalyticsPlugin");
    }
}
