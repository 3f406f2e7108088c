/*
 * The SDK's shared callbacks and values: the app id set with setAppId, the event callback, the
 * current payment's result callback, and the pending url and data of a payment in flight.
 */
package com.ss.android.dypay.core

import com.ss.android.dypay.api.IDyPayEventCallback
import com.ss.android.dypay.api.IDyPayResultCallback

object PayCallbackHolder {
    @JvmStatic
    @Volatile
    var appId: String? = null

    @JvmStatic
    @Volatile
    var eventCallback: IDyPayEventCallback? = null

    @JvmStatic
    @Volatile
    var callback: IDyPayResultCallback? = null

    @JvmStatic
    @Volatile
    var pendingUrl: String = ""

    @JvmStatic
    @Volatile
    var pendingData: String? = null
}
