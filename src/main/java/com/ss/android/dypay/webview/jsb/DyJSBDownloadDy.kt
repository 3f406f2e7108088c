/*
 * "downloadDy": opens the download address the page gives for the payment app.
 */
package com.ss.android.dypay.webview.jsb

import android.app.Activity
import com.ss.android.dypay.webview.DyJSBMethod
import com.ss.android.dypay.webview.JsbCallback
import com.ss.android.dypay.webview.JsbHandler
import org.json.JSONObject

/**
 * Stateless handler shared through getInstance; with no fields, one instance serves every
 * downloadDy call.
 */
class DyJSBDownloadDy private constructor() : JsbHandler {

    @DyJSBMethod("downloadDy")
    fun downloadDy(activity: Activity?, params: JSONObject, callback: JsbCallback) {
        // The address is read under key "url"; a missing or empty value makes openUri throw
        // IllegalArgumentException, and a null activity opens nothing.
        openUri(activity, params, "url")
    }

    companion object {
        private val INSTANCE = DyJSBDownloadDy()

        @JvmStatic
        fun getInstance(): DyJSBDownloadDy = INSTANCE
    }
}
