package com.sollario.feedapp;

import android.content.Context;

import io.flutter.plugin.common.PluginRegistry;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

/**
 * Registers the "ViewPager" platform view: each one Flutter makes is a PageViewControllerView
 * filled from the view's creation params. Dart sends nothing on the plugin's own channel.
 */
public class ViewPagerPlugin {
    private static final String VIEW_TYPE = "ViewPager";

    public static void registerWith(final PluginRegistry.Registrar registrar) {
        // The plugin's channel and the platform view type share the name "ViewPager".
        NotImplementedPlugin.register(registrar, VIEW_TYPE);
        registrar.platformViewRegistry().registerViewFactory(VIEW_TYPE, new PlatformViewFactory() {
            @Override
            public PlatformView create(Context context, int viewId, Object args) {
                // A new view for each viewId. args are the creation params Flutter sent, and the
                // registrar is passed on for the view's own use.
                return new PageViewControllerView(context, registrar.messenger(), viewId, args, registrar);
            }
        });
    }
}
