package com.sollario.feedapp;

import io.flutter.plugin.common.PluginRegistry;

/**
 * Plugin on the "ReaderView" channel; no file tells of a call it serves.
 */
public class ReaderPlugIn {
    public static void registerWith(PluginRegistry.Registrar registrar) {
        NotImplementedPlugin.register(registrar, "ReaderView");
    }
}
