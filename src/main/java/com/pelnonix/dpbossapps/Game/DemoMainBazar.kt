/*
 * Shows one game's chart in a full-screen WebView built in code. A missing "ChartUrl" extra loads
 * an empty URL, and a missing "Title" leaves the title null.
 */
package com.pelnonix.dpbossapps.Game

import android.os.Bundle
import android.webkit.WebView
import com.pelnonix.dpbossapps.Utils.BaseActivity

/** A game's chart: its "Title" extra as the title and its "ChartUrl" extra loaded in a WebView. */
class DemoMainBazar : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        setContentView(webView)
        title = intent.getStringExtra("Title")
        webView.loadUrl(intent.getStringExtra("ChartUrl") ?: "")
    }
}
