/*
 * Hosts a full-screen pager of article pages and sends the user's actions to Flutter over method
 * channels. Its settings arrive as string extras through the ExtendedDataHolder singleton.
 * onCreate parses those strings into MyPagerAdapter fields and local lists, tints the toolbar
 * drawables, and then wires the toolbar, text-size slider, bookmark, share and page-change
 * listeners. The index field tracks the visible page and is sent as a string key with bookmark,
 * share and logging calls, while isSaved mirrors the bookmark answer Flutter returns. For magazine
 * editions, a bottom page control shows the position and opens a sectioned page browser that jumps
 * the pager to the chosen page.
 */
package com.sollario.feedapp

import android.animation.ValueAnimator
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.ValueCallback
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.viewpager.widget.ViewPager

import com.google.gson.Gson
import com.sollario.feedapp.gallery.GalleryActivity
import com.sollario.feedapp.models.Article
import com.sollario.feedapp.models.MagazineEditionPage
import com.sollario.feedapp.pageBrowser.PageBrowserFragment

import io.flutter.plugin.common.MethodChannel

import java.io.Serializable

import kotlin.math.roundToInt

import org.json.JSONArray
import org.json.JSONObject

class WebViewFull : AppCompatActivity() {
    /**
     * Position of the page currently shown. onPageSelected keeps it in step, and it is sent as a
     * string to saveArticle, removeArticle and shareArticle.
     */
    var index = 0
    /**
     * Mirrors whether the current page is bookmarked. It is set from Flutter's isBookmarked answer
     * and flipped by the bookmark button, and it decides whether the next tap saves or removes.
     */
    var isSaved = false
    private val myPagerAdapter = MyPagerAdapter()
    var extraData = HashMap<String, String>()
    var userToken = ""
    /**
     * Only the value "magazineEdition" changes behaviour: it shows the page control and lets
     * updatePageControl run.
     */
    var contentType = ""

