/*
 * Places media overlays (image, video-thumbnail and link objects) onto pages of a PDF as
 * annotations. add and load store each page's object list in objectMap, and processList stages the
 * objects in objectQueues while image downloads run. Each object that becomes ready reports to
 * isReadyToRender, and once a page's count reaches zero renderPage moves its queue into
 * objectRenderQueue. tryRenderObject then drains that queue one object per 100 ms tick under the
 * document lock, and renderObject draws link, stamp and square annotations. The caller must set
 * doc, viewCtrl and handler before load, and isFinished (set by onPause and cancel) halts every
 * stage.
 */
package com.sollario.reader_sdk.component.reader.overlays.overlayloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;

import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.listener.RenderingFinishedListener;
import com.sollario.reader_sdk.component.object.content.ByteContent;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.Feed;
import com.sollario.reader_sdk.component.object.content.MediaObject;
import com.sollario.reader_sdk.component.threading.ITask;
import com.sollario.reader_sdk.component.threading.PSThreadManager;
import com.sollario.reader_sdk.util.PSUtils;
import com.sollario.utilities.FileManipUtils;
import com.pdftron.common.Matrix2D;
import com.pdftron.common.PDFNetException;
import com.pdftron.pdf.Action;
import com.pdftron.pdf.Annot;
import com.pdftron.pdf.ColorPt;
import com.pdftron.pdf.Element;
import com.pdftron.pdf.ElementBuilder;
import com.pdftron.pdf.ElementWriter;
import com.pdftron.pdf.Image;
import com.pdftron.pdf.PDFDoc;
import com.pdftron.pdf.PDFViewCtrl;
import com.pdftron.pdf.Page;
import com.pdftron.pdf.Rect;
import com.pdftron.pdf.annots.Link;
import com.pdftron.pdf.annots.RubberStamp;
import com.pdftron.pdf.annots.Square;
import com.pdftron.sdf.Obj;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The public fields doc, viewCtrl, handler and renderingFinishedListener are assigned from
 * outside. processList and renderPage do nothing while doc is null, and tryRenderObject also needs
 * viewCtrl.
 */
@SuppressWarnings({"unused", "JavaDoc", "WeakerAccess"})
public class OverlayLoaderPdf implements IOverlayLoader
{
    private static final String TAG = "PS_" + OverlayLoaderPdf.class.getSimpleName();

    // The document annotations are written into. cancel always sets it back to null, so it must be
    // assigned again before the loader can render after a cancel.
    public PDFDoc doc;
    public PDFViewCtrl viewCtrl;
    public String customColour = "#000000";
    public String customTransparency = "";
    // Maps each page number to the objects renderObject got through to the end with, in processing
    // order. An object is recorded even when its link action was invalid, as long as nothing
    // returned early or threw first.
    protected final SparseArray<ArrayList<MediaObject>> adServeList = new SparseArray<>();
    // Bitmap cache keyed by the object's bitmap file path. renderObject checks it before loading
    // from disk and stores whatever it drew, which for OLINK is the background-erased copy.
    protected HashMap<String, Bitmap> atexBitmaps = new HashMap<>();
    // Stop flag checked by every stage. onPause and cancel set it, onResume clears it, and
    // download deliveries that arrive while it is set are dropped.
    protected boolean isFinished = false;
    // Page number to object list, stored by reference. processList uses that same list instance as
    // the key in semiphoreCheck and passes it to download callbacks.
    protected final SparseArray<List<MediaObject>> objectMap = new SparseArray<>();
    public RenderingFinishedListener renderingFinishedListener;
    public SparseArray<String> titleList = new SparseArray<>();
    // Per-page staging queues that processList fills and renderPage empties into
    // objectRenderQueue.
    protected final SparseArray<LinkedList<MediaObject>> objectQueues = new SparseArray<>();
    // FIFO of objects that tryRenderObject draws, one per call, possibly mixing several pages in
    // the order renderPage queued them.
    protected final LinkedList<MediaObject> objectRenderQueue = new LinkedList<>();
    // The page processList works on. load sets it just before calling processList.
    protected int pnum = 1;
    // Tracking value to "already drawn". tryRenderObject skips a queued object whose tracking is
    // already true, so two objects sharing a tracking value are drawn only once. onDestroy clears
    // it and cancel does not.
    protected HashMap<String, Boolean> renderFlags = new HashMap<>();
    // Set when tryRenderObject takes an object. When the queue later empties, it causes exactly
    // one view update and is then cleared.
    protected boolean renderInProgress = false;
    // Read from a resource in the constructor. When true, getColor returns a fixed dark red for
    // every colour string.
    protected boolean useRedLinks = false;

