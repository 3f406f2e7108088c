/*
 * Opens the payInfo's evoke_url for the payment result (request 2000). When nothing answers the
 * url, or the start fails, the payment app is launched the usual way.
 */
package com.ss.android.dypay.activity

import android.content.Intent
import android.net.Uri
import com.ss.android.dypay.utils.AppAvailabilityChecker.AvailabilityStatus
import java.lang.ref.WeakReference

class OpenAppRunnable(
    activity: DyPayEntranceActivity,
    private val url: String,
    private val status: AvailabilityStatus
) : Runnable {
    private val activityRef = WeakReference(activity)

    override fun run() {
        val activity = activityRef.get() ?: return
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        try {
            if (intent.resolveActivity(activity.packageManager) != null) {
                activity.startActivityForResult(intent, 2000)
                return
            }
        } catch (e: Throwable) {
        }
        activity.launchPay(status, "")
    }
}
