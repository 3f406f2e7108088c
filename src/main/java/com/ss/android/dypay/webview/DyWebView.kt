/*
 * A plain WebView subclass whose loadUrl just delegates to the platform implementation.
 */
package com.ss.android.dypay.webview

import android.content.Context
import android.webkit.WebView

/**
 * DyJsWebView内部承载页面的WebView
 */
internal class DyWebView : WebView {
    constructor(context: Context) : super(context)

    override fun loadUrl(url: String) {
        super.loadUrl(url)
    }
}
