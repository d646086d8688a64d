package com.sollario.feedapp;

import android.content.Context;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

/**
 * Registers the "ViewPager" platform view: each one Flutter makes is a PageViewControllerView
 * filled from the view's creation params. Dart sends nothing on the plugin's own channel.
 */
public class ViewPagerPlugin implements MethodChannel.MethodCallHandler {
    private static final String VIEW_TYPE = "ViewPager";

    public static void registerWith(final PluginRegistry.Registrar registrar) {
        new MethodChannel(registrar.messenger(), VIEW_TYPE).setMethodCallHandler(new ViewPagerPlugin());
        registrar.platformViewRegistry().registerViewFactory(VIEW_TYPE, new PlatformViewFactory() {
            @Override
            public PlatformView create(Context context, int viewId, Object args) {
                return new PageViewControllerView(context, registrar.messenger(), viewId, args, registrar);
            }
        });
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        result.notImplemented();
    }
}
