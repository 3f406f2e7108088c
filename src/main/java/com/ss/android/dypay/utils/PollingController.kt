/*
 * Follows a launch of the payment app: status CALLING while its PollingTimer runs, counting ticks
 * in retryCount, until stop gives the reason it ended. The time allowed is the config's time-out,
 * 30 seconds without one.
 */
package com.ss.android.dypay.utils

import com.ss.android.dypay.base.EventLogger
import obritro.SdkConfig
import org.json.JSONObject

class PollingController(config: SdkConfig?) {
    var timer: PollingTimer? = null
    var status: String = "IDLE"
    var retryCount: Int = 0
    val totalMillis: Long
    val intervalMillis: Long = 1000L

    init {
        val timeoutSeconds = config?.timeout?.timeoutSeconds ?: 0L
        totalMillis = if (timeoutSeconds > 0L) timeoutSeconds * 1000 else 30000L
    }

    /**
     * Ends a running poll, logging why; does nothing when none runs.
     */
    fun stop(reason: String, data: Any?) {
        timer?.cancel()
        timer = null
        if (status != "CALLING") {
            return
        }
        status = reason
        val json = JSONObject()
        json.put("from", "polling_stop")
        json.put("reason", reason)
        json.put("retry_count", retryCount)
        if (data != null) {
            json.put("data", data.toString())
        }
        EventLogger.instance.logEvent(json)
    }
}
