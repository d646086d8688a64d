package com.sollario.feedapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import io.flutter.plugin.common.DartSide;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (run with -Dtest=Start): Robolectric creates the Application and MainActivity from the
 * manifest, then this plays Dart for one call (-Dstart.channel, -Dstart.method and -Dstart.args, a
 * JSON file) and prints the reply, each call the app made toward Dart and each activity it started.
 * With no call it prints the registered channels.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        // Building MainActivity also creates the Application from the manifest, so every channel
        // it registers is present.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DartSide dart = activity.getDartSide();
        String channel = System.getProperty("start.channel");
        if (channel == null) {
            System.out.println("Channels: " + dart.channels());
            return;
        }
        String argsFile = System.getProperty("start.args");
        // With no args file, the call is sent with null arguments. The file is read as UTF-8 JSON.
        Object args = argsFile == null ? null : toJava(new JSONTokener(new String(Files.readAllBytes(Paths.get(argsFile)), "UTF-8")).nextValue());
        DartSide.Reply reply = dart.send(channel, System.getProperty("start.method"), args);
        // Runs work the call posted to the main looper before the reply and the calls are printed.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Reply: " + reply);
        for (DartSide.Call call : dart.calls()) {
            System.out.println("Call toward Dart: " + call);
        }
        Intent started;
        // Each call removes one intent from the queue, so the loop prints every started activity
        // once.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            System.out.println("Started activity: " + started.getComponent().getClassName());
        }
    }

    /** JSON as the plain Java values Flutter's codec hands over: Map, List, String, numbers, Boolean, null. */
    static Object toJava(Object json) throws Exception {
        // Recurses into nested objects and arrays. Numbers keep whatever Integer, Long or Double
        // type the tokener produced.
        if (json instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toJava(((JSONObject) json).get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                list.add(toJava(((JSONArray) json).get(i)));
            }
            return list;
        }
        // JSONObject.NULL becomes a real null, as the codec would hand it over.
        return json == JSONObject.NULL ? null : json;
    }
}
