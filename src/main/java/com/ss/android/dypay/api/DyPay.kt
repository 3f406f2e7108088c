/*
 * Starts payments and checks whether a payment-capable app is installed on the device. The
 * constructor stores the activity in ContextHolder as a weak reference and runs PayCleanup.clean
 * with a PayParams whose switches are all turned off. isDypayAppUsable repeats that same setup for
 * any Context. Both pay overloads reject empty input with a failure map from
 * DyPayConstant.getErrorResult; otherwise they pass a String map to a new PayTask and start it.
 * The companion setters write to shared static holders and return the companion, so calls can be
 * chained.
 */
package com.ss.android.dypay.api

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.text.TextUtils
import com.ss.android.dypay.base.ContextHolder
import com.ss.android.dypay.base.DidProvider
import com.ss.android.dypay.base.EventLogger
import com.ss.android.dypay.core.PayCallbackHolder
import com.ss.android.dypay.core.PayTask
import com.ss.android.dypay.utils.AnimationConfig
import com.ss.android.dypay.utils.AppAvailabilityChecker
import com.ss.android.dypay.utils.JsonUtils
import obritro.PayCleanup
import obritro.PayParams
import java.lang.ref.WeakReference
import org.json.JSONObject

class DyPay(var activity: Activity?) {

    init {
        if (activity != null) {
            // The WeakReference lets the holder keep the Activity without stopping it from being
            // collected, and it replaces any context stored earlier.
            ContextHolder.context = WeakReference(activity)
        }
        // isDypayAppUsable builds the same identifiers and switch settings, so a change here
        // should be made in both places.
        val payParams = PayParams("1792", "outer_pay")
        payParams.setAutoStartEnabled(false)
        payParams.setTrackEnabled(false)
        payParams.setUploadEnabled(false)
        payParams.setLogEnabled(false)
        payParams.setDebugEnabled(false)
        payParams.setMonitorEnabled(false)
        payParams.setCacheEnabled(false)
        payParams.setSyncEnabled(false)
        payParams.setCollectEnabled(false)
        payParams.setReportEnabled(false)
        if (activity != null) {
            // activity is a var, so it is re-read with !! after the earlier null check; with a
            // null activity the cleanup is skipped.
            PayCleanup.clean(activity!!, payParams)
        }
    }

    /**
     * 开抖音支付
     * @param payInfo 支付参数Map
     * @param callback 支付结果回调
     * @param isShowLoading 是否显示支付loading * */
    @Synchronized
    fun pay(payInfo: Map<String, String>?, callback: IDyPayResultCallback?,
        isShowLoading: Boolean = true) {

        // Empty input fails at once: the callback gets resultCode "2" and the message, and no
        // PayTask is created. A null callback means nothing is reported.
        if (payInfo == null || payInfo.isEmpty()) {
            callback?.onResult(DyPayConstant.getErrorResult("payInfo is null or empty"))
            return
        }
        // The last argument is true here and false in the JSON-string overload, so PayTask is told
        // which entry point was used.
        PayTask(activity, payInfo, callback, isShowLoading, true).start()

    }

