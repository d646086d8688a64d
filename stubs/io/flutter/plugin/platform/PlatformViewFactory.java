// Stand-in for Flutter's PlatformViewFactory: creation params arrive as plain Java values.
package io.flutter.plugin.platform;

import android.content.Context;

public abstract class PlatformViewFactory {
    public abstract PlatformView create(Context context, int viewId, Object args);
}
