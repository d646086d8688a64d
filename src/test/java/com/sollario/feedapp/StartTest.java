/*
 * Checks app start under Robolectric: MainActivity must register exactly the expected channels on
 * its Dart side and answer calls on them, and the Firebase messaging service must register its
 * background plugins through the application.
 */
package com.sollario.feedapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sollario.feedapp.utils.Foreground;

import io.flutter.plugin.common.DartSide;
import io.flutter.plugins.firebasemessaging.FlutterFirebaseMessagingService;

import java.util.Arrays;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void mainActivityRegistersEveryChannelAndAnswersACall() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DartSide dart = activity.getDartSide();

        // A TreeSet compares only the names, not their order; an extra or missing channel fails
        // the test.
        assertEquals(new TreeSet<>(Arrays.asList("WebChannel", "Reader", "IAP", "ArticleSDK", "PuzzlerSDK",
                "ReaderView", "ViewPager", "Amember", "ComscoreAnalyticsPlugin", "Auth0SDK", "Airship")), dart.channels());
        assertEquals("android", dart.send("IAP", "getAndroidPlatformType", null).value);
        // takeOff on the Airship channel is answered as notImplemented, not with a value.
        assertEquals("notImplemented", dart.send("Airship", "takeOff", null).kind);
        assertTrue(Foreground.isForeground());
    }

    @Test
    public void backgroundMessagingRegistersItsPluginsThroughTheApplication() {
        FlutterFirebaseMessagingService service = Robolectric.setupService(FlutterFirebaseMessagingService.class);

        assertEquals(new TreeSet<>(Arrays.asList("AutoDownload", "TestPlugin")), service.getBackgroundDartSide().channels());
    }
}
