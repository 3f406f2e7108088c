/*
 * "openAppSchema": opens the schema the page gives.
 */
package com.ss.android.dypay.webview.jsb

import android.app.Activity
import com.ss.android.dypay.webview.DyJSBMethod
import com.ss.android.dypay.webview.JsbCallback
import com.ss.android.dypay.webview.JsbHandler
import org.json.JSONObject

/**
 * Stateless handler shared through getInstance; one instance serves every openAppSchema call.
 */
class DyJSBOpenAppSchema private constructor() : JsbHandler {

    @DyJSBMethod("openAppSchema")
    fun openAppSchema(activity: Activity?, params: JSONObject, callback: JsbCallback) {
        // The address is read under key "schema"; a missing or empty one throws
        // IllegalArgumentException, and a null activity opens nothing.
        openUri(activity, params, "schema")
    }

    companion object {
        private val INSTANCE = DyJSBOpenAppSchema()

        @JvmStatic
        fun getInstance(): DyJSBOpenAppSchema = INSTANCE
    }
}
