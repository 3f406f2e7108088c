/*
 * Handed to the payment app as open_dy_callback: when the app has opened it sends a result, and
 * the entrance activity's poll for the launch ends.
 */
package com.ss.android.dypay.activity

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver
import java.lang.ref.WeakReference

class OpenDyReceiver(activity: DyPayEntranceActivity) : ResultReceiver(Handler(Looper.getMainLooper())) {
    private val activityRef = WeakReference(activity)

    override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
        activityRef.get()?.statusTracker?.stop("OPEN_DY_SUCCESS", resultData?.toString())
    }
}
