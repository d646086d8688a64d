package com.sollario.feedapp;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;
import com.sollario.feedapp.model.PuzzleModel;
import com.sollario.feedapp.puzzle.WebViewPuzzleActivity;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

/**
 * Flutter method-channel handler on "PuzzlerSDK" that opens WebViewPuzzleActivity; only
 * "loadpuzzle" is handled. The puzzle screen calls Flutter back on the same channel.
 */
public class PuzzlerSDKLauncher implements MethodChannel.MethodCallHandler {
    private static final String CHANNEL_NAME = "PuzzlerSDK";

    private final Activity activity;

    /**
     * Public and static so the puzzle screen can call Flutter back. It is null until registerWith
     * runs, and replaced by each registration.
     */
    public static MethodChannel channel;

    public static void registerWith(PluginRegistry.Registrar registrar) {
        channel = new MethodChannel(registrar.messenger(), CHANNEL_NAME);
        // The activity is taken once, at registration; every puzzle screen is started from it.
        channel.setMethodCallHandler(new PuzzlerSDKLauncher(registrar.activity()));
    }

    private PuzzlerSDKLauncher(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if ("loadpuzzle".equals(call.method)) {
            // The argument is the puzzle data as a JSON string.
            PuzzleModel puzzleModel = new Gson().fromJson((String) call.arguments(), PuzzleModel.class);
            Intent intent = new Intent(activity, WebViewPuzzleActivity.class);
            // PuzzleModel, with the Puzzle and Items it holds, is Serializable, so the whole model
            // travels in the Intent.
            intent.putExtra("data", puzzleModel);
            activity.startActivity(intent);
            // Answers once the screen is started, not when the puzzle closes.
            result.success(true);
        } else {
            result.notImplemented();
        }
    }
}
