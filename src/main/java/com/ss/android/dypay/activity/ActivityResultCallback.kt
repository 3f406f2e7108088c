/*
 * Told by DyActivityResultMonitor of each activity the entrance activity starts; logs the start
 * with the launch's trigger.
 */
package com.ss.android.dypay.activity

import android.content.Intent
import com.ss.android.dypay.base.EventLogger
import org.json.JSONObject
import java.lang.ref.WeakReference

class ActivityResultCallback(activity: DyPayEntranceActivity, private val triggerFrom: String) : (Intent) -> Unit {
    private val activityRef = WeakReference(activity)

    override fun invoke(intent: Intent) {
        if (activityRef.get() == null) {
            return
        }
        val json = JSONObject()
        json.put("from", "activity_monitor_start")
        json.put("trigger_from", triggerFrom)
        json.put("target", intent.component?.packageName ?: intent.dataString ?: "")
        EventLogger.instance.logEvent(json)
    }
}
