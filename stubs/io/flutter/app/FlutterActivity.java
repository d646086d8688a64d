// Stand-in for Flutter's FlutterActivity (embedding v1): an Activity that hosts the Flutter UI and
// is the PluginRegistry of its engine. The engine and the Dart app are the DartSide.
package io.flutter.app;

import android.app.Activity;

import io.flutter.plugin.common.DartSide;
import io.flutter.plugin.common.PluginRegistry;

public class FlutterActivity extends Activity implements PluginRegistry {
    private final DartSide dartSide = new DartSide();
    private FlutterPluginRegistry registry;

    @Override
    public Registrar registrarFor(String pluginKey) {
        if (registry == null) {
            registry = new FlutterPluginRegistry(this, getApplicationContext(), dartSide);
        }
        return registry.registrarFor(pluginKey);
    }

    public DartSide getDartSide() {
        return dartSide;
    }

    public FlutterPluginRegistry getPluginRegistry() {
        return registry;
    }
}
