/*
 * The current payment's identifiers, handed to the payment app with each launch. PayTask sets a
 * new one for each payment.
 */
package com.ss.android.dypay.base

class SessionInfo(
    val clientSessionId: String,
    val cjAppId: String,
    val cjSource: String,
    val merchantId: String,
    val baselineTime: Long,
    val eventParams: MutableMap<String, Any?>? = HashMap()
) {
    companion object {
        @JvmStatic
        @Volatile
        var current: SessionInfo? = null
    }
}
