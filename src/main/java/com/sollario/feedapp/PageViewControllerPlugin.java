package com.sollario.feedapp;

import android.app.Activity;

import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

/**
 * The "WebChannel" plugin: the article screens report on its channel (pageIndex, metering, login
 * and gallery requests); Dart sends nothing on it for the app to serve.
 */
public class PageViewControllerPlugin {
    private static final String CHANNEL_NAME = "WebChannel";

    /**
     * Static so the article screens can call Flutter on it. It is null until registerWith runs,
     * and replaced by each later registration.
     */
    public static MethodChannel channel;

    public static void registerWith(PluginRegistry.Registrar registrar, Activity activity) {
        channel = new MethodChannel(registrar.messenger(), CHANNEL_NAME);
        channel.setMethodCallHandler(new NotImplementedPlugin());
    }
}
