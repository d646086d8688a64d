// Stand-in for Flutter's FlutterApplication: the Application a Flutter app extends.
package io.flutter.app;

import android.app.Application;

public class FlutterApplication extends Application {
}
