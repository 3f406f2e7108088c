/*
 * Starts one payment: keeps its result callback, opens a new session, and starts
 * DyPayEntranceActivity with the payInfo as JSON, the showLoading switch and the start time,
 * under the transition set with setAnimationResourceMap. The app id set with setAppId fills in a
 * payInfo without one. With no activity the callback gets the failure result at once.
 */
package com.ss.android.dypay.core

import android.app.Activity
import android.content.Intent
import com.ss.android.dypay.activity.DyPayEntranceActivity
import com.ss.android.dypay.api.DyPayConstant
import com.ss.android.dypay.api.IDyPayResultCallback
import com.ss.android.dypay.base.SessionInfo
import com.ss.android.dypay.utils.AnimationConfig
import org.json.JSONObject
import java.util.UUID

class PayTask(
    private val activity: Activity?,
    private val payInfo: Map<String, String>,
    private val callback: IDyPayResultCallback?,
    private val showLoading: Boolean,
    private val fromMap: Boolean
) {

    fun start() {
        if (activity == null) {
            callback?.onResult(DyPayConstant.getErrorResult("activity is null"))
            return
        }
        val json = JSONObject(payInfo)
        if (json.optString(DyPayConstant.K_PAY_INFO_PARAM_APPID).isEmpty()) {
            PayCallbackHolder.appId?.let { json.put(DyPayConstant.K_PAY_INFO_PARAM_APPID, it) }
        }
        PayCallbackHolder.callback = callback
        taskStartTime = System.currentTimeMillis()
        val eventParams = HashMap<String, Any?>()
        eventParams["from_map"] = fromMap
        SessionInfo.current = SessionInfo(
            UUID.randomUUID().toString(),
            json.optString(DyPayConstant.K_PAY_INFO_PARAM_APPID),
            json.optString(DyPayConstant.KEY_PAY_SOURCE),
            json.optString(DyPayConstant.K_PAY_INFO_PARAM_PARTNERID),
            taskStartTime,
            eventParams
        )
        val intent = Intent(activity, DyPayEntranceActivity::class.java)
        intent.putExtra("payInfo", json.toString())
        intent.putExtra("showLoading", showLoading)
        intent.putExtra("startTime", taskStartTime)
        activity.startActivity(intent)
        val animations = AnimationConfig.resourceMap
        if (animations != null) {
            activity.overridePendingTransition(
                animations[DyPayConstant.DY_PAY_SDK_ACTIVITY_ADD_IN_ANIMATION_KEY] ?: 0,
                animations[DyPayConstant.DY_PAY_SDK_ACTIVITY_FADE_OUT_ANIMATION_KEY] ?: 0
            )
        }
    }

    companion object {
        @JvmStatic
        @Volatile
        var taskStartTime: Long = 0L
    }
}
