/*
 * Tests the puzzle viewer that opens when Dart sends "loadpuzzle" on the "PuzzlerSDK" channel.
 * open() builds the JSON, sends it to MainActivity, takes the intent that activity started and
 * builds WebViewPuzzleActivity from it. The tests then read the page counter, the prev/next
 * arrows, the bar colours and the web views' URLs. They click controls and compare the calls the
 * viewer made back to Dart, recorded as JSON text joined by ";". A PrintManager shadow records
 * print job names so printing can be checked without a print service.
 */
package com.sollario.feedapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.Fragment;

import com.sollario.feedapp.puzzle.WebViewPuzzleActivity;

import io.flutter.plugin.common.DartSide;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
public class PuzzlesTest {

    private MainActivity main;
    private DartSide dart;
    /**
     * Replaced on each open(), so a test can open the viewer more than once.
     */
    private WebViewPuzzleActivity activity;

    @Before
    public void startApp() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = main.getDartSide();
    }

    /** Dart sends loadpuzzle with this many items, showing the given one first; the started intent is launched. */
    private void open(int position, int count) {
        StringBuilder items = new StringBuilder();
        for (int i = 1; i <= count; i++) {
            items.append(i > 1 ? "," : "").append("{\"title\":\"Puzzle").append(i).append("\",\"url\":\"https://puzzles.example/p").append(i).append("\"}");
        }
        // position is zero-based (0 shows "Puzzle 1 of 3"); colours are six hex digits and are
        // shown with full alpha, so "0D47A1" becomes 0xFF0D47A1.
        String json = "{\"position\":" + position + ",\"toolbarIconColor\":\"FFFFFF\",\"toolbarColor\":\"0D47A1\",\"bottombarIconColor\":\"212121\","
                + "\"bottombarColor\":\"EEEEEE\",\"fontName\":\"Lato\",\"paletteName\":\"dark\",\"puzzle\":{\"items\":[" + items + "]}}";
        // The arguments are the raw JSON string, and the call is answered with true.
        assertEquals(true, dart.send("PuzzlerSDK", "loadpuzzle", json).value);
        // getNextStartedActivity removes the intent it returns, so a second open() gets the second
        // intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        activity = Robolectric.buildActivity(WebViewPuzzleActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String count() {
        return ((TextView) activity.findViewById(R.id.tvCount)).getText().toString();
    }

    private String arrows() {
        // Encodes visibility as "<" for previous and ">" for next, so "<>" means both show and ""
        // means neither.
        return (activity.findViewById(R.id.linearPrev).getVisibility() == View.VISIBLE ? "<" : "")
                + (activity.findViewById(R.id.linearNext).getVisibility() == View.VISIBLE ? ">" : "");
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String calls(String method) {
        StringBuilder out = new StringBuilder();
        for (DartSide.Call call : dart.calls()) {
            if (call.channel.equals("PuzzlerSDK") && call.method.equals(method)) {
                // Each argument's text is followed by ";", which is why item() ends with ";".
                out.append(call.arguments).append(";");
            }
        }
        return out.toString();
    }

    private int bookmarkIcon() {
        // Gives the drawable resource the bookmark image was set from, to tell active from
        // inactive.
        return shadowOf(((ImageView) activity.findViewById(R.id.imgBookmark)).getDrawable()).getCreatedFromResId();
    }

    private static String item(int i) {
        return "{\"title\":\"Puzzle" + i + "\",\"url\":\"https://puzzles.example/p" + i + "\"};";
    }

    @Test
    public void loadpuzzleOpensThePagesWithTheirBarsBookmarkAndShare() {
        open(0, 3);

        assertEquals("Puzzle 1 of 3/>", count() + "/" + arrows());
        List<String> urls = new ArrayList<>();
        // Several pages can be loaded at once, so the test checks that the first page's URL is
        // among them.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            urls.add(shadowOf((WebView) fragment.getView()).getLastLoadedUrl());
        }
        // The viewer adds fontName and paletteName from the JSON as query parameters.
        assertTrue(urls.contains("https://puzzles.example/p1?fontName=Lato&paletteName=dark"));
        assertEquals(0xFF0D47A1, ((GradientDrawable) activity.findViewById(com.sollario.parkrapids.R.id.toolbar).getBackground()).getColor().getDefaultColor());
        assertEquals(0xFFEEEEEE, ((GradientDrawable) activity.findViewById(R.id.relativeLayout).getBackground()).getColor().getDefaultColor());
        assertEquals(0xFFFFFFFF, ImageViewCompat.getImageTintList(activity.findViewById(R.id.imgShare)).getDefaultColor());
        assertEquals(0xFF212121, ImageViewCompat.getImageTintList(activity.findViewById(R.id.imgNext)).getDefaultColor());

        click(R.id.linearNext);
        assertEquals("Puzzle 2 of 3/<>", count() + "/" + arrows());
        // isBookmark is asked once per shown page: item 1 on opening, item 2 after moving next.
        assertEquals(item(1) + item(2), calls("isBookmark"));
        click(R.id.imgBookmark);
        assertEquals(R.drawable.bookmarkactive, bookmarkIcon());
        click(R.id.imgBookmark);
        assertEquals(R.drawable.bookmarkinactive, bookmarkIcon());
        click(R.id.imgShare);
        // Bookmark, unbookmark and share each send the shown item, Puzzle2, once.
        assertEquals(item(2) + "/" + item(2) + "/" + item(2), calls("bookmarkPuzzle") + "/" + calls("removeBookmark") + "/" + calls("share"));
        click(R.id.linearPrev);
        assertEquals("Puzzle 1 of 3/>", count() + "/" + arrows());
    }

    @Test
    public void arrowsHideAtTheEnds() {
        open(0, 1);
        // With a single item neither arrow shows.
        assertEquals("Puzzle 1 of 1/", count() + "/" + arrows());

        open(2, 3);
        assertEquals("Puzzle 3 of 3/<", count() + "/" + arrows());
    }

    @Test
    public void aBookmarkedPuzzleShowsActiveAndIsRemoved() {
        // Sets Dart's answer to isBookmark before opening, so the first page shown starts as
        // bookmarked.
        dart.answer("PuzzlerSDK", "isBookmark", true);
        open(1, 3);
        assertEquals(R.drawable.bookmarkactive, bookmarkIcon());

        click(R.id.imgBookmark);
        assertEquals(R.drawable.bookmarkinactive, bookmarkIcon());
        // The click on an active bookmark only removes it; nothing goes to bookmarkPuzzle.
        assertEquals("/" + item(2), calls("bookmarkPuzzle") + "/" + calls("removeBookmark"));
    }

    /** The system print service: keeps the names of the jobs it is given. */
    @Implements(PrintManager.class)
    public static class PrintService {
        final List<String> jobs = new ArrayList<>();

        @Implementation
        protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
            jobs.add(printJobName);
            return null;
        }
    }

    @Test
    @Config(shadows = PrintService.class)
    public void printPrintsTheShownPage() {
        open(0, 3);

        click(R.id.linearNext);
        click(R.id.imgPrint);
        // The job is named after the shown page's title, Puzzle2 after one move next.
        assertEquals("[Puzzle2]", ((PrintService) Shadow.extract(activity.getSystemService(PrintManager.class))).jobs.toString());
    }
}
