package com.sollario.feedapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.sollario.feedapp.activities.FlutterPopupsReaderContainerActivity;
import com.sollario.feedapp.activities.FlutterReaderContainerActivity;
import com.sollario.feedapp.metering.UserMetering;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.activity.reader.PSReaderContainerActivity;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

/**
 * Flutter method-channel handler on "Reader" that opens an edition in the reader containers and
 * sends the reader's events back to Flutter; only "loadedition" is handled.
 */
public class ReaderPluginLauncher implements MethodChannel.MethodCallHandler {
    private static final String CHANNEL_NAME = "Reader";

    private Activity activity;
    private Context context;

    /**
     * Static so sendEvent and UserMetering can reach it; null until registerWith runs.
     */
    public static MethodChannel channel;

    public static void registerWith(PluginRegistry.Registrar registrar) {
        // The reader SDK is set up before the channel gets its handler, so it is ready for the
        // first loadedition.
        ReaderManager.init(registrar.context());
        channel = new MethodChannel(registrar.messenger(), CHANNEL_NAME);
        channel.setMethodCallHandler(new ReaderPluginLauncher(registrar.activity(), registrar.activeContext()));
    }

    /**
     * Sends a reader event to Flutter on the "Reader" channel.
     */
    public static void sendEvent(String name, Object payload) {
        // Needs registerWith to have run first; before that, channel is null and this throws
        // NullPointerException.
        channel.invokeMethod(name, payload);
    }

    private ReaderPluginLauncher(Activity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "loadedition":
                // The call's map describes the edition (editionGuid, name, pageCount, sections with
                // name and startPage, publicationId); "popups", "hasMetering" and "maxPageCount"
                // choose the container and the metering.
                Gson gson = new Gson();
                // Round-trips the argument map through a JSON tree so Gson can fill ReaderEdition
                // from it.
                ReaderEdition edition = gson.fromJson(gson.toJsonTree(call.arguments), ReaderEdition.class);
                Object maxPageCount = call.argument("maxPageCount");
                // Anything but a true Boolean, an absent key included, leaves metering off.
                UserMetering.hasMetering = Boolean.TRUE.equals(call.argument("hasMetering"));
                // A missing or non-numeric value gives 0. A double is truncated, so 5.0 gives 5.
                UserMetering.maxPageCount = (maxPageCount instanceof Number) ? ((Number) maxPageCount).intValue() : 0;
                // Every newly opened edition starts without granted access until checkAccess
                // replies true.
                UserMetering.meteringEnabled = false;

                // Only popups=true picks the popups container; absent or false picks the plain
                // one.
                Intent intent = new Intent(context, Boolean.TRUE.equals(call.argument("popups"))
                        ? FlutterPopupsReaderContainerActivity.class : FlutterReaderContainerActivity.class);
                intent.putExtra(PSReaderContainerActivity.EXTRA_EDITION, edition);
                activity.startActivity(intent);
                // Success is reported once the container is started, not when the edition is
                // closed.
                result.success(true);
                break;

            default:
                result.notImplemented();
                break;
        }
    }
}
