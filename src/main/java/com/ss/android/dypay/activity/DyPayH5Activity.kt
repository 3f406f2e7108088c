/*
 * The cancel popup's H5 page. It opens the url with the payInfo, scene, fail_reason and sdk_ext
 * extras as query parameters, lets the page call the JSB handlers through jsbCall on the
 * "dypayJsb" interface, and sends the bridge's answers back into the page's dypayJsbCallback.
 */
package com.ss.android.dypay.activity

import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.webkit.WebViewClient
import com.ss.android.dypay.R
import com.ss.android.dypay.webview.BridgeCallback
import com.ss.android.dypay.webview.DyJsWebView
import com.ss.android.dypay.webview.JsbBridge
import org.json.JSONObject

class DyPayH5Activity : BaseActivity() {
    private var webView: DyJsWebView? = null

    override fun getLayoutId(): Int {
        return R.layout.dypay_h5_activity_layout
    }

    override fun getBackgroundColor(): Int {
        return Color.WHITE
    }

    override fun initPayFlow(savedInstanceState: Bundle?) {
        val view = findViewById<DyJsWebView>(R.id.dypay_h5_web_view) ?: return
        webView = view
        view.setWebViewClient(WebViewClient())
        view.webView.addJavascriptInterface(JsbBridge(this, PageCallback(this)), "dypayJsb")
        val url = Uri.parse(intent?.getStringExtra("url") ?: "").buildUpon()
        for (key in arrayOf("payInfo", "scene", "fail_reason", "sdk_ext")) {
            intent?.getStringExtra(key)?.let { url.appendQueryParameter(key, it) }
        }
        view.loadUrl(url.build().toString())
    }

    private class PageCallback(private val activity: DyPayH5Activity) : BridgeCallback {
        override fun send(message: String) {
            activity.runOnUiThread {
                val script = "window.dypayJsbCallback && window.dypayJsbCallback(" + JSONObject.quote(message) + ")"
                activity.webView?.webView?.evaluateJavascript(script, null)
            }
        }
    }
}
