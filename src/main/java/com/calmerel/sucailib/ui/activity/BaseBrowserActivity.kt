/*
 * Builds its layout in code, with a title bar on top and a WebView filling the rest. Back presses
 * step through the page history before closing the screen, and the WebView is destroyed together
 * with the activity.
 */
package com.calmerel.sucailib.ui.activity

import android.os.Bundle
import android.view.Gravity
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

/**
 * Shows the page at the extra "webUrl" under the extra "title"; links open in the same view.
 */
class BaseBrowserActivity : AppCompatActivity() {

    private lateinit var webView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val density = resources.displayMetrics.density
        val title = TextView(this).apply {
            text = intent.getStringExtra("title") ?: ""
            textSize = 18f
            gravity = Gravity.CENTER
            // 48 dp in pixels; at density 2.0 this gives 96 px.
            minHeight = (48 * density).toInt()
        }
        webView = WebView(this).apply {
            // Without a WebViewClient, a tapped link would be handed to an outside browser instead
            // of loading here.
            webViewClient = WebViewClient()
            settings.javaScriptEnabled = true
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(title, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            // A height of 0 with weight 1 lets the WebView take all the height the title leaves.
            addView(webView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        })
        // A missing extra loads a blank page instead of passing null.
        webView.loadUrl(intent.getStringExtra("webUrl") ?: "about:blank")
    }

    override fun onBackPressed() {
        if (webView.canGoBack()) webView.goBack() else super.onBackPressed()
    }

    override fun onDestroy() {
        webView.destroy()
        super.onDestroy()
    }
}
