/*
 * "continuePay": the page ends with code 101, so the payment app is launched again.
 */
package com.ss.android.dypay.webview.jsb

import android.app.Activity
import android.content.Intent
import com.ss.android.dypay.webview.DyJSBMethod
import com.ss.android.dypay.webview.JsbCallback
import com.ss.android.dypay.webview.JsbHandler
import org.json.JSONObject

/**
 * One shared instance, reached through getInstance, answers every continuePay call; it holds no
 * state, and params and callback are not used.
 */
class DyJSBContinuePay private constructor() : JsbHandler {

    @DyJSBMethod("continuePay")
    fun continuePay(activity: Activity?, params: JSONObject, callback: JsbCallback) {
        // With a null activity nothing happens at all, and the callback is never called.
        activity?.runOnUiThread {
            // The result is set before finish because a result set after finish is not delivered
            // to the starting activity.
            activity.setResult(Activity.RESULT_OK, Intent().putExtra("code", 101))
            activity.finish()
        }
    }

    companion object {
        private val INSTANCE = DyJSBContinuePay()

        @JvmStatic
        fun getInstance(): DyJSBContinuePay = INSTANCE
    }
}
