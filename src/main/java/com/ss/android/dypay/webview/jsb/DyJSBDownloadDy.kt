/*
 * "downloadDy": opens the download address the page gives for the payment app.
 */
package com.ss.android.dypay.webview.jsb

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.ss.android.dypay.webview.DyJSBMethod
import com.ss.android.dypay.webview.JsbCallback
import com.ss.android.dypay.webview.JsbHandler
import org.json.JSONObject

class DyJSBDownloadDy private constructor() : JsbHandler {

    @DyJSBMethod("downloadDy")
    fun downloadDy(activity: Activity?, params: JSONObject, callback: JsbCallback) {
        val url = params.optString("url")
        if (url.isEmpty()) {
            throw IllegalArgumentException("url is empty")
        }
        activity?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    companion object {
        private val INSTANCE = DyJSBDownloadDy()

        @JvmStatic
        fun getInstance(): DyJSBDownloadDy = INSTANCE
    }
}
