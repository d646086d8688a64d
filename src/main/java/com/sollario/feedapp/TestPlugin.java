package com.sollario.feedapp;

import io.flutter.plugin.common.PluginRegistry;

/**
 * Plugin on the "TestPlugin" channel; no file tells of a call it serves.
 */
public class TestPlugin {
    public static void registerWith(PluginRegistry.Registrar registrar) {
        NotImplementedPlugin.register(registrar, "TestPlugin");
    }
}