    lateinit var articlesData: java.util.ArrayList<Article>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view_full)

        // The adapter calls this handler for link taps. The token is read from the field at tap
        // time, so the value assigned later in onCreate is the one appended.
        myPagerAdapter.handlerInterface = object : UrlHandler {
            override fun loadUrl(url: String, index: Int) {
                var targetUrl = url
                val parsedUrl = Uri.parse(targetUrl)
                // Only https links to this one host get the token query parameter. Every other URL
                // passes through unchanged.
                if (parsedUrl.scheme == "https" && parsedUrl.host == "my.portal.example") {
                    targetUrl = parsedUrl.buildUpon().appendQueryParameter("token", userToken).build().toString()
                }

                if (targetUrl.startsWith("app://")) {
                    targetUrl = targetUrl.replace("app://", "")
                    if (targetUrl == "login") {
                        ArticleSDKLauncher.channel?.invokeMethod("showLogin", true)
                        finish()
                    } else if (targetUrl == "gallery") {
                        val article = articlesData[index]
                        launchGallery(article)
                    }
                } else {
                    // The activity is started from the application context, not from this
                    // activity, which is why FLAG_ACTIVITY_NEW_TASK is required.
                    val intent = Intent(applicationContext, webview::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.putExtra("url", targetUrl)
                    ContextCompat.startActivity(applicationContext, intent, null)
                }
            }
        }

        val extendedDataHolderInstance = ExtendedDataHolder.getInstance()
        val magazineEditionPages = ArrayList<MagazineEditionPage>()
        // With no "data" extra, none of the pager, bookmark or metering setup below runs.
        // contentType then stays empty, so the non-magazine layout branch is taken.
        if (extendedDataHolderInstance!!.hasExtra("data")) {
            extraData = extendedDataHolderInstance.getExtra("data") as HashMap<String, String>

            val articles = extraData["articles"]
            val magazineEditionPagesString = extraData["magazineEditionPages"]
            val articlesData = extraData["articlesData"]
            // These locals shadow the fields of the same name, so each value is copied across
            // explicitly further down.
            val contentType = extraData["contentType"]

            if (contentType is String) {
                this.contentType = contentType
            }

            val fonts = extraData["fonts"]
            val textSizeMultiplier = extraData["textsizemultiplier"]

            val articleAccessLevels = extraData["articleAccessLevels"]
            val startMeteringCount = extraData["startMeteringCount"]
            val maxMeteringPages = extraData["maxMeteringPages"]
            val loginState = extraData["loginState"]
            val userToken = extraData["userToken"]
            var indexValue = extraData["index"]

            val toolbarColor = extraData["toolbarColor"]
            val toolbarIconColor = extraData["toolbarIconColor"]

            if (magazineEditionPagesString != null) {
                val pagesJson = JSONArray(magazineEditionPagesString)
                val count = pagesJson.length()
                for (i in 0 until count) {
                    // Each array element is turned back into JSON text and parsed by Gson into a
                    // typed object, keeping the array order.
                    pagesJson.get(i).toString().let {
                        val magazinePage =
                            Gson().fromJson(it, MagazineEditionPage::class.java)
                        magazineEditionPages.add(magazinePage)
                    }
                }
            }

            // Tints are applied before the toolbar loads these same resources through
            // getDrawableCompat further down in onCreate. Color.parseColor throws on a string it
            // cannot read.
            if (toolbarColor is String) {
                setDrawableTint(toolbarColor, R.drawable.toolbar)
            }
            if (toolbarIconColor is String) {
                setDrawableTint(toolbarIconColor, R.drawable.back_arrow)
                setDrawableTint(toolbarIconColor, R.drawable.share)
                setDrawableTint(toolbarIconColor, R.drawable.bookmarkinactive)
                setDrawableTint(toolbarIconColor, R.drawable.bookmarkactive)
                setDrawableTint(toolbarIconColor, R.drawable.textsize)
            }
            var bookmark = findViewById<ImageView>(R.id.bookmark)
            // Toggles the bookmark. Flutter is told to save or remove the current index, the icon
            // is re-tinted and swapped, and isSaved flips so the next tap does the opposite.
            bookmark.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (!isSaved) {
                        ArticleSDKLauncher.channel!!.invokeMethod("saveArticle", index.toString())
                        if (toolbarIconColor is String) setDrawableTint(toolbarIconColor, R.drawable.bookmarkactive)
                        bookmark.setImageDrawable(getDrawableCompat(R.drawable.bookmarkactive))
                        isSaved = true
                    } else {
                        ArticleSDKLauncher.channel!!.invokeMethod("removeArticle", index.toString())
                        if (toolbarIconColor is String) setDrawableTint(toolbarIconColor, R.drawable.bookmarkinactive)
                        bookmark.setImageDrawable(getDrawableCompat(R.drawable.bookmarkinactive))
                        isSaved = false
                    }
                }
            })

            if (indexValue is String) {
                index = indexValue.toInt()
            }

            findViewById<ViewPager>(R.id.viewpager).setAdapter(myPagerAdapter)

            if (fonts is String) {
                myPagerAdapter.fontsData = JSONObject(fonts)
            }

            if (textSizeMultiplier is String) {
                myPagerAdapter.textSizeMultipler = textSizeMultiplier
                // Maps the multiplier onto seek bar steps of 0.25 starting at 0.25. For example
                // "1.0" gives (1.0 - 0.25) / 0.25 = 3. The slider listener is attached further
                // down, so this call does not reach updateTextSize.
                val multiplierInt = (textSizeMultiplier.toDouble() - 0.25) / 0.25
                val seekBar = findViewById<CustomSeekBar>(R.id.seekBar)
                seekBar.setProgress(multiplierInt.toInt())
            }

            if (articles is String) {
                myPagerAdapter.articleData = JSONArray(articles)
                // Keeps one page on each side of the current one alive.
                findViewById<ViewPager>(R.id.viewpager).setOffscreenPageLimit(1)
            }

            if (articlesData is String) {
                val json = JSONArray(articlesData)
                this.articlesData = java.util.ArrayList()
                val count = json.length()
                for (i in 0 until count) {
                    json.get(i).toString().let {
                        val article = Gson().fromJson(it, Article::class.java)
                        this.articlesData.add(article)
                    }
                }
            }

            if (articleAccessLevels is String) {
                myPagerAdapter.articleAccessLevels = JSONArray(articleAccessLevels)
            }

            if (startMeteringCount is String) {
                myPagerAdapter.startMeteringCount = startMeteringCount.toInt()
            }

            if (maxMeteringPages is String) {
                myPagerAdapter.maxMeteringPages = maxMeteringPages.toInt()
            }

            if (loginState is String) {
                myPagerAdapter.loginState = loginState
            }

            if (userToken is String) {
                this.userToken = userToken
            }

            // Reads the same extra again. The block below runs only when a start index was given.
            indexValue = extraData["index"]

            if (indexValue is String) {
                this.index = indexValue.toInt()
                // Asks Flutter whether the starting page is bookmarked. The reply arrives
                // asynchronously and sets isSaved and the icon; errors and unimplemented replies
                // leave both unchanged.
                ArticleSDKLauncher.channel!!.invokeMethod(
                    "isBookmarked",
                    indexValue,
                    object : MethodChannel.Result {
                        override fun success(result: Any?) {
                            if (result is Boolean) {
                                isSaved = result
                                if (isSaved) {
                                    findViewById<ImageView>(R.id.bookmark).setImageDrawable(
                                        getDrawableCompat(
                                            R.drawable.bookmarkactive
                                        )
                                    )
                                } else {
                                    findViewById<ImageView>(R.id.bookmark).setImageDrawable(
                                        getDrawableCompat(
                                            R.drawable.bookmarkinactive
                                        )
                                    )
                                }
                            }
                        }

                        override fun error(
                            errorCode: String?,
                            errorMessage: String?,
                            errorDetails: Any?
                        ) {

                        }

                        override fun notImplemented() {

                        }

                    })

                // The adapter is told the start index before the pager moves there, and
                // notifyDataSetChanged then refreshes the pages.
                myPagerAdapter.startIndex = index
                findViewById<ViewPager>(R.id.viewpager).setCurrentItem(index)
                myPagerAdapter.notifyDataSetChanged()

                // The starting page is counted against metering just as a swiped-to page is.
                checkMetering(indexValue.toInt())
            }
        }

        val mToolbar = findViewById<Toolbar>(R.id.toolbar2)
        // The custom Toolbar becomes the action bar. Its background comes from the toolbar
        // drawable tinted above, and the title is cleared so only the custom icons show.
        setSupportActionBar(mToolbar)
        val ab = supportActionBar
        if (ab != null) {
            ab.setBackgroundDrawable(this.getDrawableCompat(R.drawable.toolbar))
            ab.setDefaultDisplayHomeAsUpEnabled(true)
            ab.setDisplayShowHomeEnabled(false)
            ab.setTitle("")
        }

        val back = findViewById<ImageView>(R.id.back)
        back.setImageDrawable(this.getDrawableCompat(R.drawable.back_arrow))
        back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish();
            }

        })

        val textsize = findViewById<ImageView>(R.id.textsize)
        textsize.setImageDrawable(this.getDrawableCompat(R.drawable.textsize))
        // The text-size button and btnsave toggle the same panel, so they share the isBig state.
        textsize.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                var view = v.rootView.findViewById<LinearLayout>(R.id.view_textsize)
                slide(view)
            }
        })

        val share = findViewById<ImageView>(R.id.share)
        share.setImageDrawable(this.getDrawableCompat(R.drawable.share))
        share.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                ArticleSDKLauncher.channel!!.invokeMethod("shareArticle", index.toString())
            }

        })

        findViewById<TextView>(R.id.btnsave).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var view = findViewById<LinearLayout>(R.id.view_textsize);
                slide(view);
            }
        })
        // Logs the pager's current item once setup finishes.
        Log.d("myTag", "${findViewById<ViewPager>(R.id.viewpager).currentItem}");

        findViewById<CustomSeekBar>(R.id.seekBar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // The reverse of the mapping in onCreate: progress 3 gives 3 * 0.25 + 0.25 = 1.0,
                // sent as "1.0" along with the raw step.
                updateTextSize(((progress*0.25)+0.25).toString(), progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })

        findViewById<ViewPager>(R.id.viewpager).addOnPageChangeListener(object: ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
                // Flutter is told once per swipe as the pager settles, not on every drag event.
                if (state == ViewPager.SCROLL_STATE_SETTLING) {
                    ArticleSDKLauncher.channel!!.invokeMethod("articleSwiped", state)
                }
            }

            // Page control and metering are handled first. The index field is updated only after
            // pageIndex is sent, and logEvent and isBookmarked then use the new position.
            override fun onPageSelected(position: Int) {
                val map = HashMap<String, Any>()
                map["index"] = position

                updatePageControl()
                checkMetering(position)

                PageViewControllerPlugin.channel?.invokeMethod("pageIndex", map)
                index = position

                ArticleSDKLauncher.channel!!.invokeMethod("logEvent", index.toString())

                // Refreshes the bookmark icon for the newly shown page. Until Flutter replies,
                // isSaved still holds the previous page's value.
                ArticleSDKLauncher.channel!!.invokeMethod("isBookmarked", index.toString(),
                object : MethodChannel.Result {
                    override fun success(result: Any?) {
                        if (result is Boolean) {
                            isSaved = result
                            if (isSaved)
                                findViewById<ImageView>(R.id.bookmark).setImageDrawable(getDrawableCompat(R.drawable.bookmarkactive))
                            else
                                findViewById<ImageView>(R.id.bookmark).setImageDrawable(getDrawableCompat(R.drawable.bookmarkinactive))
                        }
                    }

                    override fun error(
                        errorCode: String?,
                        errorMessage: String?,
                        errorDetails: Any?
                    ) {

                    }

                    override fun notImplemented() {

                    }

                })
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }
        })

        // The page-control listeners are wired only for magazine editions, and they capture the
        // parsed page list for the browser.
        if (contentType == "magazineEdition") {
            findViewById<View>(R.id.page_control).setVisibility(View.VISIBLE)
            findViewById<View>(R.id.page_control).findViewById<TextView>(R.id.bottombar_text).setOnClickListener(object: View.OnClickListener {
                override fun onClick(v: View?) {
                    showMagazineEditionPageBrowser(magazineEditionPages)
                }
            })
            findViewById<View>(R.id.page_control).findViewById<AppCompatTextView>(R.id.next_button)
                .setOnClickListener(object: View.OnClickListener {
                    override fun onClick(v: View?) {
                        // The next and previous buttons are hidden at either end by
                        // updatePageControl, so these calls normally stay inside the page range.
                        setViewPagerIndex(findViewById<ViewPager>(R.id.viewpager).currentItem + 1)
                    }
                })
            findViewById<View>(R.id.page_control).findViewById<AppCompatTextView>(R.id.previous_button)
                .setOnClickListener(object: View.OnClickListener {
                    override fun onClick(v: View?) {
                        setViewPagerIndex(findViewById<ViewPager>(R.id.viewpager).currentItem - 1)
                    }
                })
            updatePageControl()
        }
        else {
            // In this branch page_control is never made visible, and the pager's bottom margin is
            // set to zero.
            val params = findViewById<ViewPager>(R.id.viewpager).getLayoutParams() as RelativeLayout.LayoutParams
            params.bottomMargin = 0
        }

    }

    /**
     * Refreshes the "Page n of m" label and the arrows from the pager's current item, not from the
     * index field. For example, with 5 pages at item 0 it shows "Page 1 of 5", hides previous and
     * shows next. INVISIBLE keeps the arrows' layout space.
     */
    fun updatePageControl() {
        if (contentType != "magazineEdition") {
            return
        }

        val showNext = findViewById<ViewPager>(R.id.viewpager)
            .getCurrentItem() < myPagerAdapter.getCount() - 1

        val showPrevious = findViewById<ViewPager>(R.id.viewpager).getCurrentItem() > 0
        val previousVisibility = if (showPrevious) View.VISIBLE else View.INVISIBLE
        val nextVisibility = if (showNext) View.VISIBLE else View.INVISIBLE

        findViewById<View>(R.id.page_control)
            .findViewById<TextView>(R.id.bottombar_text)
            .setText("Page " + (findViewById<ViewPager>(R.id.viewpager).currentItem + 1) + " of " + myPagerAdapter.getCount())

        findViewById<View>(R.id.page_control)
            .findViewById<AppCompatTextView>(R.id.next_button)
            .setVisibility(nextVisibility)

        findViewById<View>(R.id.page_control)
            .findViewById<AppCompatTextView>(R.id.previous_button)
            .setVisibility(previousVisibility)
    }

    /**
     * Groups pages into sections in first-seen order, since mutableMapOf keeps insertion order.
     * count records each page's position in the whole list, which the browser hands back as the
     * pager position.
     */
    private fun showMagazineEditionPageBrowser(magazineEditionPages: ArrayList<MagazineEditionPage>) {
        if (magazineEditionPages.isEmpty()) {
            return;
        }
        val sectionToArticles =
            mutableMapOf<String, MutableList<PageBrowserFragment.PagePickerData>>()
        var count = 0
        for (page in magazineEditionPages) {
            val section = page.section
            if (!sectionToArticles.containsKey((section))) {
                sectionToArticles[section] = mutableListOf()
            }
            var pageNum: String;
            if (page.level == "article") {
                // The label number is how many entries the section already holds. For example, a
                // section with a cover and then two articles yields "Front Cover", "Article_1" and
                // "Article_2".
                pageNum = "Article_${sectionToArticles[section]?.size}"
                sectionToArticles[section]?.add(
                    PageBrowserFragment.PagePickerData(
                        count,
                        page.article.images[0].image,
                        pageNum,
                        page.article.headline
                    )
                )
            } else {
                sectionToArticles[section]?.add(
                    PageBrowserFragment.PagePickerData(
                        count,
                        page.screenshotUrl,
                        "Front Cover",
                        null
                    )
                )
            }
            count++
        }
        val pages = mutableListOf<PageBrowserFragment.PagePickerSection>()
        for (section in sectionToArticles.keys) {
            pages.add(
                PageBrowserFragment.PagePickerSection(
                    section,
                    sectionToArticles[section]
                )
            )
        }
        showPageBrowser(pages)
    }

    /**
     * Shows the browser as a dialog fragment tagged "PAGEBROWSER". Picking an entry with data
     * scrolls the pager, with animation, to that entry's index.
     */
    private fun showPageBrowser(pages: List<PageBrowserFragment.PagePickerSection>) {
        PageBrowserFragment.getInstance("Page Browser", pages, 0,
            object : PageBrowserFragment.PageBrowserCallback {
                override fun onItemClicked(index: Int, data: PageBrowserFragment.PagePickerData?) {
                    if (data != null) {
                        setViewPagerIndex(data.index)
                    }
                }

            })
            .show(getSupportFragmentManager(), "PAGEBROWSER")
    }

    private fun setViewPagerIndex(position: Int) {
        findViewById<ViewPager>(R.id.viewpager)?.setCurrentItem(position, true)
    }

    /**
     * Hands the article's image list to GalleryActivity as a Serializable extra under
     * "galleryItems".
     */
    private fun launchGallery(article: Article) {
        val intent = Intent(applicationContext, GalleryActivity::class.java)
        intent.putExtra("galleryItems", article.images as Serializable)
        startActivity(intent)
    }

    /**
     * Whether the text-size panel is open. It flips as soon as an animation starts, so a second
     * tap during the 400 ms animation starts the opposite animation straight away.
     */
    var isBig: Boolean = false

    /**
     * Animates the view's height between 0 and 250 dp over 400 ms, with the direction chosen by
     * isBig. For example, at density 2.0 the height runs from 0 to 500 px, and requestLayout on
     * each frame applies it.
     */
    fun slide(v: View) {
        val scale = getResources().getDisplayMetrics().density

        if (!isBig) {
            val animator = ValueAnimator.ofInt(0, (250 * scale).roundToInt())

            animator.setDuration(400)

            animator.addUpdateListener { valueAnimator ->
                val value = valueAnimator.animatedValue as Int
                v.layoutParams.height = value
                v.requestLayout()
            }

            animator.start()

            isBig = true
        } else {
            val animator = ValueAnimator.ofInt((250 * scale).roundToInt(), 0)

            animator.setDuration(400)

            animator.addUpdateListener { valueAnimator ->
                val value = valueAnimator.animatedValue as Int
                v.layoutParams.height = value
                v.requestLayout()
            }

            animator.start()

            isBig = false
        }
    }

    /**
     * Only logged-out users on a page whose access level is "metered" are counted. The adapter's
     * count is raised locally and Flutter is told to increment its own.
     */
    fun checkMetering(index: Int) {
        if (myPagerAdapter.loginState == "loggedout" &&
            myPagerAdapter.articleAccessLevels.get(index).equals("metered")) {
            myPagerAdapter.startMeteringCount = myPagerAdapter.startMeteringCount + 1
            PageViewControllerPlugin.channel?.invokeMethod("incrementMetering", true)
        }
    }

    /**
     * The result of the JavaScript call is ignored; each one only logs a fixed message.
     */
    private fun textSizeCallback() : ValueCallback<String> {
        return ValueCallback<String> {
            Log.d("myTag", "it");
        }
    }

    /**
     * The new multiplier is stored on the adapter and also pushed into every WebView the adapter
     * holds by calling the page function multiplyFontSize.
     */
    private fun updateTextSize(textSize: String, number: Int) {
        myPagerAdapter.textSizeMultipler = textSize

        for (i in 0 until myPagerAdapter.containers.size()) {
            // A failure in one WebView is swallowed so that the remaining pages still get the new
            // size.
            try {
                myPagerAdapter.containers.get(myPagerAdapter.containers.keyAt(i)).evaluateJavascript(
                    "multiplyFontSize($textSize)",
                    textSizeCallback()
                )
            } catch (e: Exception) {
                null
            }
        }

        // Flutter receives the seek bar step, not the multiplier string.
        ArticleSDKLauncher.channel!!.invokeMethod("updateFontSize", number)
    }

    /**
     * The colour is given without its leading "#", for example "1A2B3C" becomes "#1A2B3C". The
     * tinted drawable is not returned, so the tint reaches the views only through loads of the
     * same resource.
     */
    internal fun setDrawableTint(toolbarColor: String, drawable: Int) {
        val mDrawable: Drawable = AppCompatResources.getDrawable(this.applicationContext, drawable)!!
        val wrapped = DrawableCompat.wrap(mDrawable)
        DrawableCompat.setTint(wrapped, Color.parseColor("#" + toolbarColor))
    }

    /**
     * Loads a resource drawable through AppCompat from the application context. The !! throws if
     * the resource cannot be loaded.
     */
    internal fun getDrawableCompat(drawable: Int) : Drawable {
        return AppCompatResources.getDrawable(this.applicationContext, drawable)!!
    }
}
