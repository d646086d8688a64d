/*
 * Feeds a ViewPager with one WebView per article, each rendered from an HTML template held in
 * articleData. The caller sets the public fields (article HTML, fonts, text size, access levels,
 * login state, metering count) before paging. instantiateItem fills the template through
 * checkMeteringString, setFontMultiplier and setFonts in that order, loads it, and stores the view
 * in containers by position, which destroyItem clears. Link taps inside a page are not followed by
 * the WebView but passed to handlerInterface along with the page position.
 */
package com.sollario.feedapp

import android.os.Build
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import org.json.JSONArray
import org.json.JSONObject

class MyPagerAdapter : PagerAdapter() {
    var handlerInterface: UrlHandler? = null

    /**
     * Number of metered articles already read, the base for meteringExceded; the page being shown
     * is added to a copy, never to this field.
     */
    var startMeteringCount: Int = 0
    var meteringExceded: Boolean = false

    var startIndex: Int = 0;
    var articleData: JSONArray = JSONArray()
    var fontsData: JSONObject = JSONObject()
    /**
     * Put into {{{fontMultiplier}}} exactly as it stands, so it must already be text the template
     * can use.
     */
    var textSizeMultipler: String = "1"
    /**
     * Live WebViews keyed by page position; only pages instantiated and not yet destroyed are
     * present.
     */
    var containers = SparseArray<WebView>()
    /**
     * Read by the same index as articleData; an index past its end makes JSONArray.get throw
     * JSONException.
     */
    var articleAccessLevels: JSONArray = JSONArray()
    /**
     * The count must pass this limit, not just reach it: with 10 already read and a metered page,
     * 11 > 10 sets the flag.
     */
    var maxMeteringPages: Int = 10
    /**
     * Only the exact value "loggedout" turns metering on; any other value, empty included, never
     * sets the flag.
     */
    var loginState: String = ""

    override fun getCount(): Int {
        return articleData.length()
    }

    override fun getItemPosition(`object`: Any): Int {
        // Every page is reported gone, so a notifyDataSetChanged rebuilds the pages from the
        // current data.
        return PagerAdapter.POSITION_NONE;
    }

    private fun requestDisallowParentInterceptTouchEvent(view: View, disallowIntercept: Boolean?) {
        var view = view
        while (view.parent != null && view.parent is View) {
            if (view.parent is ViewPager) {
                view.parent.requestDisallowInterceptTouchEvent(disallowIntercept!!)
            }

            view = view.parent as View
        }
    }

    override fun instantiateItem(container: ViewGroup, position: Int) : Any {
        var webView = WebView(container.context);

        webView.setLayoutParams(ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT))

        // Each step is a plain text replace, so a template lacking a placeholder passes through
        // unchanged.
        var html =  setFonts(setFontMultiplier(checkMeteringString(position,articleData.get(position).toString())))

