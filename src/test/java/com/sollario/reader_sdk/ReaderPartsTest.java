/*
 * Tests the reader SDK's downloader, content manager, endpoint builder, image manager and PDF
 * overlay loader against a local HTTP server started for each test. A test registers a Route for
 * each path; serve answers from it on the server's threads and records each exchange, so tests
 * both shape responses (status, one header, delay, a pause mid-body, Range handling) and inspect
 * what was asked. Results arrive on other threads or through the main looper, so await idles the
 * looper and polls until a value appears. The endpoint base URLs are static; tests point them at
 * the server and tearDown restores them.
 */
package com.sollario.reader_sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.pdftron.pdf.ColorPt;
import com.pdftron.pdf.PDFDoc;
import com.pdftron.pdf.PDFViewCtrl;
import com.pdftron.pdf.Page;
import com.pdftron.pdf.Rect;
import com.pdftron.pdf.annots.Link;
import com.pdftron.pdf.annots.RubberStamp;
import com.pdftron.pdf.annots.Square;
import com.sollario.feedapp.MainActivity;
import com.sollario.httputils.DownloaderException;
import com.sollario.httputils.lastmodified.LastModifiedManager;
import com.sollario.httputils.lastmodified.PS_LastModifiedDownloader;
import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.downloads2.PSEndpointManager;
import com.sollario.reader_sdk.component.images.PSImageManager;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.ByteContent;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.MediaObject;
import com.sollario.reader_sdk.component.object.content.ReaderPublication;
import com.sollario.reader_sdk.component.reader.overlays.overlayloader.OverlayLoaderPdf;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ReaderPartsTest {
    /**
     * Two distinct Last-Modified values; the content-manager test switches a route from one to the
     * other so the stored date no longer matches.
     */
    private static final String LM1 = "Wed, 01 May 2024 10:00:00 GMT", LM2 = "Thu, 02 May 2024 10:00:00 GMT";
    /**
     * Captured when JUnit builds the instance, before the test body overwrites these statics, so
     * tearDown can put them back.
     */
    private final String[] baseUrls = {PSEndpointManager.BASE_URL, PSEndpointManager.BASE_URL_EDITION,
            PSEndpointManager.BASE_URL_PAGES_HTTPS, PSEndpointManager.BASE_URL_PAGES_MOBILE_HTTPS};
    /**
     * The server's threads and the downloader's callbacks write these while the test thread reads
     * them, hence concurrent collections.
     */
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final List<HttpExchange> requests = new CopyOnWriteArrayList<>();
    private final List<Integer> progress = new CopyOnWriteArrayList<>();
    /**
     * Null unless a test sets it; start hands it to each downloader it builds.
     */
    private ArrayList<String> cookies;
    private Application app;
    private HttpServer server;
    private String base;

    /**
     * What the server answers on a path; 200s honour Range unless If-Range names another date or
     * ignoresRange is set. A pause holds the second half of the body back for that long.
     */
    static class Route {
        /**
         * header names one response header and value its content; value is also the date an
         * If-Range must equal for a ranged answer. delay and pause are in milliseconds.
         */
        final int status;
        final byte[] body;
        final String header, value;
        int delay, pause;
        boolean ignoresRange;

        Route(int status, byte[] body, String header, String value) {
            this.status = status;
            this.body = body;
            this.header = header;
            this.value = value;
        }
    }

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        // Port 0 lets the system pick a free port, and base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool serves requests side by side, so a delayed or paused route does not hold
        // back others, as the overlay tests with two images need.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::serve);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        // The statics are reset so no later test is sent to this stopped server.
        server.stop(0);
        PSEndpointManager.BASE_URL = baseUrls[0];
        PSEndpointManager.BASE_URL_EDITION = baseUrls[1];
        PSEndpointManager.BASE_URL_PAGES_HTTPS = baseUrls[2];
        PSEndpointManager.BASE_URL_PAGES_MOBILE_HTTPS = baseUrls[3];
    }

    private void serve(HttpExchange exchange) throws IOException {
        requests.add(exchange);
        // Unrouted paths such as /missing and /gone.png get 404 with no body, which the error and
        // fallback tests rely on.
        Route route = routes.getOrDefault(exchange.getRequestURI().getPath(), new Route(404, new byte[0], null, null));
        try {
            Thread.sleep(route.delay);
        } catch (InterruptedException e) {
            // An interrupted sleep ends the exchange without a response.
            return;
        }
        int status = route.status;
        byte[] body = route.body;
        if (route.header != null) {
            // A Location value is a path and is made absolute against this server so redirects
            // reach it.
            exchange.getResponseHeaders().add(route.header, route.header.equals("Location") ? base + route.value : route.value);
        }
        String range = exchange.getRequestHeaders().getFirst("Range"), ifRange = exchange.getRequestHeaders().getFirst("If-Range");
        // A ranged request gets 206 unless the route ignores Range or If-Range names a date other
        // than value; an empty If-Range counts as absent.
        if (status == 200 && !route.ignoresRange && range != null && (ifRange == null || ifRange.isEmpty() || ifRange.equals(route.value))) {
            status = 206;
            // Dropping non-digits reads the start of the open-ended form the downloader sends:
            // bytes=976- gives 976, so the body runs from byte 976 to the end.
            body = Arrays.copyOfRange(body, Integer.parseInt(range.replaceAll("\\D", "")), body.length);
        }
        // -1 tells HttpServer there is no body; otherwise the exact length is declared.
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        // With a pause only the first half goes out and is flushed, e.g. 4000 of 8000 bytes, so
        // the client can report progress before the stall.
        int half = route.pause > 0 ? body.length / 2 : body.length;
        out.write(body, 0, half);
        out.flush();
        try {
            Thread.sleep(route.pause);
        } catch (InterruptedException e) {
            return;
        }
        out.write(body, half, body.length - half);
        exchange.close();
    }

    /** Idles the main looper (moving its clock on) until value gives non-null, for at most 10 s. */
    private static <T> T await(Supplier<T> value) {
        // The deadline is wall-clock time while the looper's clock jumps 50 ms a pass, so delayed
        // posts run quickly; on timeout the null is returned and the caller's assertion or
        // unboxing fails.
        long end = System.currentTimeMillis() + 10000;
        while (value.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                // The short real sleep lets server and downloader threads advance between looper
                // passes.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                break;
            }
        }
        return value.get();
    }

    private static byte[] bytes(int length) {
        byte[] data = new byte[length];
        for (int i = 0; i < length; i++) {
            // Each byte depends on its position (i * 31, truncated), so data written at the wrong
            // offset does not compare equal.
            data[i] = (byte) (i * 31);
        }
        return data;
    }

    private static byte[] png(int width, int height) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank RGB image; only its pixel size matters to the tests that decode it.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /** "finished" or the failure's "ERROR code". */
    private String download(String path, File file, int timeout) {
        // The listener fills result; await gives null if neither callback comes within 10 s.
        AtomicReference<String> result = new AtomicReference<>();
        start(path, file, timeout, result);
        return await(result::get);
    }

    private PS_LastModifiedDownloader start(String path, File file, int timeout, AtomicReference<String> result) {
        // Progress goes to the shared list; failure is recorded as the error name and HTTP code
        // joined by a space, e.g. REQUEST_OTHERHTTPCODE 500.
        PS_LastModifiedDownloader downloader = new PS_LastModifiedDownloader(app, file.getPath(), false, new PS_LastModifiedDownloader.PS_BinaryFileProgressListener() {
            public void updateProgress(Integer i) {
                progress.add(i);
            }

            public void finished() {
                result.set("finished");
            }

            public void failed(DownloaderException e) {
                result.set(e.error + " " + e.httpCode);
            }
        });
        // Tests pass -1 except the slow-server test, which passes 300 ms against a 3000 ms delay.
        downloader.timeoutDelay = timeout;
        downloader.mCookies = cookies;
        downloader.downloadNow(base + path);
        // Returned so a caller can cancel it and watch its AsyncTask status.
        return downloader;
    }

    /** What a content listener was given: the content (or "null") or the failure. */
    static class Outcome<T> implements IContentManager.IContentListener<T> {
        final AtomicReference<Object> result = new AtomicReference<>();

        public void deliverContent(T content) {
            // Null content is stored as the string null, because a null reference is what await
            // reads as still waiting.
            result.set(content != null ? content : "null");
        }

        public void failed(ContentException e) {
            result.set(e);
        }

        Object await() {
            return ReaderPartsTest.await(result::get);
        }
    }

    private byte[] fetch(String url) {
        Outcome<ByteContent> outcome = new Outcome<>();
        // getImage is used here for any byte content, text and PDF included; the cast fails if the
        // listener got a failure.
        ReaderManager.getInstance().getContentManager().getImage(url, outcome);
        return ((ByteContent) outcome.await()).bytes;
    }

    // Downloads (job 17)

    @Test
    public void downloadWritesTheFileReportsProgressAndKeepsLastModified() throws IOException {
        byte[] body = bytes(5000);
        // The route sends LM1, which a completed download stores for the URL.
        Route route = new Route(200, body, "Last-Modified", LM1);
        routes.put("/file.bin", route);
        File file = new File(app.getCacheDir(), "file.bin");
        // The request joins these with a semicolon and no space, as the Cookie assertion shows.
        cookies = new ArrayList<>(Arrays.asList("a=1", "b=2"));
        assertEquals("finished", download("/file.bin", file, -1));
        assertArrayEquals(body, Files.readAllBytes(file.toPath()));
        assertEquals(100, (int) progress.get(progress.size() - 1));
        assertEquals(LM1, LastModifiedManager.lastModified(app, base + "/file.bin"));
        assertEquals("a=1;b=2", requests.get(0).getRequestHeaders().getFirst("Cookie"));
        // A server that ignores Range sends the unchanged file whole: it is written again, not lost
        route.ignoresRange = true;
        assertEquals("finished", download("/file.bin", file, -1));
        assertArrayEquals(body, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void cancelledDownloadIsFetchedWholeNextTime() throws IOException {
        byte[] body = bytes(8000);
        Route route = new Route(200, body, "Last-Modified", LM1);
        // The 1000 ms pause sends 4000 bytes first, leaving time to cancel mid-body.
        route.pause = 1000;
        routes.put("/big.bin", route);
        File file = new File(app.getCacheDir(), "big.bin");
        PS_LastModifiedDownloader first = start("/big.bin", file, -1, new AtomicReference<>());
        // Waiting for the first progress report makes the cancel land while bytes are arriving.
        await(() -> progress.isEmpty() ? null : true);
        // cancel(false) asks the task to stop without interrupting its thread; the file is only
        // measured once the status reads FINISHED.
        first.cancel(false);
        await(() -> first.getStatus() == AsyncTask.Status.FINISHED ? true : null);
        assertTrue(file.length() < body.length);
        // The kept part is asked for again, with a Last-Modified that no completed download stored
        route.pause = 0;
        assertEquals("finished", download("/big.bin", file, -1));
        assertArrayEquals(body, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void partialFileResumesFromAKilobyteBeforeItsEnd() throws IOException {
        byte[] body = bytes(5000);
        routes.put("/part.bin", new Route(200, body, null, null));
        File file = new File(app.getCacheDir(), "part.bin");
        // 2000 bytes already on disk and no stored date, since this route sends no Last-Modified.
        Files.write(file.toPath(), Arrays.copyOf(body, 2000));
        assertEquals("finished", download("/part.bin", file, -1));
        // The resume point is 2000 − 1024 = 976: the last kilobyte held is asked for again, and
        // the 206 body from 976 must be written from that offset for the file to match.
        assertEquals("bytes=976-", requests.get(0).getRequestHeaders().getFirst("Range"));
        assertArrayEquals(body, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void contentManagerKeepsTheFileWhileLastModifiedIsUnchanged() {
        // The content manager is reached through the ReaderManager singleton, so it is initialised
        // with the application first.
        ReaderManager.init(app);
        String url = base + "/feed.json";
        routes.put("/feed.json", new Route(200, "first".getBytes(), "Last-Modified", LM1));
        assertEquals("first", new String(fetch(url)));
        routes.put("/feed.json", new Route(200, "second".getBytes(), "Last-Modified", LM1));
        // The date is unchanged, so the stored first is still returned though the server now holds
        // second; that request carried If-Range with LM1.
        assertEquals("first", new String(fetch(url)));
        assertEquals(LM1, requests.get(1).getRequestHeaders().getFirst("If-Range"));
        routes.put("/feed.json", new Route(200, "third".getBytes(), "Last-Modified", LM2));
        // LM2 no longer matches the If-Range date, so the whole new body is sent and replaces the
        // stored one.
        assertEquals("third", new String(fetch(url)));
    }

    @Test
    public void movedPermanentlyAndFoundAreFollowed() throws IOException {
        byte[] body = bytes(3000);
        routes.put("/new.bin", new Route(200, body, null, null));
        // Both redirects give a path that serve makes absolute; each download goes to its own file
        // named after the path.
        routes.put("/moved", new Route(301, new byte[0], "Location", "/new.bin"));
        routes.put("/found", new Route(302, new byte[0], "Location", "/new.bin"));
        for (String path : new String[]{"/moved", "/found"}) {
            File file = new File(app.getCacheDir(), path.substring(1));
            assertEquals("finished", download(path, file, -1));
            assertArrayEquals(body, Files.readAllBytes(file.toPath()));
        }
    }

    @Test
    public void httpErrorsAreReportedByKind() {
        routes.put("/bad", new Route(400, new byte[0], null, null));
        routes.put("/gateway", new Route(504, new byte[0], null, null));
        routes.put("/broken", new Route(500, new byte[0], null, null));
        File file = new File(app.getCacheDir(), "error.bin");
        // 400 and 404 report code 0, 504 counts as a timeout with code 0, and other codes pass
        // through as REQUEST_OTHERHTTPCODE with their number.
        assertEquals("REQUEST_BAD_REQUEST 0", download("/bad", file, -1));
        assertEquals("REQUEST_404 0", download("/missing", file, -1));
        assertEquals("REQUEST_TIMEOUT 0", download("/gateway", file, -1));
        assertEquals("REQUEST_OTHERHTTPCODE 500", download("/broken", file, -1));
        // None of these error responses leaves a file behind.
        assertFalse(file.exists());
    }

    @Test
    public void slowServerTimesOutAndNoNetworkMakesNoRequest() {
        Route slow = new Route(200, bytes(10), null, null);
        slow.delay = 3000;
        routes.put("/slow", slow);
        File file = new File(app.getCacheDir(), "slow.bin");
        // A 300 ms timeout against a 3000 ms delay fails as REQUEST_TIMEOUT with 408 in the code,
        // unlike the 504 case's 0.
        assertEquals("REQUEST_TIMEOUT 408", download("/slow", file, 300));
        // With no active network the download fails before any request, so the request count does
        // not move.
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        int before = requests.size();
        assertEquals("NO_NETWORK_NOCACHE 0", download("/slow", file, -1));
        assertEquals(before, requests.size());
    }

    // Endpoints (job 14)

    @Test
    public void appStartGivesTheReaderItsContextAndPdfEndpointsPointAtTheirBaseUrl() {
        // Starting MainActivity initialises ReaderManager with the application; this test calls no
        // init, so the fetch at its end relies on that start.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertSame(app, ReaderManager.getInstance().getApplicationContext());
        PSEndpointManager endpoints = new PSEndpointManager();
        // The config endpoint is the urls_endPoints_config string resource unchanged.
        assertEquals(app.getString(R.string.urls_endPoints_config), endpoints.getConfigEndpoint().toString());
        // Only this base is redirected, which is enough for both PDF endpoints to point at the
        // local server.
        PSEndpointManager.BASE_URL_PAGES_MOBILE_HTTPS = base;
        Gson gson = new Gson();
        // Gson's fromJson reads leniently, accepting unquoted keys and single quotes; the plain
        // page leaves encrypted unset.
        BaseReaderPage plain = gson.fromJson("{editionGuid:'ed1', pageId:'p7', pageNum:7}", BaseReaderPage.class);
        BaseReaderPage encrypted = gson.fromJson("{editionGuid:'ed1', pageId:'p7', pageNum:7, encrypted:true}", BaseReaderPage.class);
        // An encrypted page maps to base/zip/edition/pages/page id/encrypted.pdf, a plain one to
        // base/zip/edition/pages/page id.pdf.
        assertEquals(base + "/zip/ed1/pages/p7/encrypted.pdf", endpoints.getPdfEndpoint(encrypted).toString());
        Uri pdf = endpoints.getPdfEndpoint(plain);
        assertEquals(base + "/zip/ed1/pages/p7.pdf", pdf.toString());
        routes.put("/zip/ed1/pages/p7.pdf", new Route(200, "%PDF-1.4".getBytes(), null, null));
        // Fetching the built URI through the content manager shows it resolves on the server.
        assertEquals("%PDF-1.4", new String(fetch(pdf.toString())));
    }

    @Test
    public void pageJpgSearchAndEditionListEndpoints() {
        PSEndpointManager.BASE_URL = base;
        PSEndpointManager.BASE_URL_EDITION = base;
        PSEndpointManager.BASE_URL_PAGES_HTTPS = base;
        PSEndpointManager endpoints = new PSEndpointManager();
        // The id's first two characters become two path levels before the id: ab123 gives
        // /a/b/ab123/page.jpg.
        assertEquals(base + "/a/b/ab123/page.jpg", endpoints.getPageJpgEndpoint("ab123").toString());
        Uri search = endpoints.getSearchEndpoint("red car & bikes", "ed1", true);
        assertEquals("/html5/searchjson.aspx", search.getEncodedPath());
        // getQueryParameter decodes, so the spaces and ampersand survive the round trip; t is e
        // for true and p for false.
        assertEquals("red car & bikes", search.getQueryParameter("q"));
        assertEquals("e", search.getQueryParameter("t"));
        assertEquals("ed1", search.getQueryParameter("eid"));
        assertEquals("p", endpoints.getSearchEndpoint("red car", "ed1", false).getQueryParameter("t"));
        ReaderPublication publication = new Gson().fromJson("{id:'pub9'}", ReaderPublication.class);
        String list = base + "/publication/pub9/editions/list";
        // A positive count adds maxnumber; -1 leaves the query off.
        assertEquals(list + "?maxnumber=5", endpoints.getEditionsForPublicationEndpoint(publication, 5, false).toString());
        assertEquals(list, endpoints.getEditionsForPublicationEndpoint(publication, -1, false).toString());
        Locale locale = Locale.getDefault();
        try {
            // Under an Arabic (Egypt) default locale the date for Date(0) must still read
            // 1970-01-01; finally restores the JVM-wide default so later tests are unaffected.
            Locale.setDefault(Locale.forLanguageTag("ar-EG"));
            assertEquals("1970-01-01", endpoints.getZonesEndpoint("pub9", new Date(0)).getQueryParameter("date"));
        } finally {
            Locale.setDefault(locale);
        }
    }

    // Images (job 15)

    private ImageView tagged(String url) {
        ImageView view = new ImageView(app);
        // The view is tagged with the URL it is meant to show before loading starts.
        view.setTag(R.id.tag_imageUrl, url);
        return view;
    }

    private static Integer width(ImageView view) {
        // Null until a BitmapDrawable is shown, which keeps await polling.
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() : null;
    }

    @Test
    public void imageFromUrlIsLoadedIntoItsTaggedView() throws IOException {
        ReaderManager.init(app);
        routes.put("/photo.png", new Route(200, png(20, 10), null, null));
        ImageView view = tagged(base + "/photo.png");
        Outcome<ByteContent> outcome = new Outcome<>();
        new PSImageManager(app).loadImage(view, base + "/photo.png", outcome);
        // Success is signalled by delivering null, not the bytes; the bitmap is set on the view
        // later, so its size is polled.
        assertEquals("null", outcome.await());
        assertEquals(20, (int) await(() -> width(view) == 20 ? 20 : null));
        assertEquals(10, ((BitmapDrawable) view.getDrawable()).getBitmap().getHeight());
    }

    @Test
    public void drawableNameIsLoadedAndAnUnknownNameIsAnInvalidImage() {
        ReaderManager.init(app);
        PSImageManager images = new PSImageManager(app);
        ImageView view = tagged("youtube_play");
        Outcome<ByteContent> outcome = new Outcome<>();
        // A name with no scheme is loaded as a drawable resource; youtube_play decodes 48 pixels
        // wide.
        images.loadImage(view, "youtube_play", outcome);
        assertEquals("null", outcome.await());
        assertEquals(48, (int) await(() -> width(view) == 48 ? 48 : null));
        Outcome<ByteContent> unknown = new Outcome<>();
        images.loadImage(tagged("no_such_image"), "no_such_image", unknown);
        // A name matching no resource fails with INVALID_IMAGE.
        assertEquals(ContentException.Reason.INVALID_IMAGE, ((ContentException) unknown.await()).reason);
    }

    @Test
    public void failedDownloadShowsTheFallback() {
        ReaderManager.init(app);
        ImageView view = tagged(base + "/gone.png");
        Outcome<ByteContent> outcome = new Outcome<>();
        new PSImageManager(app).loadImage(view, base + "/gone.png", outcome);
        // The unrouted path gets 404, which the listener sees as CONNECTION_ERROR.
        assertEquals(ContentException.Reason.CONNECTION_ERROR, ((ContentException) outcome.await()).reason);
        // image_fallback is 48 x 32; the placeholder shown while loading is 64 x 64
        assertNotNull(await(() -> width(view) != null && width(view) == 48 ? true : null));
        assertEquals(32, ((BitmapDrawable) view.getDrawable()).getBitmap().getHeight());
    }

    // PDF overlays (job 16)

    private static List<MediaObject> objects(String... objects) {
        List<MediaObject> list = new ArrayList<>();
        for (String json : objects) {
            // Objects are parsed by MediaObject.fromString and kept in the order given.
            list.add(MediaObject.fromString(json));
        }
        return list;
    }

    private OverlayLoaderPdf loader(PDFDoc doc, AtomicReference<Boolean> finished) {
        // The loader's document, view control, handler and finish listener are set directly; the
        // handler posts to the main looper, so await's idling runs the rendering steps.
        ReaderManager.init(app);
        OverlayLoaderPdf loader = new OverlayLoaderPdf(app);
        loader.doc = doc;
        loader.viewCtrl = new PDFViewCtrl(app);
        loader.handler = new Handler(Looper.getMainLooper());
        loader.renderingFinishedListener = () -> finished.set(true);
        return loader;
    }

    private Page render(String... objects) {
        // A single 600 x 800 page; finished is set only by renderingFinishedListener, and await
        // fails the test if that never fires.
        PDFDoc doc = new PDFDoc(1, 600, 800);
        AtomicReference<Boolean> finished = new AtomicReference<>();
        loader(doc, finished).load(1, objects(objects));
        assertNotNull(await(finished::get));
        return doc.getPage(1);
    }

    private static void assertRect(Rect rect, double... expected) {
        // Corners in the order x1, y1, x2, y2, compared to within 1e-9.
        assertArrayEquals(expected, new double[]{rect.getX1(), rect.getY1(), rect.getX2(), rect.getY2()}, 1e-9);
    }

    private static void assertColor(ColorPt color, double... expected) {
        // The first three components of an RGB ColorPt: red, green, blue.
        assertArrayEquals(expected, new double[]{color.get(0), color.get(1), color.get(2)}, 1e-9);
    }

    @Test
    public void imageObjectIsStampedWithALinkCarryingTheObject() throws IOException {
        routes.put("/stamp.png", new Route(200, png(20, 10), null, null));
        // x and width are percentages of the page width: 10% of 600 is 60 and 50% adds 300, so the
        // stamp spans x 60 to 360.
        Page page = render("{mediaType:'IMAGE', file:'" + base + "/stamp.png', target:'https://shop.publisher.example/offer', tracking:'i1', x:10, y:10, width:50, height:25}");
        assertEquals(2, page.getNumAnnots());
        RubberStamp stamp = (RubberStamp) page.getAnnot(0);
        // 10% from the top, 25% high on a 600 x 800 page: y runs from 520 to 720 (bottom-left origin)
        assertRect(stamp.getRect(), 60, 520, 360, 720);
        // The stamp's appearance box is the PNG's own size, 20 x 10.
        assertArrayEquals(new double[]{0, 0, 20, 10}, (double[]) stamp.getAppearance().get("BBox"), 0);
        Link link = (Link) page.getAnnot(1);
        assertRect(link.getRect(), 60, 520, 360, 720);
        assertEquals(0, link.getBorderStyle().getWidth(), 0);
        // The link has no border and no highlighting, so only the stamp is seen.
        assertEquals(0, link.getHighlightingMode());
        // The link's URI is the whole media object serialised, which fromString reads back with
        // its target and tracking.
        MediaObject carried = MediaObject.fromString(link.getAction().getURI());
        assertEquals("https://shop.publisher.example/offer", carried.getTarget());
        assertEquals("i1", carried.getTracking());
    }

    @Test
    public void videoWithoutTargetIsStampedWithThePlaceholder() {
        // A VIDEO with target none and no file is stamped with the placeholder and still gets its
        // link.
        Page page = render("{mediaType:'VIDEO', target:'none', tracking:'v1', x:0, y:0, width:50, height:50}");
        assertEquals(2, page.getNumAnnots());
        assertArrayEquals(new double[]{0, 0, 64, 64}, (double[]) ((RubberStamp) page.getAnnot(0)).getAppearance().get("BBox"), 0);
        assertTrue(page.getAnnot(1) instanceof Link);
    }

    @Test
    public void linkObjectsDrawOneSquareForEqualAlphasAndTwoForUnequal() {
        // Colours parse with or without a leading hash. On an 800-high page, a top at 50% and a
        // height of 50% put the box at y 0 to 400 from the bottom, and x runs 0 to 60.
        String link = "{mediaType:'LINK', target:'https://publisher.example', tracking:'l', x:0, y:50, width:10, height:50, bgColour:'FF0000', borderColour:'#0000ff', border:true, ";
        Page equal = render(link + "bgAlpha:'0.5', borderAlpha:'0.5'}");
        assertEquals(2, equal.getNumAnnots());
        // Equal alphas give one Square with red interior and blue border at opacity 0.5.
        Square square = (Square) equal.getAnnot(0);
        assertRect(square.getRect(), 0, 0, 60, 400);
        assertColor(square.getInteriorColor(), 1, 0, 0);
        assertColor(square.getColor(), 0, 0, 1);
        assertEquals(0.5, square.getOpacity(), 0);
        assertTrue(equal.getAnnot(1) instanceof Link);

        Page unequal = render(link + "bgAlpha:'0.25', borderAlpha:'0.75'}");
        assertEquals(3, unequal.getNumAnnots());
        // Unequal alphas split into a fill-only square at the background alpha and a border-only
        // square at the border alpha, both before the link.
        Square fill = (Square) unequal.getAnnot(0), border = (Square) unequal.getAnnot(1);
        assertColor(fill.getInteriorColor(), 1, 0, 0);
        assertNull(fill.getColor());
        assertEquals(0.25, fill.getOpacity(), 0);
        assertColor(border.getColor(), 0, 0, 1);
        assertNull(border.getInteriorColor());
        assertEquals(0.75, border.getOpacity(), 0);

        // With both alphas 0 no square is drawn, leaving only the link.
        assertEquals(1, render(link + "bgAlpha:'0', borderAlpha:'0'}").getNumAnnots());
    }

    @Test
    public void failedImageDownloadStillRendersTheLink() {
        // A failed download leaves the object's page number as the feed gave it
        Page page = render("{mediaType:'IMAGE', file:'" + base + "/gone.png', target:'https://publisher.example', tracking:'g1', pageNumber:1, x:10, y:10, width:20, height:20}",
                "{mediaType:'LINK', target:'https://publisher.example/2', tracking:'g2', x:50, y:50, width:10, height:10}");
        // Neither object is stamped: the failed IMAGE keeps its link and the LINK object adds its
        // own.
        assertEquals(2, page.getNumAnnots());
        assertTrue(page.getAnnot(0) instanceof Link && page.getAnnot(1) instanceof Link);
    }

    @Test
    public void servedImageIsStampedWhenAFailedImageReportsLast() throws IOException {
        routes.put("/stamp.png", new Route(200, png(20, 10), null, null));
        Route late = new Route(404, new byte[0], null, null);
        // Holding the 404 back 500 ms makes this failure arrive after the served image.
        late.delay = 500;
        routes.put("/late.png", late);
        Page page = render("{mediaType:'IMAGE', file:'" + base + "/stamp.png', target:'https://publisher.example', tracking:'s1', x:10, y:10, width:20, height:20}",
                "{mediaType:'IMAGE', file:'" + base + "/late.png', target:'https://publisher.example/2', tracking:'l1', pageNumber:1, x:50, y:50, width:10, height:10}");
        // Objects render last-to-first: the failed image's link, then the served image's stamp and link
        assertEquals(3, page.getNumAnnots());
        assertTrue(page.getAnnot(0) instanceof Link && page.getAnnot(1) instanceof RubberStamp && page.getAnnot(2) instanceof Link);
    }

    @Test
    public void aPagesImageIsDrawnOnThatPageWhenTheNextPageLoadsBeforeItArrives() throws IOException {
        routes.put("/one.png", new Route(200, png(20, 10), null, null));
        routes.put("/two.png", new Route(200, png(20, 10), null, null));
        PDFDoc doc = new PDFDoc(2, 600, 800);
        OverlayLoaderPdf loader = loader(doc, new AtomicReference<>());
        // Page 2 is loaded straight after page 1, before either image has downloaded, so the
        // loader has moved on when page 1's image arrives.
        loader.load(1, objects("{mediaType:'IMAGE', file:'" + base + "/one.png', target:'https://publisher.example/1', tracking:'p1', x:10, y:10, width:20, height:20}"));
        loader.load(2, objects("{mediaType:'IMAGE', file:'" + base + "/two.png', target:'https://publisher.example/2', tracking:'p2', x:10, y:10, width:20, height:20}"));
        // Each page should end with a stamp and a link, four in all; a stamp first on each page
        // shows each image landed on its own page.
        assertNotNull(await(() -> doc.getPage(1).getNumAnnots() + doc.getPage(2).getNumAnnots() == 4 ? true : null));
        assertTrue(doc.getPage(1).getAnnot(0) instanceof RubberStamp && doc.getPage(2).getAnnot(0) instanceof RubberStamp);
    }
}
