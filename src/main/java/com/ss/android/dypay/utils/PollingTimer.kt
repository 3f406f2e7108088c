/*
 * The timer of one poll: each tick counts a retry, and the end stops the poll as timed out.
 */
package com.ss.android.dypay.utils

import android.os.CountDownTimer

class PollingTimer(
    private val controller: PollingController,
    private val triggerFrom: String,
    totalMillis: Long,
    intervalMillis: Long
) : CountDownTimer(totalMillis, intervalMillis) {

    override fun onTick(millisUntilFinished: Long) {
        controller.retryCount++
    }

    override fun onFinish() {
        controller.stop("POLLING_TIMEOUT", triggerFrom)
    }
}
