/*
 * Logs the SDK's events. Each event is stamped by one SessionTracker, so each carries the session
 * id and its sequence. Stamped events are kept in pendingEvents, which goes to the payment app as
 * eventList; a new list starts a new session, so it begins with the session start event. Each
 * logged event is passed to the event callback set with setDyPayCallback.
 */
package com.ss.android.dypay.base

import android.content.Context
import com.ss.android.dypay.core.PayCallbackHolder
import obritro.BaseEvent
import obritro.SessionContext
import obritro.SessionTracker
import org.json.JSONObject

class EventLogger {

    /**
     * Logs a record of the payment flow, such as a life-cycle step.
     */
    fun logEvent(json: JSONObject) {
        logNamedEvent(LOG_EVENT_NAME, json)
    }

    fun logSimpleEvent(text: String) {
        val json = JSONObject()
        json.put("from", text)
        logEvent(json)
    }

    fun logNamedEvent(name: String, json: JSONObject) {
        val event = BaseEvent(name, json)
        event.startId = System.currentTimeMillis()
        val stamped = ArrayList<BaseEvent>()
        synchronized(this) {
            val list = pendingEvents ?: ArrayList<JSONObject>().also {
                pendingEvents = it
                tracker = SessionTracker(sessionContext)
            }
            tracker.fillAndAdd(event, stamped)
            for (each in stamped) {
                list.add(each.toJson())
            }
        }
        PayCallbackHolder.eventCallback?.onEvent(name, json)
    }

    companion object {
        const val LOG_EVENT_NAME = "dypay_sdk_log"

        @JvmStatic
        val instance = EventLogger()

        private val sessionContext = SessionContext()

        private var tracker = SessionTracker(sessionContext)

        @JvmStatic
        @Volatile
        var pendingEvents: MutableList<JSONObject>? = null

        /**
         * Records the host app's package as the session's start info.
         */
        @JvmStatic
        fun init(context: Context?) {
            if (context != null) {
                sessionContext.state.startInfo = context.packageName
            }
        }

        @JvmStatic
        fun logEvent(context: Context?, name: String, params: JSONObject, flags: Int) {
            instance.logNamedEvent(name, params)
        }
    }
}
