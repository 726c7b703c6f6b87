/*
 * Shows the address from the "url" extra in a WebViewSafe page, closing at once with a toast when
 * none was given.
 */
package com.evrovan.upd.x1.dev

import android.os.Bundle
import android.webkit.WebChromeClient
import android.widget.Toast
import com.evrovan.tm.commonlib.log.client.Logu
import com.evrovan.upd.x1.R
import com.evrovan.upd.x1.TimoActivity
import com.evrovan.upd.x1.views.WebViewSafe

/**
 *
 * H5任意门
 *
 */
class WebDevActivity : TimoActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webdev)
        // A missing extra becomes an empty string, so one blank check covers both cases; the
        // return keeps the page from loading after finish.
        val url: String = intent.getStringExtra("url") ?: ""
        if (url.isBlank()) {
            Toast.makeText(this, "url is empty!!!", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        initWebView()
        Logu.d("url=${url}")
        findViewById<WebViewSafe>(R.id.webview).loadUrl(url)
    }

    private fun initWebView() {
        val webview = findViewById<WebViewSafe>(R.id.webview)
        val webSettings = webview.settings
        webSettings.setJavaScriptEnabled(true)
        // Overview mode together with a wide viewport makes pages start scaled to fit the screen
        // width.
        webSettings.loadWithOverviewMode = true
        webSettings.useWideViewPort = true
        findViewById<WebViewSafe>(R.id.webview).setWebChromeClient(WebChromeClient())
    }
}
