/*
 * "closeCallback": the page ends with its code, msg and extra.
 */
package com.ss.android.dypay.webview.jsb

import android.app.Activity
import android.content.Intent
import com.ss.android.dypay.webview.DyJSBMethod
import com.ss.android.dypay.webview.JsbCallback
import com.ss.android.dypay.webview.JsbHandler
import org.json.JSONObject

/**
 * The constructor is private, so getInstance hands out the one shared instance.
 */
class DyJSBCloseCallback private constructor() : JsbHandler {

    @DyJSBMethod("closeCallback")
    fun closeCallback(activity: Activity?, params: JSONObject, callback: JsbCallback) {
        val data = Intent()
        // code falls back to -1 when missing or not a number, and msg and extra fall back to empty
        // text.
        data.putExtra("code", params.optInt("code", -1))
        data.putExtra("msg", params.optString("msg"))
        data.putExtra("extra", params.optString("extra"))
        // Setting the result and finishing are posted to the UI thread, since WebView bridge calls
        // arrive on another thread; with a null activity nothing happens.
        activity?.runOnUiThread {
            // The result is always RESULT_OK; the page's own code travels in the extras.
            activity.setResult(Activity.RESULT_OK, data)
            activity.finish()
        }
    }

    companion object {
        private val INSTANCE = DyJSBCloseCallback()

        @JvmStatic
        fun getInstance(): DyJSBCloseCallback = INSTANCE
    }
}
