/*
 * Robolectric tests drive the article reader the way the Flutter side does: a test sends
 * loadarticle over the ArticleSDK channel through DartSide, launches the activity the app then
 * started, and checks the views, the HTML each page's WebView was given and the calls the app sent
 * back on the WebChannel and ArticleSDK channels. The shared fixture is three articles with fonts,
 * metering counts, login state, token and toolbar colours. Helpers run the main looper forward so
 * posted work finishes before anything is asserted. Other tests cover link routing, the in-app web
 * view, the gallery, the platform-view pager and Utils.
 */
package com.sollario.feedapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.sollario.feedapp.gallery.GalleryActivity;
import com.sollario.feedapp.pageBrowser.PageBrowserFragment;
import com.sollario.feedapp.utils.Utils;

import io.flutter.plugin.common.DartSide;
import io.flutter.plugin.platform.PlatformView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ArticlesTest {
    /**
     * Five style fonts with the closing brace left off, so a test can append optional styles
     * before closing it.
     */
    private static final String FONTS = "{'headline':{'name':'Georgia'},'body':{'name':'Open-Sans'},'author':{'name':'Lato'},"
            + "'subheadline':{'name':'Roboto'},'imagecaption':{'name':'Merriweather'}";
    /**
     * Article template holding every placeholder the adapter fills: the font CSS, StyleFontNName
     * font slots, the text multiplier and the metering class; the article's number is appended
     * after the h1.
     */
    private static final String PAGE = "<style>{{{Fonts}}} h1{font-family:StyleFont1Name} p{font-family:StyleFont2Name}"
            + " .c{font-family:StyleFont11Name} .t{font-family:StyleFont13Name}</style>"
            + "<body style='zoom:{{{fontMultiplier}}}' class='{{{User.MeteringExceded}}}'><h1>Article ";
    /**
     * Three gallery images: the first has a caption and a size, the second an empty caption; each
     * %s takes an image URI.
     */
    private static final String IMAGES = "[{'image':'%s','imageCaption':'First','properties':{'width':400,'height':300}},"
            + "{'image':'%s','imageCaption':''},{'image':'%s','imageCaption':'Third'}]";

    private Application app;
    private MainActivity main;
    /**
     * Taken from the activity after setup; records the calls the app makes and sends calls into
     * it.
     */
    private DartSide dart;

    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = main.getDartSide();
    }

    private static String json(String s) {
        // Lets JSON be written with single quotes inside Java strings, which works only while no
        // value contains an apostrophe.
        return s.replace('\'', '"');
    }

    private static void idle() {
        // Runs main-looper tasks due within one second of Robolectric's clock, such as posted page
        // changes and panel animations.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private String images() {
        // An android.resource URI of a drawable bundled with the app, so the images point into the
        // app's own resources.
        String url = "android.resource://com.sollario.feedapp/" + R.drawable.share;
        return json(String.format(IMAGES, url, url, url));
    }

    /** Three articles (free, metered, metered), nine views of ten counted, on article 2. */
    private HashMap<String, String> articles() {
        HashMap<String, String> data = new HashMap<>();
        // Each article's HTML is the template plus its number; the second one ends in an h1
        // reading Article 2.
        data.put("articles", new JSONArray().put(PAGE + "1").put(PAGE + "2").put(PAGE + "3").toString());
        data.put("articlesData", json("[{'headline':'One','images':" + images() + "},{'headline':'Two','images':[]},{'headline':'Three','images':[]}]"));
        data.put("fonts", json(FONTS + "}"));
        data.put("textsizemultiplier", "1.5");
        data.put("articleAccessLevels", json("['free','metered','metered']"));
        // With nine of ten views used, one more metered view reaches the limit, and reaching it
        // already counts as exceeded.
        data.put("startMeteringCount", "9");
        data.put("maxMeteringPages", "10");
        data.put("loginState", "loggedout");
        data.put("userToken", "tok4");
        // 0-based, so 1 opens the second article first.
        data.put("index", "1");
        data.put("toolbarColor", "FF0000");
        data.put("toolbarIconColor", "00FF00");
        return data;
    }

    private WebViewFull open(HashMap<String, String> data) {
        // loadarticle must answer success with true before the reader screen is launched.
        assertEquals("success true", dart.send("ArticleSDK", "loadarticle", data).toString());
        return launch(WebViewFull.class);
    }

    /** The screen the app started last, as Android would open it. */
    private <T extends Activity> T launch(Class<T> type) {
        // Builds the activity from the very Intent the app fired, so its extras reach onCreate,
        // then runs it through create, start and resume.
        T screen = Robolectric.buildActivity(type, started(type)).setup().get();
        idle();
        return screen;
    }

    private Intent started(Class<?> type) {
        // Takes the oldest Intent not yet read, so tests that follow several links read them in
        // order; it throws when nothing was started.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private List<String> calls(String channel) {
        List<String> out = new ArrayList<>();
        // Each call appears as method and arguments, in the order made; a map argument prints as
        // pageIndex {index=2}.
        for (DartSide.Call call : dart.calls()) {
            if (call.channel.equals(channel)) {
                out.add(call.method + " " + call.arguments);
            }
        }
        return out;
    }

    private static WebView page(ViewPager pager, int position) {
        // The adapter's container list holds each article's WebView by position.
        return ((MyPagerAdapter) pager.getAdapter()).getContainers().get(position);
    }

    private static String html(ViewPager pager, int position) {
        // Robolectric keeps the last loadDataWithBaseURL call, so this is the HTML after the
        // adapter filled the template.
        return shadowOf(page(pager, position)).getLastLoadDataWithBaseURL().data;
    }

    private static int resId(ImageView view) {
        // Robolectric records which resource a drawable was made from, which tells the bookmark
        // icons apart.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static void tap(WebView page, String url) {
        // Calls the page's link hook directly, as a user's tap on a main-frame GET link would.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        });
    }

    private String nextUrl() {
        // Every link tested here must open the webview activity with the target in its url extra.
        return started(webview.class).getStringExtra("url");
    }

    private static int pixel(Drawable drawable) {
        // Draws the drawable into a 48x48 bitmap and samples the centre pixel, with the alpha byte
        // masked off so it compares with a six-digit RGB value.
        Bitmap bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 48, 48);
        drawable.draw(new Canvas(bitmap));
        return bitmap.getPixel(24, 24) & 0xFFFFFF;
    }

    @Test
    public void loadarticleOpensWebViewFullOnItsIndex() {
        // Set before opening, because the screen asks about the starting article while it opens.
        dart.answer("ArticleSDK", "isBookmarked", true);
        WebViewFull screen = open(articles());

        ViewPager pager = screen.findViewById(R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // The question carries the article index, here 1.
        assertTrue(calls("ArticleSDK").contains("isBookmarked 1"));
        assertEquals(R.drawable.bookmarkactive, resId(screen.findViewById(R.id.bookmark)));
    }

    @Test
    public void pagesAreFilledAndTheFirstMeteredViewIsCounted() {
        ViewPager pager = open(articles()).findViewById(R.id.viewpager);

        // Opening on metered article 2 counts a tenth view: article 1 (free) stays at ten, article 2 is over
        String free = html(pager, 0), metered = html(pager, 1);
        // Article 1 is free, so its class placeholder is left empty, and the 1.5 multiplier fills
        // the zoom.
        assertTrue(free, free.contains("class=''>") && free.contains("zoom:1.5"));
        assertTrue(metered.contains("class='exceded'><h1>Article 2"));
        // Relative font URLs resolve against this base, so font/georgiaregular.ttf is loaded from
        // the app's font resources.
        assertEquals("file:///android_res/", shadowOf(page(pager, 0)).getLastLoadDataWithBaseURL().baseUrl);
        // The headline font Georgia becomes georgiaregular and the body font Open-Sans becomes
        // opensans in the CSS.
        assertTrue(free.contains("@font-face {font-family: 'georgiaregular';src: url('font/georgiaregular.ttf')}"));
        assertTrue(free.contains("h1{font-family:georgiaregular} p{font-family:opensans}"));
        // One increment, for the metered article shown on opening; filling the neighbouring pages
        // adds none.
        assertEquals(List.of("incrementMetering true"), calls("WebChannel"));
    }

    @Test
    public void optionalCategoryAndTimestampFontsFallBackToTheBodyFont() throws Exception {
        MyPagerAdapter adapter = new MyPagerAdapter();
        adapter.setFontsData(new JSONObject(json(FONTS + "}")));
        // With no category or timestamp style in the data, slots 11 and 14 fall back to the body
        // font.
        assertEquals("opensans opensans", adapter.setFonts("StyleFont11Name StyleFont14Name"));
        adapter.setFontsData(new JSONObject(json(FONTS + ",'category':{'name':'Oswald'},'timestamp':{'name':'Georgia'}}")));
        // Text up to the bar expands into font-face CSS; slots 12 and 13 then take the category
        // and timestamp fonts.
        String css = adapter.setFonts("{{{Fonts}}}|StyleFont12Name StyleFont13Name");
        assertTrue(css.endsWith("|oswald georgiaregular"));
        assertTrue(css.contains("'oswald';src: url('font/oswald.ttf')"));
    }

    @Test
    public void meteringIsExceededOnlyLoggedOutOnAMeteredArticlePastTheLimit() throws Exception {
        MyPagerAdapter adapter = new MyPagerAdapter();
        adapter.setArticleAccessLevels(new JSONArray(json("['free','metered']")));
        adapter.setMaxMeteringPages(10);
        adapter.setStartMeteringCount(10);
        adapter.setLoginState("loggedout");
        // The free article is never over the limit, whatever the count.
        assertFalse(adapter.meteringExceded(0));
        // A count equal to the limit on a metered article while logged out is exceeded.
        assertTrue(adapter.meteringExceded(1));
        // For an article within its limit, the metering placeholder is replaced by nothing.
        assertEquals("a", adapter.checkMeteringString(0, "a{{{User.MeteringExceded}}}"));
        adapter.setStartMeteringCount(9);
        // Nine of ten is still within the limit.
        assertFalse(adapter.meteringExceded(1));
        adapter.setStartMeteringCount(50);
        adapter.setLoginState("loggedin");
        // Logged in, even fifty of ten is not exceeded.
        assertFalse(adapter.meteringExceded(1));
    }

    @Test
    public void pagingReportsIndexMeteringLogAndBookmark() {
        WebViewFull screen = open(articles());
        ViewPager pager = screen.findViewById(R.id.viewpager);
        // Changed after opening, so only the check made after the swipe sees false.
        dart.answer("ArticleSDK", "isBookmarked", false);

        // A smooth move from article 2 to 3: viewing metered article 3 adds the second increment,
        // then the new index is reported.
        pager.setCurrentItem(2, true);
        idle();
        assertEquals(List.of("incrementMetering true", "incrementMetering true", "pageIndex {index=2}"), calls("WebChannel"));
        List<String> article = calls("ArticleSDK");
        // containsAll, because opening the screen sent ArticleSDK calls of its own.
        assertTrue(article.toString(), article.containsAll(List.of("articleSwiped 2", "logEvent 2", "isBookmarked 2")));
        assertEquals(R.drawable.bookmarkinactive, resId(screen.findViewById(R.id.bookmark)));
        // An article list has no page control
        assertEquals(View.GONE, screen.findViewById(R.id.page_control).getVisibility());
        // No bottom margin is kept for the hidden control.
        assertEquals(0, ((ViewGroup.MarginLayoutParams) pager.getLayoutParams()).bottomMargin);
    }

    /**
     * Native graphics make drawing into a bitmap give real pixels for the tint checks at the end.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void toolsBookmarkShareTextSizeAndTints() {
        WebViewFull screen = open(articles());
        ImageView bookmark = screen.findViewById(R.id.bookmark);
        // Each click flips the icon and sends saveArticle or removeArticle for the current
        // article.
        bookmark.performClick();
        assertEquals(R.drawable.bookmarkactive, resId(bookmark));
        bookmark.performClick();
        assertEquals(R.drawable.bookmarkinactive, resId(bookmark));
        // Without an icon colour the bookmark still saves
        HashMap<String, String> untinted = articles();
        untinted.remove("toolbarIconColor");
        open(untinted).findViewById(R.id.bookmark).performClick();
        // Twice: once from the first screen's first click and once from the untinted screen.
        assertEquals(2, Collections.frequency(calls("ArticleSDK"), "saveArticle 1"));
        screen.findViewById(R.id.share).performClick();
        assertTrue(calls("ArticleSDK").containsAll(List.of("saveArticle 1", "removeArticle 1", "shareArticle 1")));

        View panel = screen.findViewById(R.id.view_textsize);
        // Opening the panel grows it to 250 dp in pixels, so 500 at density 2.
        screen.findViewById(R.id.textsize).performClick();
        idle();
        assertEquals(Math.round(250 * screen.getResources().getDisplayMetrics().density), panel.getLayoutParams().height);
        SeekBar seekBar = screen.findViewById(R.id.seekBar);
        // Progress 5 pairs with the 1.5 multiplier given, and progress 2 below with 0.75.
        assertEquals(5, seekBar.getProgress());
        seekBar.setProgress(2);
        ViewPager pager = screen.findViewById(R.id.viewpager);
        // Every article's WebView gets the new size through JavaScript, not through a reload.
        for (int i = 0; i < 3; i++) {
            assertEquals("multiplyFontSize(0.75)", shadowOf(page(pager, i)).getLastEvaluatedJavascript());
        }
        assertTrue(calls("ArticleSDK").contains("updateFontSize 2"));
        // Save shrinks the panel back to zero height.
        screen.findViewById(R.id.btnsave).performClick();
        idle();
        assertEquals(0, panel.getLayoutParams().height);

        // The toolbar background and the back icon take the toolbarColor and toolbarIconColor
        // values.
        assertEquals(0xFF0000, pixel(screen.findViewById(R.id.toolbar2).getBackground()));
        assertEquals(0x00FF00, pixel(((ImageView) screen.findViewById(R.id.back)).getDrawable()));
    }

    @Test
    public void magazineEditionPagesAndPageBrowser() {
        HashMap<String, String> data = articles();
        // A magazine edition pages through the three magazineEditionPages entries instead of the
        // articles list and shows the page control.
        data.put("contentType", "magazineEdition");
        data.put("index", "0");
        data.put("magazineEditionPages", json("[{'section':'Cover','level':'page','screenshotUrl':'cover.png'},"
                + "{'section':'News','level':'article','article':{'headline':'Two','images':" + images() + "}},"
                + "{'section':'News','level':'article','article':{'headline':'Three','images':" + images() + "}}]"));
        WebViewFull screen = open(data);
        View control = screen.findViewById(R.id.page_control);
        TextView label = control.findViewById(R.id.bottombar_text);
        assertEquals(View.VISIBLE, control.getVisibility());
        assertEquals("Page 1 of 3", label.getText().toString());
        // The first page has no previous button.
        assertEquals(View.INVISIBLE, control.findViewById(R.id.previous_button).getVisibility());

        control.findViewById(R.id.next_button).performClick();
        idle();
        assertEquals("Page 2 of 3", label.getText().toString());
        assertEquals(View.VISIBLE, control.findViewById(R.id.previous_button).getVisibility());

        // Tapping the page label opens the page browser fragment.
        label.performClick();
        idle();
        LinearLayout sections = browser(screen, "PAGEBROWSER").findViewById(R.id.page_browser_sections);
        // Entries are grouped by section, so three pages give two sections, Cover and News.
        assertEquals(2, sections.getChildCount());
        LinearLayout news = sections.getChildAt(1).findViewById(R.id.section_items);
        assertEquals("News", ((TextView) sections.getChildAt(1).findViewById(R.id.section_name)).getText().toString());
        // The second News item is labelled Article_1 and titled with its headline.
        assertEquals("Article_1", ((TextView) news.getChildAt(1).findViewById(R.id.item_label)).getText().toString());
        assertEquals("Three", ((TextView) news.getChildAt(1).findViewById(R.id.item_title)).getText().toString());
        news.getChildAt(1).performClick();
        idle();
        // Choosing an item closes the browser and jumps to that page; as the last page, it hides
        // the next button.
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("PAGEBROWSER"));
        assertEquals("Page 3 of 3", label.getText().toString());
        assertEquals(View.INVISIBLE, control.findViewById(R.id.next_button).getVisibility());
    }

    private static View browser(FragmentActivity screen, String tag) {
        PageBrowserFragment browser = (PageBrowserFragment) screen.getSupportFragmentManager().findFragmentByTag(tag);
        // Fails the test when no fragment has the tag.
        assertNotNull(browser);
        return browser.getView();
    }

    @Test
    public void linksOpenLoginOrTheWebViewScreenWithTheTokenRule() {
        WebViewFull screen = open(articles());
        WebView page = page((ViewPager) screen.findViewById(R.id.viewpager), 0);

        // An https link to the portal host gets the user's token appended as a query parameter.
        tap(page, "https://my.portal.example/story");
        assertEquals("https://my.portal.example/story?token=tok4", nextUrl());
        // The same host over plain http gets no token.
        tap(page, "http://my.portal.example/story");
        assertEquals("http://my.portal.example/story", nextUrl());
        // Another host gets no token.
        tap(page, "https://other.example/story");
        assertEquals("https://other.example/story", nextUrl());

        // The login link asks for login over ArticleSDK and closes the reader.
        tap(page, "app://login");
        assertTrue(calls("ArticleSDK").contains("showLogin true"));
        assertTrue(screen.isFinishing());
    }

    /** The screen that a link in article 1 or 2 opens. */
    private <T extends Activity> T follow(int article, String url, Class<T> type) {
        // Each call opens a fresh reader, so the pushed Intents stay in order.
        tap(page((ViewPager) open(articles()).findViewById(R.id.viewpager), article), url);
        return launch(type);
    }

    @Test
    public void webViewScreenLoadsTheLinkAndBackWalksItsHistory() {
        webview screen = follow(0, "http://127.0.0.1/a", webview.class);
        WebView web = screen.findViewById(R.id.webview2);
        assertEquals("http://127.0.0.1/a", shadowOf(web).getLastLoadedUrl());
        // Opened from a link with a network, the page is loaded without the cache.
        assertEquals(WebSettings.LOAD_NO_CACHE, web.getSettings().getCacheMode());
        assertEquals(WebSettings.LayoutAlgorithm.SINGLE_COLUMN, web.getSettings().getLayoutAlgorithm());
        // The close button is hidden outside browser mode.
        assertEquals(View.GONE, screen.findViewById(R.id.close_btn).getVisibility());
        // The page the web view shows, then a link followed from it
        shadowOf(web).pushEntryToHistory("http://127.0.0.1/a");
        shadowOf(web).pushEntryToHistory("http://127.0.0.1/b");
        View back = screen.findViewById(R.id.toolbar_backBtn);
        // Back steps back while the history has an earlier page.
        back.performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(screen.isFinishing());
        // With no earlier page left, back closes the screen.
        back.performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void browserModeHasCloseAndPagingAndCachesByNetwork() {
        // As the reader opens it for a web link of a puzzle
        Intent intent = new Intent(app, webview.class).putExtra("url", "http://127.0.0.1/a").putExtra("customNavBar", true)
                .putExtra("webBrowser", true);
        webview screen = Robolectric.buildActivity(webview.class, intent).setup().get();
        WebView web = screen.findViewById(R.id.webview2);
        // Browser mode with a network uses the default cache mode.
        assertEquals(WebSettings.LOAD_DEFAULT, web.getSettings().getCacheMode());
        // Browser mode hides the back button and offers previous, next and close instead.
        assertEquals(View.GONE, screen.findViewById(R.id.toolbar_backBtn).getVisibility());
        shadowOf(web).pushEntryToHistory("http://127.0.0.1/a");
        shadowOf(web).pushEntryToHistory("http://127.0.0.1/b");
        screen.findViewById(R.id.toolbar_prevpage).performClick();
        screen.findViewById(R.id.toolbar_nextpage).performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertEquals(1, shadowOf(web).getGoForwardInvocations());
        screen.findViewById(R.id.close_btn).performClick();
        assertTrue(screen.isFinishing());

        // With no active network, a newly built screen prefers cached pages over the network.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        screen = Robolectric.buildActivity(webview.class, intent).setup().get();
        assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, ((WebView) screen.findViewById(R.id.webview2)).getSettings().getCacheMode());
    }

    @Test
    public void sslErrorCancelsTheLoadAndWarns() {
        webview screen = follow(0, "https://127.0.0.1/a", webview.class);
        WebView web = screen.findViewById(R.id.webview2);
        boolean[] cancelled = {false};
        // Records the cancel so the test can see the load was refused.
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        };
        // An untrusted certificate must cancel the load rather than proceed.
        shadowOf(web).getWebViewClient().onReceivedSslError(web, handler, new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, "https://127.0.0.1/a"));
        assertTrue(cancelled[0]);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.Warning), shadowOf(dialog).getTitle().toString());
        // The negative button of the warning closes the web view screen.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void galleryShowsImagesWithCaptionsAndJumps() {
        // Article 1's gallery link opens its three images.
        GalleryActivity screen = follow(0, "app://gallery", GalleryActivity.class);
        ViewPager pager = screen.findViewById(R.id.gallery_viewpager);
        TextView label = screen.findViewById(R.id.bottombar_text);
        assertEquals("Image 1 of 3", label.getText().toString());
        assertEquals("First", ((TextView) pager.getChildAt(0).findViewById(R.id.caption_view)).getText().toString());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.previous_button).getVisibility());
        screen.findViewById(R.id.next_button).performClick();
        idle();
        assertEquals("Image 2 of 3", label.getText().toString());

        label.performClick();
        idle();
        // The gallery browser lists one item per image and marks the current one, image 2.
        LinearLayout items = browser(screen, "GALLERYBROWSER").findViewById(R.id.section_items);
        assertEquals(3, items.getChildCount());
        assertTrue(items.getChildAt(1).isSelected());
        items.getChildAt(2).performClick();
        idle();
        assertEquals("Image 3 of 3", label.getText().toString());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.next_button).getVisibility());
        // Back closes the gallery.
        screen.findViewById(R.id.back_button).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void galleryImageAndCaptionComeBackWhenTheScreenIsRecreated() {
        tap(page((ViewPager) open(articles()).findViewById(R.id.viewpager), 0), "app://gallery");
        ActivityController<GalleryActivity> gallery = Robolectric.buildActivity(GalleryActivity.class, started(GalleryActivity.class)).setup();
        // Recreate tears the activity down and builds it again; the first caption must still be
        // shown afterwards.
        gallery.recreate();
        idle();
        ViewPager pager = gallery.get().findViewById(R.id.gallery_viewpager);
        assertEquals("First", ((TextView) pager.getChildAt(0).findViewById(R.id.caption_view)).getText().toString());
    }

    @Test
    public void emptyGalleryShowsNoButtonsAndNoBrowser() {
        // Article 2 has no images
        GalleryActivity screen = follow(1, "app://gallery", GalleryActivity.class);
        TextView label = screen.findViewById(R.id.bottombar_text);
        // With no images the label still reads Image 1 of 0.
        assertEquals("Image 1 of 0", label.getText().toString());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.next_button).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.previous_button).getVisibility());
        label.performClick();
        idle();
        // No gallery browser opens when there are no images.
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("GALLERYBROWSER"));
    }

    @Test
    public void pageViewControllerViewPagesAndOpensLinks() {
        // Creation params: start on article 1, no metered views counted yet, a different token.
        HashMap<String, Object> params = new HashMap<>(articles());
        params.put("index", "0");
        params.put("startMeteringCount", "0");
        params.put("userToken", "tok9");
        // Builds the pager through the factory registered as ViewPager, with view id 7.
        PlatformView view = main.getPluginRegistry().getPlatformViewRegistry().createView("ViewPager", main, 7, params);
        ViewPager pager = (ViewPager) view.getView();
        // Putting the pager on screen lets it lay out its pages.
        main.setContentView(pager);
        idle();
        assertTrue(html(pager, 0).contains("zoom:1.5"));

        // Trace: last goes to 2 (metered: increment, index 2), next stays, prev goes to 1
        // (increment, index 1), first goes to 0 (free: index only), prev at 0 stays, giving five
        // calls.
        dart.send("PageViewController", "last", null);
        dart.send("PageViewController", "next", null);
        dart.send("PageViewController", "prev", null);
        dart.send("PageViewController", "first", null);
        dart.send("PageViewController", "prev", null);
        idle();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(List.of("incrementMetering true", "pageIndex {index=2}", "incrementMetering true", "pageIndex {index=1}", "pageIndex {index=0}"),
                calls("WebChannel").subList(0, 5));
        assertEquals(5, calls("WebChannel").size());

        Map<String, Object> size = new HashMap<>();
        size.put("textSize", 1.25);
        // The new size reaches the pages through JavaScript.
        dart.send("PageViewController", "updateTextSize", size);
        assertEquals("multiplyFontSize(1.25)", shadowOf(page(pager, 1)).getLastEvaluatedJavascript());
        // loadUrl answers success with no result; an unknown method such as zoom answers
        // notImplemented.
        assertEquals("success null", dart.send("PageViewController", "loadUrl", "x").toString());
        assertEquals("notImplemented null", dart.send("PageViewController", "zoom", null).toString());

        WebView page = page(pager, 1);
        // Here the members host gets the token, a host with an extra suffix does not, and the
        // portal host that got one on the reader screen does not.
        tap(page, "https://members.publisher.example/a");
        assertEquals("https://members.publisher.example/a?token=tok9", nextUrl());
        tap(page, "https://members.publisher.example.net/a");
        assertEquals("https://members.publisher.example.net/a", nextUrl());
        tap(page, "https://my.portal.example/a");
        assertEquals("https://my.portal.example/a", nextUrl());
        tap(page, "app://gallery");
        tap(page, "app://login");
        // In the platform view the gallery and login links go out on WebChannel, the gallery one
        // with the current index 1.
        assertEquals(List.of("galleryRequested 1", "showLogin true"), calls("WebChannel").subList(5, 7));

        // New data: the pages shown are built again from it
        MyPagerAdapter adapter = (MyPagerAdapter) pager.getAdapter();
        // Replacing the article list and notifying rebuilds the shown pages from the new HTML.
        adapter.setArticleData(new JSONArray().put(PAGE + "A").put(PAGE + "B").put(PAGE + "C"));
        adapter.notifyDataSetChanged();
        idle();
        assertTrue(html(pager, 0).contains("Article A"));
        assertTrue(html(pager, 1).contains("Article B"));
    }

    @Test
    @Config(qualifiers = "w400dp-h800dp-xhdpi")
    public void utilsStringsNetworkDensityAndScreen() {
        // isStringValid is false as soon as any argument is empty or null.
        assertTrue(Utils.isStringValid("a", "b"));
        assertFalse(Utils.isStringValid("a", ""));
        assertFalse(Utils.isStringValid("a", null));
        assertTrue(Utils.isNetworkConnected(app));
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(Utils.isNetworkConnected(app));
        // xhdpi density is 2, so 10 dp is 20 px and back again.
        assertEquals(20f, Utils.dpToPx(app, 10f), 0f);
        assertEquals(10f, Utils.pxToDp(app, 20f), 0f);
        // In pixels: the 400 dp width is 800 px, shorter than the 1600 px height.
        assertEquals(800, Utils.getScreenSize(app).getShortestSide());
    }

    @Test
    @Config(qualifiers = "w600dp-h1000dp-xhdpi")
    public void tabletOnlyPast600dp() {
        // A width of exactly 600 dp is not a tablet; 601 dp is.
        assertFalse(Utils.isTablet(app));
        RuntimeEnvironment.setQualifiers("w601dp-h1000dp-xhdpi");
        assertTrue(Utils.isTablet(app));
    }
}
