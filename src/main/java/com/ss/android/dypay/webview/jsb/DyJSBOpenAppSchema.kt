/*
 * "openAppSchema": opens the schema the page gives.
 */
package com.ss.android.dypay.webview.jsb

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.ss.android.dypay.webview.DyJSBMethod
import com.ss.android.dypay.webview.JsbCallback
import com.ss.android.dypay.webview.JsbHandler
import org.json.JSONObject

class DyJSBOpenAppSchema private constructor() : JsbHandler {

    @DyJSBMethod("openAppSchema")
    fun openAppSchema(activity: Activity?, params: JSONObject, callback: JsbCallback) {
        val schema = params.optString("schema")
        if (schema.isEmpty()) {
            throw IllegalArgumentException("schema is empty")
        }
        activity?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(schema)))
    }

    companion object {
        private val INSTANCE = DyJSBOpenAppSchema()

        @JvmStatic
        fun getInstance(): DyJSBOpenAppSchema = INSTANCE
    }
}
