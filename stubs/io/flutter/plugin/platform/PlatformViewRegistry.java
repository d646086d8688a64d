// Stand-in for Flutter's PlatformViewRegistry. Flutter makes a view of a registered type when the
// Dart UI shows one: whoever plays Dart does that with createView.
package io.flutter.plugin.platform;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class PlatformViewRegistry {
    private final Map<String, PlatformViewFactory> factories = new HashMap<>();

    public boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory) {
        // A repeat replaces here; Flutter keeps the first.
        return factories.put(viewTypeId, factory) == null;
    }

    public PlatformView createView(String viewTypeId, Context context, int viewId, Object creationParams) {
        return factories.get(viewTypeId).create(context, viewId, creationParams);
    }
}
