/*
 * Connects the Flutter "ArticleSDK" method channel to a native screen. registerWith creates the
 * channel and installs one handler, bound to the activity and context the registrar has at that
 * moment. A "loadarticle" call stores its argument map in the shared ExtendedDataHolder under
 * "data", starts WebViewFull from that activity and answers true.
 */
package com.sollario.feedapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.HashMap;

public class ArticleSDKLauncher implements MethodChannel.MethodCallHandler {
    private static final String CHANNEL_NAME = "ArticleSDK";

    private Activity activity;
    private Context context;

    private static PluginRegistry.Registrar registrar;

    public static MethodChannel channel;

    public static void registerWith(PluginRegistry.Registrar registrar) {
        ArticleSDKLauncher.registrar = registrar;
        channel = new MethodChannel(registrar.messenger(), CHANNEL_NAME);
        final ArticleSDKLauncher instance = new ArticleSDKLauncher(registrar.activity(), registrar.activeContext());
        channel.setMethodCallHandler(instance);
    }


    private ArticleSDKLauncher(Activity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "loadarticle":
                // The argument map is handed over through the shared holder, not as an Intent
                // extra, and it is stored before the activity is started.
                HashMap<String, String> data = call.arguments();
                Intent intent = new Intent(context, WebViewFull.class);
                ExtendedDataHolder.getInstance().putExtra("data", data);
                activity.startActivity(intent);
                result.success(true);
                Log.i("he","");
                break;

            // Any other method name is ignored and its Result is never answered.
            default:
                break;
        }
    }
}
