/*
 * Hosts the Flutter UI and wires in its native plugins. onCreate turns on WebView remote debugging
 * only in debuggable builds, then registers the generated plugins and each hand-written plugin
 * under its own registrar name. onActivityResult passes one request code on to the in-app purchase
 * plugin.
 */
package com.sollario.feedapp

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.os.Bundle
import android.webkit.WebView
import io.flutter.app.FlutterActivity
import io.flutter.plugins.GeneratedPluginRegistrant

class MainActivity : FlutterActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // FLAG_DEBUGGABLE is set in applicationInfo.flags only for debuggable builds, so release
        // builds keep WebView debugging off.
        if (0 != (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE)) {
            WebView.setWebContentsDebuggingEnabled(true)
        }
        GeneratedPluginRegistrant.registerWith(this)

        // Of these plugins, only this one also receives the activity itself besides its registrar.
        PageViewControllerPlugin.registerWith(registrarFor("WebChannel"), this)

        ReaderPluginLauncher.registerWith(registrarFor("Reader"))
        InAppPurchasePlugin.registerWith(registrarFor("IAP"))
        ArticleSDKLauncher.registerWith(registrarFor("ArticleSDK"))
        PuzzlerSDKLauncher.registerWith(registrarFor("PuzzlerSDK"))

      ReaderPlugIn.registerWith (registrarFor ("ReaderView"))
      ViewPagerPlugin.registerWith(registrarFor("ViewPager"))
      AmemberServicePlugin.registerWith (registrarFor ("Amember"))
      ComscoreAnalytics.registerWith(registrarFor("ComscoreAnalyticsPlugin"))
      Auth0ServicePlugin.registerWith(registrarFor("Auth0SDK"))
      AirshipPlugin.registerWith (registrarFor ("Airship"))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Re-check restorable purchases when this request code comes back
        if(requestCode == 52431){
            try {
                if (InAppPurchasePlugin.getInstance() != null) {
                    InAppPurchasePlugin.getInstance().checkRestorePurchases()
                }
            } catch (e: Exception) {
                // Any failure in the purchase check is printed and dropped, so the activity result
                // never crashes the activity.
                e.printStackTrace()
            }
        }

    }

}
