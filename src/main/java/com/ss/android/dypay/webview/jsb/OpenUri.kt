/*
 * Opens the address a JSB call gives under the key; an empty one is an error answered to the page.
 */
package com.ss.android.dypay.webview.jsb

import android.app.Activity
import android.content.Intent
import android.net.Uri
import org.json.JSONObject

internal fun openUri(activity: Activity?, params: JSONObject, key: String) {
    val uri = params.optString(key)
    if (uri.isEmpty()) {
        throw IllegalArgumentException("$key is empty")
    }
    activity?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uri)))
}
