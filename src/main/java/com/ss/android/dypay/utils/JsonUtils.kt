/*
 * JSON helpers of the payment flow.
 */
package com.ss.android.dypay.utils

import android.content.Context
import com.ss.android.dypay.core.PayCallbackHolder
import org.json.JSONObject

object JsonUtils {
    /**
     * The object in the text, or an empty object when the text holds none.
     */
    @JvmStatic
    fun parseJson(text: String?): JSONObject {
        return try {
            JSONObject(text ?: "")
        } catch (e: Exception) {
            JSONObject()
        }
    }

    @JvmStatic
    fun mapToJson(map: Map<String, String>): JSONObject {
        return JSONObject(map)
    }

    /**
     * Forgets the url and data of the payment in flight.
     */
    @JvmStatic
    fun clearPayState(context: Context?) {
        PayCallbackHolder.pendingUrl = ""
        PayCallbackHolder.pendingData = null
    }
}
