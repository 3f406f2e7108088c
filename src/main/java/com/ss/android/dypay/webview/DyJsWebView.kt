/*
 * Wraps a DyWebView in a FrameLayout and configures it once from either constructor. It exposes
 * delegates for settings, progress, URL and clients. Headers set through setHeaderParams are
 * attached to every later loadUrl call.
 */
package com.ss.android.dypay.webview

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout

/**
 * 针对h5页面进行定制的webview，默认不显示任何按钮，只包含webview帮助类
 */
internal class DyJsWebView : FrameLayout {
    lateinit var webView: WebView

    private var headerParams: Map<String, String>? = null

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    fun getProgress(): Int {
        return this.webView.progress
    }

    /**
     * 加载h5地址
     */
    fun loadUrl(url: String?) {
        // Null or empty URLs are ignored, so nothing loads.
        if (!url.isNullOrEmpty()) {
            if (headerParams != null) {
                this.webView.loadUrl(url, headerParams!!)
            } else {
                this.webView.loadUrl(url)
            }
        }
    }

    fun getSettings(): WebSettings {
        return webView.settings
    }

    fun getUrl(): String {
        // Returns an empty string while the WebView reports no URL.
        return webView.url ?: ""
    }

    fun setWebChromeClient(webChromeClient: WebChromeClient) {
        webView.webChromeClient = webChromeClient
    }

    fun setWebViewClient(webViewClient: WebViewClient) {
        webView.webViewClient = webViewClient
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun init(context: Context) {
        // This must run before any other member is used, since all of them read the lateinit
        // webView.
        this.webView = DyWebView(context)
        getSettings().javaScriptEnabled = true
        getSettings().defaultTextEncodingName = "UTF-8"
        // File and content URL access are disabled here and below, and mixed HTTP content is never
        // loaded on HTTPS pages.
        getSettings().allowFileAccess = false
        getSettings().allowContentAccess = false
        getSettings().domStorageEnabled = true
        getSettings().cacheMode = WebSettings.LOAD_DEFAULT
        getSettings().savePassword = false
        getSettings().allowFileAccessFromFileURLs = false
        getSettings().allowUniversalAccessFromFileURLs = false
        getSettings().mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        this.webView.isVerticalScrollBarEnabled = true
        addView(this.webView)
    }

    fun setHeaderParams(headerParams: Map<String, String>?) {
        // A null argument is ignored, so headers that were set once cannot be cleared through this
        // method.
        if (headerParams != null) {
            this.headerParams = headerParams
        }
    }
}
