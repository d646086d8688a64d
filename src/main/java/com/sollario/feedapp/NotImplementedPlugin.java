package com.sollario.feedapp;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

/**
 * Method-channel handler for the plugins whose calls no file tells of: registering the channel is
 * all they do, and every call is answered notImplemented.
 */
public class NotImplementedPlugin implements MethodChannel.MethodCallHandler {

    /**
     * Each call makes its own handler. Registering one channel name twice leaves only the later
     * handler on it.
     */
    static void register(PluginRegistry.Registrar registrar, String channelName) {
        new MethodChannel(registrar.messenger(), channelName).setMethodCallHandler(new NotImplementedPlugin());
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Dart gets a definite answer rather than a result that never arrives.
        result.notImplemented();
    }
}
