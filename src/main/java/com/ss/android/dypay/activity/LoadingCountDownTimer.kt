/*
 * Closes the entrance activity's loading view when its time-out runs out.
 */
package com.ss.android.dypay.activity

import android.os.CountDownTimer
import com.ss.android.dypay.base.EventLogger
import org.json.JSONObject
import java.lang.ref.WeakReference

/**
 * The timer runs for millisInFuture, while timeoutMillis is only reported in the logged event; the
 * activity is held weakly so the timer does not keep it alive.
 */
class LoadingCountDownTimer(
    activity: DyPayEntranceActivity,
    private val timeoutMillis: Long,
    millisInFuture: Long,
    countDownInterval: Long
) : CountDownTimer(millisInFuture, countDownInterval) {
    private val activityRef = WeakReference(activity)

    /**
     * Ticks are ignored; only the end of the countdown matters.
     */
    override fun onTick(millisUntilFinished: Long) {
    }

    override fun onFinish() {
        // If the activity has been collected, nothing is logged and nothing is dismissed.
        val activity = activityRef.get() ?: return
        val json = JSONObject()
        json.put("from", "loading_timeout")
        json.put("timeout", timeoutMillis)
        EventLogger.instance.logEvent(json)
        activity.dismissLoadingView()
    }
}
