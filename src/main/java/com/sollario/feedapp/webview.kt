/*
 * Full-screen activity that shows one URL from its Intent in a WebView. onCreate reads the "url",
 * "customNavBar" and "webBrowser" extras, inflates the layout, sets up the toolbar and buttons,
 * then configures the WebView client and settings before loading. Button clicks go through
 * onBtnClicked, and back navigation walks the WebView history before leaving the activity. An SSL
 * error cancels the load and shows a dialog whose Cancel button acts as back.
 */
package com.sollario.feedapp

import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.sollario.utilities.NetworkUtils

class webview() : AppCompatActivity() {
    /**
     * Both getters call findViewById on every access, so they only resolve after setContentView in
     * onCreate.
     */
    private val webView get() = findViewById<WebView>(R.id.webview2)
    private val toolbar get() = findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar)

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        val url = intent.extras?.getString("url")
        // When the Intent has extras but no flags, as when PageViewControllerView sends only
        // "url", both flags are false: the back button is shown, pages use a single-column layout,
        // and nothing is read from the cache while online.
        var customNav = intent.extras?.getBoolean("customNavBar",false)
        var webBrowser = intent.extras?.getBoolean("webBrowser",false)
        setContentView(R.layout.activity_webview)
        setupActionBar()
        setupViews(customNav)

        webView.webViewClient = object : WebViewClient() {
            // Every certificate error is sent to handleSslError.
            override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
                handleSslError(view, handler, error)
            }

            override fun onPageStarted(view: WebView, urlData: String?, favicon: Bitmap?) {

                super.onPageStarted(view, urlData, favicon)
                Log.d("Alex","Page Loading " + urlData)
            }

            override fun onPageFinished(view: WebView, url: String?) {

                super.onPageFinished(view, url)
                Log.d("Alex","Page done " + url)
            }
        }
        webView.settings.javaScriptCanOpenWindowsAutomatically = true
        webView.settings.useWideViewPort = false
        webView.settings.loadsImagesAutomatically = true

        webView.settings.domStorageEnabled = true
        webView.settings.allowFileAccess = true
        webView.settings.javaScriptEnabled = true

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Offscreen pre-rastering exists only from API 23.
            webView.settings.offscreenPreRaster = true
        }
        // Offline, pages are served from the cache where possible
        if (webBrowser!!){
            // Browser mode: online loads use normal cache rules, offline loads prefer the cache
            // and fall back to the network.
            val cacheMode = if (NetworkUtils.isConnected(this)) WebSettings.LOAD_DEFAULT else WebSettings.LOAD_CACHE_ELSE_NETWORK
            webView.settings.cacheMode = cacheMode
        } else {
            webView.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
            // Article mode: online loads always skip the cache, offline loads prefer it.
            val cacheMode = if (NetworkUtils.isConnected(this)) WebSettings.LOAD_NO_CACHE else WebSettings.LOAD_CACHE_ELSE_NETWORK
            webView.settings.cacheMode = cacheMode
        }

        webView.loadUrl(url.toString())
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
    }

    private fun setupActionBar() {

        try {
            setSupportActionBar(toolbar)
            // A missing action bar throws here, and the catch leaves the toolbar unconfigured.
            val mActionBar = supportActionBar!!
            mActionBar.setHomeButtonEnabled(false)
            mActionBar.setDisplayHomeAsUpEnabled(false)
            mActionBar.setTitle("")
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun setupViews(customNavBar:Boolean?) {

        try {
            val onClickListener = View.OnClickListener { view -> onBtnClicked(view) }

            // True shows close, previous and next and hides back; false is the exact mirror, so
            // only one of the two sets is clickable at a time.
            if (customNavBar!!) {
                val closeBtn = findViewById<AppCompatTextView>(R.id.close_btn)
                closeBtn.visibility = View.VISIBLE
                closeBtn.setOnClickListener(onClickListener)

                val prevPageBtn = findViewById<AppCompatImageView>(R.id.toolbar_prevpage)
                prevPageBtn.visibility = View.VISIBLE
                prevPageBtn.setOnClickListener(onClickListener)

                val nextPageBtn = findViewById<AppCompatImageView>(R.id.toolbar_nextpage)
                nextPageBtn.visibility = View.VISIBLE
                nextPageBtn.setOnClickListener(onClickListener)

                val backBtn = findViewById<AppCompatImageView>(R.id.toolbar_backBtn)
                backBtn.visibility = View.GONE
                backBtn.setOnClickListener(null)

            } else {

                val closeBtn = findViewById<AppCompatTextView>(R.id.close_btn)
                closeBtn.visibility = View.GONE
                closeBtn.setOnClickListener(null)

                val prevPageBtn = findViewById<AppCompatImageView>(R.id.toolbar_prevpage)
                prevPageBtn.visibility = View.GONE
                prevPageBtn.setOnClickListener(null)

                val nextPageBtn = findViewById<AppCompatImageView>(R.id.toolbar_nextpage)
                nextPageBtn.visibility = View.GONE
                nextPageBtn.setOnClickListener(null)

                val backBtn = findViewById<AppCompatImageView>(R.id.toolbar_backBtn)
                backBtn.visibility = View.VISIBLE
                backBtn.setOnClickListener(onClickListener)

            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    private fun handleSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
        try {
            // Cancelling first stops the page from loading over the invalid certificate, whether
            // or not the dialog can be shown.
            handler.cancel()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            val alertDialogBuilder = android.app.AlertDialog.Builder(this)
            alertDialogBuilder.setTitle(R.string.Warning)
            alertDialogBuilder.setMessage(R.string.notification_error_ssl_cert_invalid)

            // The dialog has only this button; it goes back in history or closes the activity
            // through onBackPressed.
            alertDialogBuilder.setNegativeButton(R.string.Cancel) { dialog, it ->
                try {
                    onBackPressed()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            val alert = alertDialogBuilder.create()

            alert.show()

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    private fun onBtnClicked(view: View) {
        try {
            // The same listener is attached to every button, so the view id picks the action.
            when (view.id) {
                R.id.close_btn -> {
                    finish()
                }

                R.id.toolbar_backBtn -> {
                    onBackPressed()
                }

                R.id.toolbar_nextpage -> {
                    // Forward and back only move when the WebView history allows it; otherwise the
                    // tap does nothing.
                    if (webView != null && webView.canGoForward()) {
                        webView.goForward()
                    }
                }

                R.id.toolbar_prevpage -> {
                    if (webView != null && webView.canGoBack()) {
                        webView.goBack()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onBackPressed() {
        // Back steps through the page history first and only leaves the activity once no earlier
        // page is left.
        if (webView != null && webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }
}
