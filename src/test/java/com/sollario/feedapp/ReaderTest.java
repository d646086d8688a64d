/*
 * Drives the reader flow through the app's Dart side as a test would play Dart. Each test starts
 * MainActivity, sends the Reader channel's loadedition, builds whichever container activity that
 * call started, and checks the calls the app then makes back on the Reader channel. Pages are
 * turned through the container's ViewPager or through handleAction, and the main looper is idled
 * so posted work and channel replies run before the asserts. Metering lives in static state in
 * UserMetering and MeteringSingleton, which setUp resets; dart.answer sets the reply the app gets
 * to its checkAccess call.
 */
package com.sollario.feedapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.sollario.feedapp.activities.FlutterPopupsReaderContainerActivity;
import com.sollario.feedapp.activities.FlutterReaderContainerActivity;
import com.sollario.feedapp.metering.MeteringSingleton;
import com.sollario.feedapp.metering.UserMetering;
import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.action.Action.ActionName;
import com.sollario.reader_sdk.component.action.Action.ActionParam;

import io.flutter.plugin.common.DartSide;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest {
    private DartSide dart;
    private MainActivity main;

    @Before
    public void setUp() {
        // These fields and the metering map are static and outlive a test, so without this reset a
        // page limit or grant from one test would carry into the next.
        UserMetering.hasMetering = false;
        UserMetering.meteringEnabled = false;
        UserMetering.maxPageCount = 0;
        MeteringSingleton.getInstance().getMeteringHashMap().clear();
        // setup() runs create, start and resume, so the channels are registered before anything is
        // sent.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = main.getDartSide();
    }

    /** An 8-page edition: Front from page 1, Sport from 4, Puzzles from 7. */
    private static Map<String, Object> edition() {
        // Eight pages with sections starting at 1, 4 and 7 put pages 1–3 in Front, 4–6 in Sport
        // and 7–8 in Puzzles, which every expected section below follows.
        Map<String, Object> args = new HashMap<>();
        args.put("editionGuid", "g-1");
        args.put("name", "June 3");
        args.put("pageCount", 8);
        args.put("publicationId", "pub-9");
        args.put("sections", Arrays.asList(section("Front", 1), section("Sport", 4), section("Puzzles", 7)));
        return args;
    }

    private static Map<String, Object> section(String name, int startPage) {
        Map<String, Object> section = new HashMap<>();
        section.put("name", name);
        section.put("startPage", startPage);
        return section;
    }

    /** Dart sends loadedition; the container the launcher started is then launched. */
    private <T extends Activity> ActivityController<T> open(Class<T> container, Map<String, Object> args) {
        // The reply text must be exactly "success true". The Intent the main activity started is
        // read back, checked to name the expected class, and used to build the container, so by
        // the time open returns editionLoaded has been sent.
        assertEquals("success true", dart.send("Reader", "loadedition", args).toString());
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(container.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(container, intent).setup();
    }

    private List<Object> sent(String method) {
        List<Object> args = new ArrayList<>();
        // Calls are kept in the order the app made them, and only raw arguments from Reader calls
        // with this method are returned; these can be null, as closeReader is in the popups test.
        for (DartSide.Call call : dart.calls()) {
            if (call.channel.equals("Reader") && call.method.equals(method)) {
                args.add(call.arguments);
            }
        }
        return args;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> last(String method) {
        List<Object> args = sent(method);
        // With no matching call, get(-1) throws, so last also fails the test when the event was
        // never sent.
        return (Map<String, Object>) args.get(args.size() - 1);
    }

    private static void turnTo(Activity reader, int index) {
        ((ViewPager) ((ViewGroup) reader.findViewById(android.R.id.content)).getChildAt(0)).setCurrentItem(index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Action action(ActionName name, Object... params) {
        HashMap<ActionParam, Object> map = new HashMap<>();
        // Parameters alternate key and value, so (PAGE_NUM, 5) becomes {PAGE_NUM=5}; an odd count
        // throws on the missing value.
        for (int i = 0; i < params.length; i += 2) {
            map.put((ActionParam) params[i], params[i + 1]);
        }
        return new Action(name, map);
    }

    @Test
    public void loadeditionOpensTheReaderWhichReportsItsPagesAndClose() {
        // Without hasMetering the reader runs unmetered, which is why no checkAccess is expected
        // below.
        ActivityController<FlutterReaderContainerActivity> controller = open(FlutterReaderContainerActivity.class, edition());

        Map<String, Object> loaded = last("editionLoaded");
        assertEquals("June 3", loaded.get("editionName"));
        assertEquals("June 3", loaded.get("editionDate"));
        assertEquals("1", loaded.get("pageNumber"));
        assertEquals("8", loaded.get("totalPageCount"));
        assertEquals("Front", loaded.get("pageSection"));

        // Pager index 2 is reported as page 4, the first Sport page, and index 4 lands in Puzzles,
        // because after page 1 the indices show two pages each, as the popups test's [2, 3] for
        // index 1 confirms.
        turnTo(controller.get(), 2);
        assertEquals("4", last("pageChanged").get("pageNumber"));
        assertEquals("Sport", last("pageChanged").get("pageSection"));
        turnTo(controller.get(), 4);
        assertEquals("Puzzles", last("pageChanged").get("pageSection"));
        assertTrue(sent("checkAccess").isEmpty());

        controller.destroy();
        Map<String, Object> closed = last("closeReader");
        assertEquals(false, closed.get("isMetering"));
        assertEquals("g-1", closed.get("editionguid"));
    }

    @Test
    public void readerActionsSendTheirEventsAndThePuzzleBrowserOpensTheWebViewScreen() {
        FlutterReaderContainerActivity reader = open(FlutterReaderContainerActivity.class, edition()).get();
        // Each row gives the action, the Reader method expected, and the expected navigationName
        // and bookmarkState, null where the event has none; adding and removing a bookmark both
        // send save.
        Object[][] cases = {
                {ActionName.OPEN_NEXT_PAGE, "nextPageClicked", null, null},
                {ActionName.OPEN_PREVIOUS_PAGE, "previousPageClicked", null, null},
                {ActionName.SECTION_SELECTED, "sectionClicked", null, null},
                {ActionName.SHARE_PAGE, "share", "share", null},
                {ActionName.PRINT_PAGE, "print", "print", null},
                {ActionName.ADD_BOOKMARK, "save", "save", "true"},
                {ActionName.REMOVE_BOOKMARK, "save", "save", "false"}};
        for (Object[] c : cases) {
            // Page 5 lies in Sport (pages 4–6), so every event must carry that section.
            reader.handleAction(action((ActionName) c[0], ActionParam.PAGE_NUM, 5));
            Map<String, Object> event = last((String) c[1]);
            assertEquals(c[1].toString(), "5", event.get("pageNumber"));
            assertEquals(c[1].toString(), "Sport", event.get("pageSection"));
            assertEquals(c[1].toString(), c[2], event.get("navigationName"));
            assertEquals(c[1].toString(), c[3], event.get("bookmarkState"));
        }

        // 8 and 0 are View.GONE and View.VISIBLE: hiding the page browser sends nothing, and
        // showing it sends pageBrowserOpen with an empty map.
        reader.handleAction(action(ActionName.PAGEBROWSER_VISBILITY_CHANGED, ActionParam.VISIBILITY, 8));
        assertTrue(sent("pageBrowserOpen").isEmpty());
        reader.handleAction(action(ActionName.PAGEBROWSER_VISBILITY_CHANGED, ActionParam.VISIBILITY, 0));
        assertEquals(new HashMap<>(), last("pageBrowserOpen"));

        // Only the puzzleWebBrowser view name starts an activity; gallery queues no Intent.
        reader.handleAction(action(ActionName.OPEN_CUSTOM_VIEW, ActionParam.CUSTOM_VIEW, "gallery",
                ActionParam.URI, "https://puzzles.example/1"));
        assertNull(shadowOf(reader).getNextStartedActivity());
        reader.handleAction(action(ActionName.OPEN_CUSTOM_VIEW, ActionParam.CUSTOM_VIEW, "puzzleWebBrowser",
                ActionParam.URI, "https://puzzles.example/1"));
        Intent web = shadowOf(reader).getNextStartedActivity();
        assertEquals(webview.class.getName(), web.getComponent().getClassName());
        assertEquals("https://puzzles.example/1", web.getStringExtra("url"));
        assertTrue(web.getBooleanExtra("customNavBar", false));
        assertTrue(web.getBooleanExtra("webBrowser", false));
    }

    @Test
    public void everyPageFindsItsSectionUpToTheLastPage() {
        FlutterReaderContainerActivity reader = open(FlutterReaderContainerActivity.class, edition()).get();
        // Pages 3/4 and 6/7 check the section boundaries, and page 8, past the last section start,
        // must still be Puzzles.
        String[] sections = {"Front", "Front", "Front", "Sport", "Sport", "Sport", "Puzzles", "Puzzles"};
        for (int page = 1; page <= 8; page++) {
            reader.handleAction(action(ActionName.PAGE_CHANGED, ActionParam.PAGE_NUM, page));
            assertEquals("page " + page, sections[page - 1], last("pageChanged").get("pageSection"));
        }
    }

    @Test
    public void aPagePastMaxPageCountClosesTheReader() {
        Map<String, Object> args = edition();
        args.put("maxPageCount", 3);
        args.put("hasMetering", true);
        FlutterReaderContainerActivity reader = open(FlutterReaderContainerActivity.class, args).get();
        assertEquals(3, UserMetering.maxPageCount);

        // Index 1 shows pages 2–3, within the limit of 3; index 2 brings page 4, which finishes
        // the reader.
        turnTo(reader, 1);
        assertFalse(reader.isFinishing());
        turnTo(reader, 2);
        assertTrue(reader.isFinishing());
        // The page limit takes the place of the access check.
        assertTrue(sent("checkAccess").isEmpty());
    }

    @Test
    public void aGrantForOneEditionDoesNotLiftTheNextEditionsPageLimit() {
        Map<String, Object> args = edition();
        args.put("hasMetering", true);
        // The true answer to the first edition's check sets the static meteringEnabled flag, and
        // it stays set after that reader is destroyed.
        dart.answer("Reader", "checkAccess", true);
        open(FlutterReaderContainerActivity.class, args).destroy();
        assertTrue(UserMetering.meteringEnabled);

        args.put("editionGuid", "g-2");
        args.put("maxPageCount", 3);
        // A new guid with a limit of 3 still finishes at page 4, so the earlier grant does not
        // lift this edition's limit.
        FlutterReaderContainerActivity reader = open(FlutterReaderContainerActivity.class, args).get();
        turnTo(reader, 2);
        assertTrue(reader.isFinishing());
    }

    @Test
    public void accessAnsweredTrueKeepsThePayloadForCloseReaderAndFalseClosesTheReader() {
        Map<String, Object> args = edition();
        args.put("hasMetering", true);
        dart.answer("Reader", "checkAccess", true);
        ActivityController<FlutterReaderContainerActivity> controller = open(FlutterReaderContainerActivity.class, args);
        // The checkAccess reply comes back through the main looper, so the grant only shows in
        // UserMetering after idling.
        shadowOf(Looper.getMainLooper()).idle();

        Map<String, Object> asked = last("checkAccess");
        assertEquals("g-1", asked.get("editionguid"));
        assertEquals(Arrays.asList(1), asked.get("pagesViewed"));
        assertTrue(UserMetering.meteringEnabled);
        assertTrue(UserMetering.getMeteringBoolean());
        // Once access is granted, turning to the next spread asks nothing more, leaving a single
        // checkAccess call.
        turnTo(controller.get(), 1);
        assertEquals(1, sent("checkAccess").size());

        controller.destroy();
        Map<String, Object> closed = last("closeReader");
        assertEquals(Arrays.asList(1), closed.get("pagesViewed"));
        assertEquals("false", closed.get("meteringBool"));
        assertEquals("g-1", closed.get("editionguid"));

        // A false answer finishes the newly opened reader once idling delivers the reply.
        dart.answer("Reader", "checkAccess", false);
        FlutterReaderContainerActivity denied = open(FlutterReaderContainerActivity.class, args).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(denied.isFinishing());
    }

    @Test
    public void popupsContainerAsksAccessForEachSpreadAndClosesWithOrWithoutMetering() {
        Map<String, Object> args = edition();
        args.put("popups", true);
        args.put("hasMetering", true);
        ActivityController<FlutterPopupsReaderContainerActivity> controller =
                open(FlutterPopupsReaderContainerActivity.class, args);
        turnTo(controller.get(), 1);

        // The popups container's pageChanged calls carry only true, once on open and once for the
        // turn.
        assertEquals(Arrays.asList(true, true), sent("pageChanged"));
        // Access is asked per spread: page 1 on open, then pages 2 and 3 together for index 1.
        assertEquals(Arrays.asList(1), ((Map<?, ?>) sent("checkAccess").get(0)).get("pagesViewed"));
        Map<String, Object> spread = last("checkAccess");
        assertEquals(Arrays.asList(2, 3), spread.get("pagesViewed"));
        assertEquals("g-1", spread.get("editionguid"));
        controller.destroy();
        // With no checkAccess answer set, a single closeReader is sent, with null arguments.
        assertEquals(Arrays.asList((Object) null), sent("closeReader"));

        dart.answer("Reader", "checkAccess", true);
        // After a true answer, closing sends the metering payload instead, with the pages from the
        // first check.
        open(FlutterPopupsReaderContainerActivity.class, args).destroy();
        Map<String, Object> closed = last("closeReader");
        assertEquals(Arrays.asList(1), closed.get("pagesViewed"));
        assertEquals("false", closed.get("meteringBool"));
    }
}
