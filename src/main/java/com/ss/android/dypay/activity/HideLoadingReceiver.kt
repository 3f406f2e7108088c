/*
 * Handed to the payment app as hide_loading_callback: when the app shows its own page it sends a
 * result, and the entrance activity's loading view is closed.
 */
package com.ss.android.dypay.activity

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver
import java.lang.ref.WeakReference

class HideLoadingReceiver : ResultReceiver(Handler(Looper.getMainLooper())) {
    var activityRef: WeakReference<DyPayEntranceActivity>? = null

    override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
        activityRef?.get()?.dismissLoadingView()
    }
}