    protected Context context;
    // Drives the 100 ms re-polling in tryRenderObject. If it is null, each renderPage call draws
    // at most one object.
    public Handler handler;

    // cancel removes each task listed here from the thread manager's queue and then empties the
    // list.
    private List<ITask> mRunnables = new ArrayList<>();

    // Readiness checks still to come, for each page's object list
    protected final IdentityHashMap<List<MediaObject>, Integer> semiphoreCheck = new IdentityHashMap<>();

    // A null context leaves useRedLinks false. A missing resource is caught, which also leaves it
    // false.
    public OverlayLoaderPdf(Context context)
    {
        try
        {
            this.context = context;

            if (context != null)
            {
                useRedLinks = context.getResources().getBoolean(R.bool.mediaObjects_useRedLinks);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    //Useful if you want to add listeners/clients when resumed
    @Override
    public void onResume()
    {
        try
        {
            // Only clears the flag and restarts nothing. Image deliveries dropped while paused are
            // not replayed, so their objects never count toward readiness.
            isFinished = false;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    //Useful if you want to clear listeners/clients to avoid memory leaks when paused
    @Override
    public void onPause()
    {
        try
        {
            // Leaves all queues intact. renderPage and tryRenderObject simply stop working, and
            // any pending postDelayed tick returns at its first check.
            isFinished = true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    //Cancel any ongoing activity
    @Override
    public void cancel()
    {
        try
        {
            // The flag is set first so that callbacks firing during teardown are ignored. Removing
            // handler messages then stops the 100 ms tryRenderObject polling.
            isFinished = true;
            renderInProgress = false;

            if (handler != null)
            {
                handler.removeCallbacksAndMessages(null);
            }

            if (PSThreadManager.getInstance() != null && mRunnables != null) //Cancel content delivery
            {
                for (ITask t : mRunnables)
                {
                    PSThreadManager.getInstance().removeFromQueue(t);
                }

                mRunnables.clear();
            }

            // With the staging and render queues emptied, a later renderPage finds nothing to move
            // for any page.
            objectMap.clear();
            objectQueues.clear();
            objectRenderQueue.clear();

            if (doc != null)
            {
                // Releases the document lock. If PDFNet reports the failure as coming from unlock,
                // the catch drops the document reference early.
                doc.unlock();
            }
        }
        catch (PDFNetException e)
        {
            String f = e.getFunction();

            if (f.equals("unlock"))
            {
                doc = null;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Runs whatever happened above, so after cancel both references are null and
            // renderObject returns at its first check.
            if (doc != null)
            {
                doc = null;
            }

            if (viewCtrl != null)
            {
                viewCtrl = null;
            }
        }
    }

    //Useful if you want to delete any files/listeners created during your activity
    @Override
    public void onDestroy()
    {
        // cancel runs first so polling and queues stop before the context is released. A null
        // context also makes renderObject return immediately.
        cancel();

        try
        {
            if (renderFlags != null)
            {
                renderFlags.clear();
            }

            if (context != null)
            {
                context = null;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    //Add the given objects to the list for later rendering
    @Override
    public void add(int pagenum, List<MediaObject> objects)
    {
        try
        {
            // Replaces any list already stored for that page. Nothing is queued or downloaded
            // here.
            objectMap.put(pagenum, objects);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    //Add the given objects to the list and process them now
    @Override
    public void load(int pagenum, List<MediaObject> objects)
    {
        try
        {
            // The list and pnum must both be set before processList, which reads each. Downloads
            // then continue asynchronously after this returns.
            objectMap.put(pagenum, objects);
            pnum = pagenum;
            processList();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    //Enumerate and render the given objects
    protected void processList()
    {
        // Runs once per load call. It queues every object of page pnum, starts a download for each
        // image-type object, and marks every other object ready at once.
        try
        {
            if (!isFinished && doc != null)
            {
                synchronized (objectMap)
                {
                    if (objectMap.get(pnum) != null)
                    {
                        // pageNum is a final copy for the callbacks, because pnum changes if
                        // another page is loaded before the downloads finish.
                        final List<MediaObject> objList = objectMap.get(pnum);
                        final int pageNum = pnum;

                        // An empty page goes straight to renderPage. It finds no queue for the
                        // page, but tryRenderObject still runs and, with an empty render queue,
                        // notifies renderingFinishedListener.
                        if (objList.size() == 0)
                        {
                            renderPage(pnum);
                        }
                        else
                        {
                            // A fresh queue replaces anything left over from an earlier load of
                            // the same page.
                            objectQueues.put(pnum, new LinkedList<MediaObject>());
                            // Counts how many readiness checks must happen before the page
                            // renders. Each isReadyToRender call decrements it, so the page
                            // renders only after every object has reported, even if flags were
                            // already set. Each list keeps its own count, so another page loaded
                            // meanwhile does not reset it.
                            semiphoreCheck.put(objList, objList.size());
                            LinkedList<MediaObject> l = objectQueues.get(pnum);

                            for (final MediaObject mo : objList)
                            {
                                // Inserting at the head reverses list order, so objects [A, B, C]
                                // queue as C, B, A and are drawn in that order. Because each
                                // object is queued before it reports readiness, the page cannot
                                // render before every object is in the queue. For example, three
                                // non-image objects bring the count from 3 to 2, 1 and 0,
                                // triggering renderPage only on the third.
                                l.add(0, mo);

                                if (objectHasImage(mo))
                                {
                                    // Default image location built from source and file. The VIDEO
                                    // branch below replaces it.
                                    String url = getFileName(mo);

                                    if (!isFinished)
                                    {
                                        // Video objects use a thumbnail instead of the video
                                        // itself, and the extension is forced to jpg for the saved
                                        // image.
                                        if("VIDEO".equalsIgnoreCase(mo.getMediaType())) //Set Bitmap for Video media object
                                        {
                                            String target = "";
                                            String videoId = "";

                                            target = mo.getTarget();
                                            mo.setFileExt("jpg");

                                            // With a usable target the thumbnail URL is built from
                                            // the YouTube video id. A missing target or "none"
                                            // uses the placeholder name instead.
                                            if(!TextUtils.isEmpty(target)&& !"none".equalsIgnoreCase(target))
                                            {
                                                if (target.contains("youtube"))
                                                {
                                                    videoId = PSUtils.getVideoIdFromYoutubeLink(mo.getTarget());
                                                }

                                                url = "https://img.youtube.com/vi/" + videoId + "/0.jpg";
                                            }
                                            else
                                            {
                                                url = "videoPlaceHolderImage"; //no target, use the placeholder image
                                            }
                                        }
                                        else if("VIMEO".equalsIgnoreCase(mo.getMediaType()))
                                        {
                                            // Marking the object as downloaded asynchronously
                                            // skips the generic downloadBitmap call below. The
                                            // feed callback downloads the thumbnail itself once it
                                            // knows the URL.
                                            mo.setDownloadedAsync(true); //thumbnail is downloaded once the feed arrives

                                            // The target is used as the Vimeo video id. The feed
                                            // is a JSON array, and the first element's
                                            // thumbnail_large field gives the image URL.
                                            ReaderManager.getInstance().getContentManager().getFeed("https://vimeo.com/api/v2/video/" + mo.getTarget() +".json", new IContentManager.IContentListener<Feed>() //grab vimeo thumb from source json feed
                                            {
                                                @Override
                                                public void deliverContent(Feed content)
                                                {
                                                    if (content != null)
                                                    {
                                                        try
                                                        {
                                                            String contentJson = FileManipUtils.loadFileAsString(context, content.getContentDir());

                                                            if(!TextUtils.isEmpty(contentJson))
                                                            {
                                                                JSONArray vimeoDetails = new JSONArray(contentJson);
                                                                JSONObject details = vimeoDetails.getJSONObject(0);
                                                                final String thumbUrl = details.optString("thumbnail_large");

                                                                // Passing the original list and page keeps readiness
                                                                // counting on the list this object was loaded with.
                                                                downloadBitmap(thumbUrl, mo, objList, pageNum);
                                                            }
                                                        }
                                                        catch (Exception e)
                                                        {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }

                                                @Override
                                                public void failed(ContentException ex)
                                                {
                                                    //No action
                                                }
                                            });
                                        }

                                        if(!mo.isDownloadedAsync())
                                        {
                                            downloadBitmap(url, mo, objList, pageNum);
                                        }
                                    }
                                }
                                else
                                {
                                    // Non-image objects need no download, so they are marked ready
                                    // for this page and counted immediately.
                                    mo.setPageNumber(pnum);
                                    mo.setReadyToRender(true);

                                    if (isReadyToRender(objList))
                                    {
                                        renderPage(pnum);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    // Fetches an object's image. On success or failure it marks the object ready, then renders the
    // page once all objects in objectList are ready. A failed download still counts as ready, so
    // one bad image cannot block the page. pageNum is the page the objects were loaded for, which
    // stays theirs when another page is loaded before the image arrives.
    protected void downloadBitmap(String url, final MediaObject object, final List<MediaObject> objectList, final int pageNum)
    {
        // Either callback counts the object once through isReadyToRender. The object that brings
        // the count to zero triggers renderPage for pageNum.
        ReaderManager.getInstance().getContentManager().getImage(url, new IContentManager.IContentListener<ByteContent>()
        {
            @Override
            public void deliverContent(ByteContent content)
            {
                try
                {
                    // While finished, the delivery is ignored entirely: the object is not marked
                    // ready and the count is not decremented.
                    if (!isFinished && object != null)
                    {
                        // Image objects get their page number here, not in processList.
                        // renderObject uses it to choose the PDF page.
                        object.setPageNumber(pageNum);
                        // renderObject later loads this path, or finds it in atexBitmaps, to draw
                        // the image.
                        object.setBitmapFile(content.getContentDir());
                        object.setReadyToRender(true);

                        if (isReadyToRender(objectList))
                        {
                            renderPage(pageNum);
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void failed(ContentException ex)
            {
                try
                {
                    // No bitmap file is recorded, but the object still counts as ready.
                    object.setReadyToRender(true);

                    if (isReadyToRender(objectList))
                    {
                        renderPage(pageNum);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    //Check whether the given objects are ready to render
    protected boolean isReadyToRender(List<MediaObject> l)
    {
        // Each call consumes one unit of the list's count, so it must be called exactly once per
        // object. The result is true only when the count reaches zero and every object is flagged
        // ready. For a three-object list, the first two calls return false even if all flags are
        // already set, and the third returns true. A fourth call would make the count -1 and
        // return false, so a page is rendered only once per load.
        boolean ready = false;

        try
        {
            ready = true;
            semiphoreCheck.put(l, semiphoreCheck.get(l) - 1);

            for (MediaObject mo : l)
            {
                if (!mo.isReadyToRender())
                {
                    ready = false;
                    break;
                }
            }

            if (semiphoreCheck.get(l) != 0)
            {
                ready = false;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return ready;
    }

    //Add given page to render queue
    @Override
    public void renderPage(int pageNum)
    {
        try
        {
            // Both locks are taken in the order objectQueues, then objectRenderQueue.
            if (!isFinished && doc != null)
            {
                synchronized (objectQueues)
                {
                    LinkedList<MediaObject> l = objectQueues.get(pageNum);

                    synchronized (objectRenderQueue)
                    {
                        if (l != null)
                        {
                            // Moves the page's whole queue to the tail of the render queue,
                            // keeping its order. Pages made ready earlier are drawn first.
                            while (l.size() > 0 && !isFinished)
                            {
                                if (!isFinished)
                                {
                                    objectRenderQueue.add(l.removeFirst());
                                }
                            }
                        }

                        // Called even when the page has no queue, so the empty-queue branch can
                        // still fire the listener.
                        tryRenderObject();
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    //Take object and add to PDF
    protected synchronized void tryRenderObject()
    {
        // Synchronized on the loader, this draws at most one object per call and reschedules
        // itself every 100 ms while objects remain. When the queue is empty, it posts one view
        // refresh to the UI thread and then notifies the listener.
        try
        {
            if (!isFinished && doc != null && viewCtrl != null)
            {
                if (objectRenderQueue.size() > 0)
                {
                    renderInProgress = true;

                    // If another thread holds the document lock, the object stays queued and the
                    // next tick retries it.
                    if (doc.tryLock())
                    {
                        MediaObject mo = objectRenderQueue.removeFirst();
                        Boolean b = renderFlags.get(mo.getTracking());

                        // A missing flag counts as not drawn yet.
                        if (b == null || !b)
                        {
                            renderObject(mo);
                        }

                        // renderObject catches its own exceptions, so this unlock is always
                        // reached after a successful tryLock.
                        doc.unlock();
                    }

                    if (handler != null)
                    {
                        // Rescheduled even when the lock was not obtained. Ten queued objects take
                        // roughly one second to draw.
                        handler.postDelayed(this::tryRenderObject, 100);
                    }
                }
                else
                {
                    if (renderInProgress)
                    {
                        // update and waitForRendering run on the UI thread so the view redraws
                        // with the new annotations.
                        Runnable r = () -> {
                            try
                            {
                                if (!isFinished && viewCtrl != null)
                                {
                                    viewCtrl.update();
                                    viewCtrl.waitForRendering();
                                }
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        };

                        PSThreadManager.getInstance().submitOnUiThread(r);

                        // Cleared so the refresh is posted once per batch. The listener below
                        // still fires on every call that finds the queue empty.
                        renderInProgress = false;
                    }

                    if (renderingFinishedListener != null)
                    {
                        renderingFinishedListener.renderingFinished();
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    //Draw given object onto current page
    @Override
    public void renderObject(MediaObject object)
    {
        // Converts the object's percentage geometry to PDF points and creates a URI link over that
        // area. It draws the bitmap, play and close icons for image types, or filled and bordered
        // squares for LINK, then records the object as served.
        try
        {
            if (isFinished || doc == null || viewCtrl == null || context == null)
            {
                return;
            }

            // Set earlier by processList for non-image objects or by downloadBitmap for images.
            int pNum = object.getPageNumber();
            Page page = doc.getPage(pNum);

            if (page == null || !page.isValid())
            {
                return;
            }

            Link link;
            double pageWidth = page.getPageWidth();
            double pageHeight = page.getPageHeight();
            // Object geometry is in percent of the page, with Y measured from the top, while PDF
            // space starts at the bottom left, so Y is flipped. For a 600×800 page and x=10, y=20,
            // w=30, h=10, y1 = 100 - 30 = 70%, giving the rectangle (60, 560)-(240, 640).
            double x1 = object.getX(), y1 = (100.0 - (object.getY() + object.getHeight()));
            double width = object.getWidth(), height = object.getHeight();
            double scaleFactorPageWidth = pageWidth / 100;
            double scaleFactorPageHeight = pageHeight / 100;
            x1 = x1 * scaleFactorPageWidth;
            y1 = y1 * scaleFactorPageHeight;
            width = width * scaleFactorPageWidth;
            height = height * scaleFactorPageHeight;
            double x2 = x1 + width, y2 = y1 + height;
            Action action;
            Rect pos = new Rect(x1, y1, x2, y2);
            // The link URI carries the object's serialized form, which MediaObject.fromString
            // parses back further down.
            action = Action.createURI(doc, object.toString());

            if (action.isValid() && doc != null)
            {
                link = Link.create(doc, pos, action);

                if (link.isValid())
                {
                    link.setHighlightingMode(0);

                    boolean isImage = objectHasImage(object);
                    Link videoCloseLink = null;

                    if (isImage)
                    {
                        // The cache is keyed by file path, so repeated images are loaded from disk
                        // only once.
                        Bitmap bitmap = atexBitmaps.get(object.getBitmapFile());

                        if (bitmap == null)
                        {
                            bitmap = PSUtils.loadBitmapFromPath(object.getBitmapFile());
                        }

                        if (bitmap != null)
                        {
                            // OLINK images have their pure-white pixels made transparent before
                            // drawing.
                            if ("OLINK".equalsIgnoreCase(object.getMediaType()))
                            {
                                bitmap = eraseBG(bitmap, Color.WHITE);
                            }

                            drawBitmapOnPDF(bitmap, pos, page);

                            Bitmap playBmp = null;
                            Bitmap closeBmp = null;

                            // Targets containing "youtube" get both a play and a close icon, while
                            // VIMEO objects get only a play icon.
                            if(object.getTarget().contains("youtube")) //place play and close triggers on video boundary
                            {
                                playBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.youtube_play);
                                closeBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.video_close);

                            }
                            else if("VIMEO".equalsIgnoreCase(object.getMediaType()))
                            {
                                playBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.vimeo_play);
                            }

                            // Icon pixel sizes are divided by screen density and used directly as
                            // PDF points, centred on the object. A 144×144 icon at density 3
                            // becomes 48×48, so in a 180×80 area the offset is (66, 16) and the
                            // icon covers (126, 576)-(174, 624).
                            if(playBmp!= null) //adjust playBmp dims according to screen density
                            {
                                double conversionDensity = context.getResources().getDisplayMetrics().density;

                                double PlayBmpResizedWdth = playBmp.getWidth();
                                PlayBmpResizedWdth = (PlayBmpResizedWdth/conversionDensity);

                                double PlayBmpResizedHeight = playBmp.getHeight();
                                PlayBmpResizedHeight = (PlayBmpResizedHeight/conversionDensity);

                                double offsetX = (width - PlayBmpResizedWdth)/2;
                                double offsetY = (height - PlayBmpResizedHeight)/2;
                                double x1Play = x1 + offsetX;
                                double y1Play = y1 + offsetY;
                                double x2Play = x1Play + PlayBmpResizedWdth;
                                double y2Play = y1Play + PlayBmpResizedHeight;

                                Rect playPos = new Rect(x1Play, y1Play, x2Play, y2Play);

                                drawBitmapOnPDF(playBmp, playPos, page);

                                if(closeBmp!=null)
                                {
                                    // The close icon takes its size from the play icon: width /
                                    // density / 3 and height / density / 2.5. It is anchored at
                                    // the object's left edge and its top (y1 + height), extending
                                    // downward. With the numbers above, it runs from x 60 to 76
                                    // and y 640 to 620.8.
                                    conversionDensity = context.getResources().getDisplayMetrics().density;

                                    double CloseBmpResizedWdth = playBmp.getWidth();

                                    CloseBmpResizedWdth = CloseBmpResizedWdth / conversionDensity;
                                    CloseBmpResizedWdth = CloseBmpResizedWdth / 3;

                                    double CloseBmpResizedHeight = playBmp.getHeight();
                                    CloseBmpResizedHeight = CloseBmpResizedHeight / conversionDensity;
                                    CloseBmpResizedHeight = CloseBmpResizedHeight / 2.5;

                                    double x1Close = x1;
                                    double y1Close = y1 + height;
                                    double x2Close = x1 + CloseBmpResizedWdth;
                                    double y2Close = (y1 + height) - CloseBmpResizedHeight;

                                    Rect closePos = new Rect(x1Close, y1Close, x2Close, y2Close);

                                    drawBitmapOnPDF(closeBmp, closePos, page);

                                    // The close link carries a copy of the object with type
                                    // VIDEOCLOSE and its geometry in PDF points, rather than
                                    // percent.
                                    MediaObject closeMo = MediaObject.fromString(object.toString());

                                    if(closeMo!= null)
                                    {
                                        closeMo.setMediaType("VIDEOCLOSE");

                                        closeMo.setX(x1);
                                        closeMo.setY(y1);
                                        closeMo.setWidth(width);
                                        closeMo.setHeight(height);

                                        Action closeAction = Action.createURI(doc, closeMo.toString());

                                        videoCloseLink = Link.create(doc, closePos, closeAction);
                                    }
                                }
                            }

                            // Stores the bitmap actually drawn (the erased copy for OLINK) under
                            // the original file path.
                            atexBitmaps.put(object.getBitmapFile(), bitmap);
                        }
                    }
                    else if ("LINK".equalsIgnoreCase(object.getMediaType()))
                    {
                        // a is the background alpha and b the border alpha, both 0 when empty. A
                        // non-numeric value throws, and the outer catch then skips the rest,
                        // including the served record.
                        double a = 0, b = 0;

                        if (!TextUtils.isEmpty(object.getBorderAlpha()))
                        {
                            b = Double.parseDouble(object.getBorderAlpha());
                        }

                        if (!TextUtils.isEmpty(object.getBgAlpha()))
                        {
                            a = Double.parseDouble(object.getBgAlpha());
                        }

                        ColorPt bgColor = getColor(object.getBgColour());
                        ColorPt bdColor = getColor(object.getBorderColour());

                        // Different alphas give a fill square and a border square, each drawn only
                        // when its alpha is above 0, and the border also requires hasBorder. Equal
                        // alphas give one square with both colours at opacity a, whatever
                        // hasBorder says, and nothing at all when both are 0. For example, a=0.3
                        // and b=1 gives a fill at 0.3 plus a border at 1.
                        if (a != b)
                        {
                            if (a > 0 && doc != null && viewCtrl != null)
                            {
                                Square square = Square.create(doc, pos);

                                if (square.isValid())
                                {
                                    // 3 is the number of colour components, matching the RGB
                                    // ColorPt from getColor.
                                    square.setInteriorColor(bgColor, 3);
                                    square.setOpacity(a);

                                    if (page.isValid())
                                    {
                                        page.annotPushBack(square);
                                    }
                                }
                            }

                            if (b > 0 && object.hasBorder() && doc != null && viewCtrl != null)
                            {
                                Square square = Square.create(doc, pos);

                                if (square.isValid())
                                {
                                    square.setColor(bdColor, 3);
                                    square.setOpacity(b);

                                    if (page.isValid())
                                    {
                                        page.annotPushBack(square);
                                    }
                                }
                            }
                        }
                        else
                        {
                            if (a > 0 && doc != null && viewCtrl != null)
                            {
                                Square square = Square.create(doc, pos);

                                if (square.isValid())
                                {
                                    square.setInteriorColor(bgColor, 3);
                                    square.setColor(bdColor, 3);
                                    square.setOpacity(a);

                                    if (page.isValid())
                                    {
                                        page.annotPushBack(square);
                                    }
                                }
                            }
                        }

                    }

                    // A zero-width border keeps the link itself invisible, so only the stamps and
                    // squares show.
                    Annot.BorderStyle border = link.getBorderStyle();
                    border.setWidth(0);

                    link.setBorderStyle(border);

                    if (page.isValid() && doc != null && viewCtrl != null)
                    {
                        // The link is pushed after the drawn annotations, and the close link after
                        // the main link.
                        page.annotPushBack(link);

                        if(videoCloseLink != null)
                        {
                            page.annotPushBack(videoCloseLink);
                        }
                    }
                }

                // Marks the tracking value as drawn whenever the action was valid, even if the
                // link was not.
                renderFlags.put(object.getTracking(), true);
            }

            // Recorded for every object that reaches this point, whether or not anything was
            // drawn.
            if (!isFinished)
            {
                synchronized (adServeList)
                {
                    ArrayList<MediaObject> l = adServeList.get(object.getPageNumber());

                    if (l == null)
                    {
                        l = new ArrayList<>();
                        adServeList.put(object.getPageNumber(), l);
                    }

                    l.add(object);
                    // Called while the adServeList lock is held, once per recorded object.
                    onMediaObjectServed(context, object);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    // Turns the bitmap into a PDF image, wraps it in a form appearance and attaches that to a
    // rubber-stamp annotation at pos. PDF maps the appearance box onto the annotation rectangle,
    // so the image is stretched to fill pos.
    protected void drawBitmapOnPDF(Bitmap bitmap, Rect pos, Page page)
    {
        try
        {
            if (doc != null)
            {
                Image image = Image.create(doc, bitmap);
                Obj apObj;

                if (image != null)
                {
                    apObj = createImageAppearance(doc, image);

                    if (apObj != null)
                    {
                        RubberStamp annotStamp = RubberStamp.create(doc, pos);
                        annotStamp.setAppearance(apObj);
                        page.annotPushBack(annotStamp);
                    }
                }
            }
        }
        catch (PDFNetException | InterruptedException e)
        {
            e.printStackTrace();
        }
    }
    // Called from renderObject with the loader's context for each object added to adServeList.
    // Here it does nothing.
    public static void onMediaObjectServed(Context context, MediaObject mediaObject)
    {
        //Re-implement if needed
    }

    //Convert from colour string to PT colour value
    protected ColorPt getColor(String c)
    {
        // Returns the same dark red for every input when useRedLinks is set. Otherwise the string
        // is left-padded with zeros to six characters and given a leading "#". For example, "ff"
        // becomes "#0000ff", which gives (0, 0, 1). Null input, or a string Color.parseColor
        // rejects, returns null.
        try
        {
            if (context != null && useRedLinks)
            {
                return new ColorPt(0.70, 0.0, 0);
            }

            if (c != null)
            {
                StringBuilder sb = new StringBuilder(c);

                while (sb.length() < 6)
                {
                    sb.insert(0, "0");
                }

                c = sb.toString();

                double red = 0, green = 0, blue = 0;
                String col = (c.startsWith("#")?"":"#")+c;
                int colour = Color.parseColor(col);

                red = Color.red(colour);
                green = Color.green(colour);
                blue = Color.blue(colour);

                red = red / 255.0;
                green = green / 255.0;
                blue = blue / 255.0;

                return new ColorPt(red, green, blue);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }

    // A null media type makes the string switch throw NullPointerException. LINK is not listed, so
    // link objects are marked ready without any download.
    protected boolean objectHasImage(MediaObject mediaObject) //Whether filetype can be rendered as a static image
    {
        switch (mediaObject.getMediaType())
        {
            case "OGALLERY": //image albums
            case "OLINK": //image-links
            case "IMAGE":
            case "VIDEO":
            case "VIMEO":
            case "OVIDEO":
                return true;
        }

        return false;
    }

    // Builds a form XObject holding just the image, for use as an annotation appearance. Returns
    // null when the document is null or PDFNet fails.
    protected static Obj createImageAppearance(PDFDoc p_doc, Image img)
    {
        // paint the image in the annotation rectangle
        if (p_doc != null)
        {
            try
            {
                try
                {
                    // The builder and writer are destroyed only on the success path.
                    ElementBuilder eb = new ElementBuilder(); // used to build new element
                    ElementWriter ew = new ElementWriter(); // used to write the created
                    // element to the output
                    ew.begin(p_doc);
                    Element img_element = eb.createImage(img, new Matrix2D());
                    Rect bbox = img_element.getBBox();
                    // Fill opacity 1 draws the image fully opaque within the stamp.
                    img_element.getGState().setFillOpacity(1.0);

                    ew.writeElement(img_element);
                    Obj form_obj = ew.end();
                    ew.destroy();
                    eb.destroy();

                    // set the bbox of the form
                    form_obj.putRect("BBox", bbox.getX1(), bbox.getY1(), bbox.getX2(), bbox.getY2());
                    // The Form subtype makes the written stream usable as an appearance stream.
                    form_obj.putName("Subtype", "Form");
                    return form_obj;
                }
                catch (PDFNetException e)
                {
                    e.printStackTrace();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return null;
    }

    //Erase background of given bitmap
    protected static Bitmap eraseBG(Bitmap b, int color)
    {
        // Pixels are read from the original and written into a mutable ARGB copy, so the input
        // bitmap is left unchanged. The match is on the exact ARGB value, so Color.WHITE clears
        // only opaque pure white, and near-white edge pixels stay. Any failure returns null.
        try
        {
            int w = b.getWidth();
            int h = b.getHeight();

            Bitmap b2 = b.copy(Bitmap.Config.ARGB_8888, true);
            b2.setHasAlpha(true);

            int length = w * h;
            int[] pixels = new int[length]; // get pixel array from source
            int overwrite = Color.TRANSPARENT;

            b.getPixels(pixels, 0, w, 0, 0, w, h);

            for (int i = 0; i < length; i++)
            {
                int c = pixels[i];

                if (c == color)
                {
                    pixels[i] = overwrite;
                }
            }

            b2.setPixels(pixels, 0, w, 0, 0, w, h);

            return b2;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }

    // A file starting with "http" is used as is. Otherwise the path is sharded by the file's first
    // two characters: source "S", file "abcd" and ext "png" give "S/a/b/abcd.png". A source
    // containing the media host string is swapped for the fixed pages base. An empty file gives
    // null, and a one-character file throws inside the try, which also returns null.
    protected static String getFileName(MediaObject object)
    {
        try
        {
            String url = null;
            String source = object.getSource();
            String sourceModified;

            if (source != null && source.contains("media.content-host.example"))
            {
                sourceModified = "https://pages.content-host.example/media";
            }
            else
            {
                sourceModified = source;
            }

            if (!TextUtils.isEmpty(object.getFile()))
            {
                if (object.getFile().startsWith("http"))
                {
                    url = object.getFile();
                }
                else
                {
                    url = sourceModified + "/" + object.getFile().charAt(0) + "/" + object.getFile().charAt(1)
                            + "/" + object.getFile() + "." + object.getFileExt();
                }
            }

            return url;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }
}
