package com.sollario.feedapp

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.View
import android.webkit.ValueCallback
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry
import io.flutter.plugin.platform.PlatformView
import org.json.JSONArray
import org.json.JSONObject

class PageViewControllerView(context: Context, messenger: BinaryMessenger, id: Int, args: Any?, reg: PluginRegistry.Registrar) :
    PlatformView, MethodChannel.MethodCallHandler {
    private val viewpager: ViewPager
    private val myPagerAdapter: MyPagerAdapter
    var userToken: String = ""
    /**
     * Current page as last recorded, either from the "index" argument or by onPageSelected; the
     * bounds checks for "next" and "prev" depend on it.
     */
    var index = 0

    override fun getView(): View {
        return viewpager
    }

    /**
     * Counts a metered view only while logged out. index must lie inside articleAccessLevels or
     * the lookup throws.
     */
    fun checkMetering(index: Int) {
        // Example: loginState "loggedout", articleAccessLevels ["free","metered"] and index 1
        // raise startMeteringCount from 3 to 4 and send "incrementMetering"; a logged-in state or
        // a "free" page changes nothing.
        if (myPagerAdapter.loginState == "loggedout" && myPagerAdapter.articleAccessLevels[index] == "metered"){
            myPagerAdapter.startMeteringCount = myPagerAdapter.startMeteringCount + 1
            PageViewControllerPlugin.channel?.invokeMethod("incrementMetering", true)
        }
    }

    override fun onMethodCall(methodCall: MethodCall, result: MethodChannel.Result) {
        when (methodCall.method) {
            "loadUrl" -> loadUrl(methodCall, result)
            "updateTextSize" -> { updateTextSize(methodCall); result.success(null) }

            "first" -> { viewpager.setCurrentItem(0); result.success(null) }
            "last" -> { viewpager.setCurrentItem(myPagerAdapter.articleData.length()-1); result.success(null) }
            "next" -> {
                // With 5 articles and index 4 the pager does not move, but the call still reports
                // success, as "prev" does at index 0.
                if (index < myPagerAdapter.articleData.length()-1) {
                    viewpager.setCurrentItem(index + 1)
                }
                result.success(null)
            }
            "prev" -> {
                if (index > 0) {
                    viewpager.setCurrentItem(index - 1)
                }
                result.success(null)
            }
        
        else -> result.notImplemented()
        }
    }
    private fun loadUrl(methodCall: MethodCall, result: MethodChannel.Result) {
        val url = methodCall.arguments as String
        result.success(null)
    }

    private fun updateTextSize(methodCall: MethodCall) {
        // The argument is stored as text, so 1.2 becomes "1.2"; the adapter keeps it for pages
        // built later, and it is spliced unchanged into the script call below.
        val textSize = methodCall.argument<Any>("textSize").toString()
        myPagerAdapter.textSizeMultipler = textSize
        val size: Int = myPagerAdapter.containers.size()
        if (size >= 0) {
            for (i in 0 until size) {
                // keyAt maps each position to its stored key, so every page currently held in
                // containers runs multiplyFontSize in its own page; pages not yet created pick up
                // the size from textSizeMultipler instead.
                myPagerAdapter.containers.get(myPagerAdapter.containers.keyAt(i))
                        .evaluateJavascript("multiplyFontSize($textSize)", ValueCallback<String> { })
            }
        }
    }

    override fun dispose() {}

    init {
        myPagerAdapter = MyPagerAdapter()
        // Every URL the adapter passes in goes through token tagging first, then is routed either
        // to Flutter or to the webview activity.
        myPagerAdapter.handlerInterface = object :UrlHandler{
            override fun loadUrl(myUrl: String, index: Int) {
                var url = myUrl
                // The token is added as a query parameter for https links on this one host only.
                val parsedUrl = Uri.parse(url)
                // Example: an https link on that host such as "/a" gains "?token=" followed by
                // userToken; http links and other hosts are left as they are.
                if (parsedUrl.scheme == "https" && parsedUrl.host == "members.publisher.example"){
                    url = parsedUrl.buildUpon().appendQueryParameter("token", userToken).build().toString()
                }
                // app:// links are passed on to the Flutter side instead of being opened
                if (url.startsWith("app://")) {
                    url = url.replace("app://", "")
                    when (url) {
                        "login" -> PageViewControllerPlugin.channel?.invokeMethod("showLogin", true)
                        "gallery" -> PageViewControllerPlugin.channel?.invokeMethod("galleryRequested", index)
                    }
                }else {
                    val intent = Intent(context, webview::class.java)
                    // Starting an activity from a Context that is not an Activity needs a new
                    // task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
		    intent.putExtra("url",url)
                    ContextCompat.startActivity(context, intent, null)
                }
            }
        }
        viewpager = ViewPager(context)
        Log.d("myTag",viewpager.currentItem.toString())
        // When args is not a Map, no adapter is attached to the pager.
        if (args is Map<*, *>) {
            // Every value is read as a String; a value of any other type becomes null through as?
            // and is skipped.
            val articles = args["articles"] as? String
            val fonts = args["fonts"] as? String
            val textSizeMultiplier = args["textsizemultiplier"] as? String
            val articleAccessLevels = args["articleAccessLevels"] as? String
            val startMeteringCount = args["startMeteringCount"] as? String
            val maxMeteringPages = args["maxMeteringPages"] as? String
            val loginState = args["loginState"] as? String
            val userTokenData = args["userToken"] as? String

            viewpager.setAdapter(myPagerAdapter)

            if (fonts != null) {
                myPagerAdapter.fontsData = JSONObject(fonts)
            }
            if (textSizeMultiplier != null) {
                myPagerAdapter.textSizeMultipler = textSizeMultiplier
            }
            if (articles != null) {
                myPagerAdapter.articleData = JSONArray(articles)
                // Keeps one page built on each side of the current one.
                viewpager.offscreenPageLimit = 1
            }
            if (articleAccessLevels != null) {
                myPagerAdapter.articleAccessLevels = JSONArray(articleAccessLevels)
            }
            if (startMeteringCount != null) {
                // toInt throws NumberFormatException on text that is not a whole number, and
                // likewise below.
                myPagerAdapter.startMeteringCount = startMeteringCount.toInt()
            }
            if (maxMeteringPages != null) {
                myPagerAdapter.maxMeteringPages = maxMeteringPages.toInt()
            }
            if (loginState != null) {
                myPagerAdapter.loginState = loginState
            }
            if (userTokenData != null) {
                userToken = userTokenData
            }
            val sindex = args["index"]
            // Example: "3" sets startIndex and the current item to 3 and meters page 3. The page
            // listener is not attached yet, so this initial page is metered here rather than
            // through onPageSelected.
            if (sindex is String) {
                index = sindex.toInt()
                myPagerAdapter.startIndex = index
                viewpager.setCurrentItem(sindex.toInt())
                myPagerAdapter.notifyDataSetChanged()
                checkMetering(sindex.toInt())
            }
        }

        viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                val map = HashMap<String, Any>()
                map["index"] =  position
                // Metering runs before Flutter hears the new index, and index is only updated once
                // both are done.
                checkMetering(position)
                PageViewControllerPlugin.channel?.invokeMethod("pageIndex", map)
                index = position
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })

        channel = MethodChannel(messenger, "PageViewController")
        // Calls on this channel reach onMethodCall above.
        channel.setMethodCallHandler(this)
    }

    companion object {
        lateinit var channel: MethodChannel
    }
}
