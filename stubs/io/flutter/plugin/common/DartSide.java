// Stand-in for the Flutter engine and the Dart app behind it. Whoever plays Dart (the start, a
// test) sends calls to a channel with send(), sees every call the app made toward Dart in calls(),
// and answers those with answer(); a call with no answer gets notImplemented. Replies toward the
// app arrive on the main looper, as the engine's do.
package io.flutter.plugin.common;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class DartSide implements BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private final Map<String, Object> answers = new HashMap<>();
    private final List<Call> calls = new ArrayList<>();

    /** A call the app made toward Dart. */
    public static final class Call {
        public final String channel;
        public final String method;
        public final Object arguments;

        Call(String channel, String method, Object arguments) {
            this.channel = channel;
            this.method = method;
            this.arguments = arguments;
        }

        @Override
        public String toString() {
            return channel + " " + method + " " + arguments;
        }
    }

    /** What the app answered to a call from Dart; answered stays false until it does. */
    public static final class Reply implements MethodChannel.Result {
        public boolean answered;
        public String kind;
        public Object value;
        public String errorCode;
        public String errorMessage;

        @Override
        public void success(Object result) {
            answered = true;
            kind = "success";
            value = result;
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            answered = true;
            kind = "error";
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
            value = errorDetails;
        }

        @Override
        public void notImplemented() {
            answered = true;
            kind = "notImplemented";
        }

        @Override
        public String toString() {
            if (!answered) {
                return "no reply";
            }
            return "error".equals(kind) ? "error " + errorCode + ": " + errorMessage : kind + " " + value;
        }
    }

    @Override
    public synchronized void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    @Override
    public void invokeMethod(String channel, String method, Object arguments, MethodChannel.Result result) {
        final boolean known;
        final Object answer;
        synchronized (this) {
            calls.add(new Call(channel, method, arguments));
            known = answers.containsKey(channel + "/" + method);
            answer = answers.get(channel + "/" + method);
        }
        if (result != null) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (known) {
                    result.success(answer);
                } else {
                    result.notImplemented();
                }
            });
        }
    }

    /** Dart's side of a call: the app's handler runs on this thread; unknown channels get notImplemented. */
    public Reply send(String channel, String method, Object arguments) {
        MethodChannel.MethodCallHandler handler;
        synchronized (this) {
            handler = handlers.get(channel);
        }
        Reply reply = new Reply();
        if (handler == null) {
            reply.notImplemented();
        } else {
            handler.onMethodCall(new MethodCall(method, arguments), reply);
        }
        return reply;
    }

    /** How Dart answers the app's calls of this method on this channel from now on. */
    public synchronized void answer(String channel, String method, Object value) {
        answers.put(channel + "/" + method, value);
    }

    public synchronized List<Call> calls() {
        return new ArrayList<>(calls);
    }

    public synchronized Set<String> channels() {
        return new TreeSet<>(handlers.keySet());
    }
}
