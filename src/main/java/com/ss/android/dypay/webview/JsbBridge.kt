/*
 * Receives JavaScript calls through jsbCall, parses method, params and callback_id, and dispatches
 * them by reflection to handler singletons registered at construction. A handler method marked
 * with DyJSBMethod is matched by its method name and invoked with the activity, a JSONObject of
 * params and a callback. Replies go out as JSON strings through BridgeCallback.send. Success
 * envelopes from respond carry code 1 with the result nested in params, and errors from sendError
 * carry code 0.
 */
package com.ss.android.dypay.webview

import android.app.Activity
import android.util.Log
import android.webkit.JavascriptInterface
import com.ss.android.dypay.webview.jsb.DyJSBCloseCallback
import com.ss.android.dypay.webview.jsb.DyJSBContinuePay
import com.ss.android.dypay.webview.jsb.DyJSBDownloadDy
import com.ss.android.dypay.webview.jsb.DyJSBOpenAppSchema
import org.json.JSONException
import org.json.JSONObject
import java.lang.ref.WeakReference

/**
 * 用于统一管理jsb接口，通过反射实现具体的api调用
 */
internal class JsbBridge(activity: Activity, private val callback: BridgeCallback) {

    companion object {
        /**
         * Wraps the handler's own code, msg and data in params, while the outer envelope always
         * reports code 1 and echoes responseId so the JS side can match the reply.
         */
        fun respond(bridge: JsbBridge, code: Int, msg: String, data: JSONObject?, responseId: String?) {
            val params = JSONObject()
            try {
                params.put("code", code)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            try {
                params.put("msg", msg)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            try {
                params.put("data", data)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            val response = JSONObject()

            try {
                response.put("code", 1)
                response.put("msg", "success")
                response.put("timestamp", System.currentTimeMillis())
                response.put("response_id", responseId)
                response.put("params", params)
            } catch (e: JSONException) {
            }

            bridge.callback.send("$response")
        }
    }

    // 弱引用
    private val activityRef = WeakReference(activity)

    private val handlers = ArrayList<JsbHandler>()

    init {
        registerHandlers()
    }

    fun dispatch(methodName: String, bizParams: String, callbackId: String) {
        val jsbCallback = object : JsbCallback {
        }
        var found = false
        // 遍历所有类
        handlers.forEach { instance ->
            // 找到注解所标识的方法，通过反射调用
            val methods = instance.javaClass.declaredMethods

            for (method in methods) {
                try {
                    val methodAnno = method.getAnnotation(DyJSBMethod::class.java) ?: continue
                    // 匹配成功，取出方法
                    if (methodName == methodAnno.method) {
                        found = true
                        // An empty params string becomes an empty object; malformed JSON throws
                        // into the catch below.
                        val params = if (bizParams.isEmpty()) JSONObject() else JSONObject(bizParams)
                        // The activity is held weakly, so a handler may receive null once the
                        // activity is gone.
                        method.invoke(instance, activityRef.get(), params, jsbCallback)
                        // This only leaves the current handler's method loop; the remaining
                        // handlers are still scanned, so a second match would also run.
                        break
                    }
                } catch (e: Throwable) {
                    // A parse or invocation failure after a match replies with its stack trace as
                    // the message, and because found is already set, no unregistered error
                    // follows.
                    val errorMessage = Log.getStackTraceString(e)
                    val params = JSONObject()
                    sendError(errorMessage, params, callbackId)
                }
            }
        }
        if (!found) {
            sendError("jsb方法未注册", JSONObject(), callbackId)
        }
    }

    /**
     * 直接给jsb返回错误信息
     * @param message 错误类型
     * @param params  错误的param，用空的JSONObject()表示
     * @param callbackId 调用jsb时传下来的callback_id，用于给jsb的回调做对应
     */
    fun sendError(message: String, params: JSONObject, callbackId: String) {
        val response = JSONObject()
        try {
            response.put("code", 0)
            response.put("msg", message)
            response.put("timestamp", System.currentTimeMillis())
            response.put("response_id", callbackId)
            response.put("params", params)
        } catch (e1: JSONException) {
        }
        callback.send("$response")
    }

    /**
     * 这里注册所有jsb调用，jsb统一由这里分发
     */
    private fun registerHandlers() {
        // The order here is the order in which dispatch searches handlers.
        handlers.add(DyJSBContinuePay.getInstance())
        handlers.add(DyJSBDownloadDy.getInstance())
        handlers.add(DyJSBCloseCallback.getInstance()) // 通知前端信息
        handlers.add(DyJSBOpenAppSchema.getInstance())
    }

    /**
     * js调用一个原生方法，method为方法名，params为方法参数
     */
    @JavascriptInterface
    fun jsbCall(params: String) {
        try {
            val json = JSONObject(params)
            // optString yields an empty string for missing keys, so a missing method ends in the
            // unregistered error.
            val method = json.optString("method")
            val bizParams = json.optString("params")
            val callbackId = json.optString("callback_id")
            dispatch(method, bizParams, callbackId)
        } catch (e: JSONException) {
            val errorMessage = Log.getStackTraceString(e)
            val params = JSONObject()
            // Input that is not JSON has no readable callback_id, so the error is sent with an
            // empty response_id.
            sendError(errorMessage, params, "")
        }
    }


}
