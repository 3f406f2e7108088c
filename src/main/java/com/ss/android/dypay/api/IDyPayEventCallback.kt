/*
 * Receives named events together with their JSON parameters, once registered via
 * DyPay.setDyPayCallback.
 */
package com.ss.android.dypay.api

import org.json.JSONObject

interface IDyPayEventCallback {
    fun onEvent(actionName: String, params: JSONObject)
}