    /**
     * 开抖音支付
     * @param payInfo 以json形式传入key-value
     * @param callback 支付结果回调
     * @param isShowLoading 是否显示支付loading
     * */
    @Deprecated(message = "此方法已弃用")
    @Synchronized
    fun pay(payInfo: String?, callback: IDyPayResultCallback?, isShowLoading: Boolean = true) {
        // TextUtils.isEmpty is true for both null and "", so the !! below never sees null.
        if (TextUtils.isEmpty(payInfo)) {
            callback?.onResult(DyPayConstant.getErrorResult("payInfo is null or empty"))
            return
        }
        val payInfoJson: JSONObject = JsonUtils.parseJson(payInfo!!)
        val payInfoMap = LinkedHashMap<String, String>()
        try {
            // Keys are copied in iteration order into a LinkedHashMap. optString turns non-string
            // values into text, so {"timestamp":123} becomes "123".
            val keys = payInfoJson.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                val value = payInfoJson.optString(key)
                payInfoMap[key] = value
            }
        } catch (e: Exception) {
        }
        // The exception above is swallowed, so entries read before a failure are kept and the
        // payment still starts. Unlike the Map overload, a JSON object with no keys still reaches
        // PayTask.
        PayTask(activity, payInfoMap, callback, isShowLoading, false).start()
    }

    companion object {
        /**
         * 获取当前的版本号
         * */
        @JvmStatic val sdkVersion: String
            get() = "1.0.9.2"

        /**
         * 设置appId
         * */
        @JvmStatic fun setAppId(appId: String?): DyPay.Companion {
            // Chainable, for example DyPay.setAppId(id).setDyPayCallback(cb), because each setter
            // returns the companion.
            PayCallbackHolder.appId = appId
            return this
        }

        @JvmStatic fun setDyPayCallback(eventCallback: IDyPayEventCallback?): DyPay.Companion {
            PayCallbackHolder.eventCallback = eventCallback
            return this
        }

        fun setAnimationResourceMap(animationResourceMap: Map<String, Int>?): DyPay.Companion {
            AnimationConfig.resourceMap = animationResourceMap
            return this
        }

        /**
         * 判断抖音收银台是否可用
         */

        @JvmStatic @Deprecated(message = "此方法已弃用,推荐使用isDypayAppUsable方法来判断抖音支付是否可用", replaceWith = ReplaceWith("DyPay.isDypayAppUsable(context)", "com.ss.android.dypay.api.DyPay")) fun isDyInstalled(context: Context?): Boolean {
            return AppAvailabilityChecker.isSchemeAvailable(context, null)
        }

        /**
         *  判断抖音支付是否可用，并上报埋点  * */
        @JvmStatic fun isDypayAppUsable(context: Context?): Boolean {
            if (context != null) {
                ContextHolder.context = WeakReference(context)
            }
            val payParams = PayParams("1792", "outer_pay")
            payParams.setAutoStartEnabled(false)
            payParams.setTrackEnabled(false)
            payParams.setUploadEnabled(false)
            payParams.setLogEnabled(false)
            payParams.setDebugEnabled(false)
            payParams.setMonitorEnabled(false)
            payParams.setCacheEnabled(false)
            payParams.setSyncEnabled(false)
            payParams.setCollectEnabled(false)
            payParams.setReportEnabled(false)
            if (context != null) {
                PayCleanup.clean(context, payParams)
            }

            // A null context leaves this false, yet the event is still logged below with an empty
            // package name.
            var isDypayAppUsable = false
            if (context != null) {
                // The || chain short-circuits: the dypay scheme is tried first, then two package
                // and scheme pairs. The first match skips the rest.
                if (AppAvailabilityChecker.isSchemeAvailable(context, "dypay://aweme")
                    || AppAvailabilityChecker.isAppInstalled(
                        context,
                        "com.ss.android.ugc.aweme.lite",
                        "ttcjpay://dypay/awemelite",
                        null
                    ) || AppAvailabilityChecker.isAppInstalled(
                        context,
                        "com.ss.android.ugc.live",
                        "dypay8663://dypay/cashier",
                        null
                    )
                ) {
                    isDypayAppUsable = true
                }
            }
            // 上报抖音支付可用性埋点
            // Logging runs on every call, whatever the result.
            EventLogger.init(context)

            var params = JSONObject()
            // result
            var resultValue = if (isDypayAppUsable) "1" else "0"
            try {
                params.put("result", resultValue)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            // outer_pkg_name
            var outerPkgName = context?.packageName ?: ""
            try {
                params.put("outer_pkg_name", outerPkgName)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            // outer_app_name
            var outerAppName = ""
            // The app label is looked up only when the context is an Activity. Any other Context,
            // or a failed lookup, leaves the empty string.
            if (context is Activity) {
                try {
                    context.let {
                        it.packageManager?.let { packageManager ->
                            outerAppName =
                                packageManager.getApplicationLabel(packageManager.getApplicationInfo(it.packageName ?: "", PackageManager.GET_META_DATA))
                                    .toString()
                        }
                    }
                } catch (ex: Exception) {
                }
            }

            try {
                params.put("outer_app_name", outerAppName)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            // outer_sdk_version
            try {
                params.put("outer_sdk_version", "1.0.9.2")
            } catch (ex: Exception) {
                ex.printStackTrace()
            }

            // 获取did
            var outerDid = DidProvider.getDid()
            try {
                params.put(DyPayConstant.KEY_OUTER_DID, outerDid)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            EventLogger.logEvent(
                null,
                "out_wallet_cashier_isdypayusable", params, -1
            )
            // The return value depends only on the app checks and not on whether logging
            // succeeded.
            return isDypayAppUsable
        }
    }
}
