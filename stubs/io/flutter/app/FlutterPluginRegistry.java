// Stand-in for Flutter's FlutterPluginRegistry (embedding v1): hands out one registrar per plugin
// name, all on one engine's DartSide.
package io.flutter.app;

import android.app.Activity;
import android.content.Context;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.DartSide;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.plugin.platform.PlatformViewRegistry;

import java.util.HashSet;
import java.util.Set;

public class FlutterPluginRegistry implements PluginRegistry {
    private final Activity activity;
    private final Context context;
    private final DartSide dartSide;
    private final PlatformViewRegistry platformViewRegistry = new PlatformViewRegistry();
    private final Set<String> pluginKeys = new HashSet<>();

    /** activity is null for a background engine. */
    public FlutterPluginRegistry(Activity activity, Context context, DartSide dartSide) {
        // The activity is fixed here, whereas Flutter's registry gets it later through attach, so
        // activity() there returns null until then.
        this.activity = activity;
        this.context = context;
        this.dartSide = dartSide;
    }

    @Override
    public Registrar registrarFor(String pluginKey) {
        if (!pluginKeys.add(pluginKey)) {
            throw new IllegalStateException("Plugin key " + pluginKey + " is already in use");
        }
        return new Registrar() {
            @Override
            public Activity activity() {
                return activity;
            }

            @Override
            public Context context() {
                return context;
            }

            @Override
            public Context activeContext() {
                return activity != null ? activity : context;
            }

            @Override
            public BinaryMessenger messenger() {
                return dartSide;
            }

            @Override
            public PlatformViewRegistry platformViewRegistry() {
                return platformViewRegistry;
            }
        };
    }

    public PlatformViewRegistry getPlatformViewRegistry() {
        return platformViewRegistry;
    }
}
