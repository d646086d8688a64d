// Stand-in for the registrant Flutter's tool generates from the Dart app's plugins: the Dart app
// is not here, so it registers none.
package io.flutter.plugins;

import io.flutter.plugin.common.PluginRegistry;

public final class GeneratedPluginRegistrant {
    public static void registerWith(PluginRegistry registry) {
    }
}