        webView.loadDataWithBaseURL("file:///android_res/", html, "text/html", "utf-8", null);


        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true)
        webView.getSettings().setUseWideViewPort(false)
        webView.settings.loadsImagesAutomatically = true
        webView.getSettings().setDomStorageEnabled(true)
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.settings.javaScriptEnabled = true

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            webView.settings.offscreenPreRaster = true
        }

        // Each load skips the HTTP cache, so resources the article refers to are fetched fresh.
        webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE

        // Every navigation the page tries is cancelled by returning true and handed to
        // handlerInterface with this page's position; with no handler set, a link tap does
        // nothing.
        webView.webViewClient = object : WebViewClient() {

            override fun shouldOverrideUrlLoading(webView: WebView?, request: WebResourceRequest?): Boolean {

                // With a null request this gives the string "null", since toString on a null
                // receiver returns that text.
                var data = request?.url.toString()
                handlerInterface?.loadUrl(data, position);
                return true
            }

            override fun shouldOverrideUrlLoading(webView: WebView, url: String): Boolean {
                // Older callback, the only one before Android 7.0: handed on the same way.
                handlerInterface?.loadUrl(url, position);
                return true//Return true if app should ignore URL.
            }

        }
        // Stored under the same position that destroyItem later removes.
        containers.put(position, webView)
        container.addView(webView)
        return webView

    }

    /**
     * Used only while logged out: the stored count, plus one if this page's level is "metered",
     * must exceed maxMeteringPages. Example: count 10, limit 10, metered page gives 11, so true; a
     * non-metered page stays at 10, so false.
     */
    fun meteringExceded(index: Int): Boolean {
        if(loginState.equals("loggedout")) {
            // Count the current article too if it is metered
            var startMeteringCount = this.startMeteringCount
            if(articleAccessLevels.get(index).equals("metered")){
                startMeteringCount++;
            }
            if (startMeteringCount > maxMeteringPages) {
                return true
            }
        }
        return false
    }

    /**
     * Writes "exceded" or an empty string into every {{{User.MeteringExceded}}} placeholder, so
     * the template can switch on that text.
     */
    fun checkMeteringString(index:Int, input: String): String {
        if(meteringExceded(index)){
            return  input.replace("{{{User.MeteringExceded}}}", "exceded")
        } else {
            return  input.replace("{{{User.MeteringExceded}}}", "")
        }
    }

    fun setFontMultiplier(input: String): String {
        return input.replace("{{{fontMultiplier}}}", textSizeMultipler)
    }

    /**
     * Headline, body, author, subheadline and imagecaption must each exist with a name, or
     * getJSONObject/getString throws JSONException; category and timestamp fall back to the body
     * font when absent.
     */
    fun setFonts(input: String): String {
        var headlineName = mapFontName(fontsData.getJSONObject("headline").getString("name"))
        var bodyName = mapFontName(fontsData.getJSONObject("body").getString("name"))
        var authorName = mapFontName(fontsData.getJSONObject("author").getString("name"))
        var subheadlineName = mapFontName(fontsData.getJSONObject("subheadline").getString("name"))
        var imagecaptionName = mapFontName(fontsData.getJSONObject("imagecaption").getString("name"))
        var categoryName = if(fontsData.optJSONObject("category")!=null) mapFontName(fontsData.getJSONObject("category").getString("name")) else bodyName
        var timestampName = if(fontsData.optJSONObject("timestamp")!=null) mapFontName(fontsData.getJSONObject("timestamp").getString("name")) else bodyName

        // One @font-face rule per role, each pointing at font/<mapped name>.ttf; roles sharing a
        // font produce duplicate rules.
        var fontsUrlReplacement = ""
        fontsUrlReplacement += "@font-face {font-family: '"+headlineName+"';src: url('font/"+headlineName+".ttf')} "
        fontsUrlReplacement += "@font-face {font-family: '"+bodyName+"';src: url('font/"+bodyName+".ttf')} "
        fontsUrlReplacement += "@font-face {font-family: '"+authorName+"';src: url('font/"+authorName+".ttf')} "
        fontsUrlReplacement += "@font-face {font-family: '"+subheadlineName+"';src: url('font/"+subheadlineName+".ttf')} "
        fontsUrlReplacement += "@font-face {font-family: '"+imagecaptionName+"';src: url('font/"+imagecaptionName+".ttf')} "
        fontsUrlReplacement += "@font-face {font-family: '"+categoryName+"';src: url('font/"+categoryName+".ttf')} "
        fontsUrlReplacement += "@font-face {font-family: '"+timestampName+"';src: url('font/"+timestampName+".ttf')} "
        // Each role fills two tokens, for example StyleFont1Name and StyleFont3Name both become
        // the headline font.
        return input.replace("{{{Fonts}}}", fontsUrlReplacement)
            .replace("StyleFont1Name",headlineName)
            .replace("StyleFont3Name", headlineName)
            .replace("StyleFont2Name",bodyName)
            .replace("StyleFont4Name", bodyName)
            .replace("StyleFont5Name",authorName)
            .replace("StyleFont8Name", authorName)
            .replace("StyleFont6Name",subheadlineName)
            .replace("StyleFont9Name", subheadlineName)
            .replace("StyleFont7Name",imagecaptionName)
            .replace("StyleFont10Name", imagecaptionName)
            .replace("StyleFont11Name",categoryName)
            .replace("StyleFont12Name", categoryName)
            .replace("StyleFont13Name",timestampName)
            .replace("StyleFont14Name", timestampName)
    }

    /**
     * "Georgia" first becomes "Georgia-Regular", then hyphens are dropped and letters lowercased,
     * giving "georgiaregular"; "Open-Sans" would give "opensans".
     */
    fun mapFontName(jsonName: String): String{
        val newName: String = when(jsonName){
            "Georgia" -> "Georgia-Regular"
            else -> jsonName
        }
        return newName.replace("-","").toLowerCase()
    }

    /**
     * instantiateItem returns the WebView itself as the page key, so an identity check is enough.
     */
    override fun isViewFromObject(view: View, o: Any): Boolean {
        return o === view
    }

    /**
     * The key must be the WebView from instantiateItem; for any other object this cast throws.
     */
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as WebView)
        containers.remove(position)
    }
}
