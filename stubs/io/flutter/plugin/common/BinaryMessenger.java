// Stand-in for Flutter's engine messenger (Android embedding v1): calls cross as plain Java values
// (Map, List, String, numbers, Boolean, null) instead of encoded bytes. DartSide is the one kind.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** Sets, or with null clears, the handler of the calls Dart sends on the channel. */
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** A call from the app toward Dart; result may be null. */
    void invokeMethod(String channel, String method, Object arguments, MethodChannel.Result result);
}
