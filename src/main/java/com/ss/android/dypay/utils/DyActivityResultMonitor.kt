/*
 * Watches the activity starts of the entrance activity's Instrumentation and tells the callback
 * of each, without blocking it.
 */
package com.ss.android.dypay.utils

import android.app.Instrumentation
import android.content.Intent

class DyActivityResultMonitor(private val callback: (Intent) -> Unit) : Instrumentation.ActivityMonitor() {
    override fun onStartActivity(intent: Intent): Instrumentation.ActivityResult? {
        callback(intent)
        return null
    }
}
