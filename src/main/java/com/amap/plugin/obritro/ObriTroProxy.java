/*
 * Sends payment requests to the DyPay SDK and turns its answers into JSON strings for the caller's
 * callback. pay first checks its inputs, then flattens the JSON parameter string into a string map
 * with parseParam. It gives that map to a new DyPay bound to the activity and passes the SDK's
 * result map through buildResult to the callback. Missing inputs are answered with code 1599. A
 * null result map, or any Exception or Error thrown while starting the payment, is answered with
 * 1598. One instance is shared through a holder class, and every step is logged through PayLogger,
 * with outcomes also sent to PayLogger.report.
 */
package com.amap.plugin.obritro;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.amap.bundle.pay.douyin.IDouyinPayService;
import com.ss.android.dypay.api.DyPay;
import com.ss.android.dypay.api.IDyPayResultCallback;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ObriTroProxy {

    private static final String JSON_KEY_PAY_SCORE_APPLY_TOKEN = "payscore_apply_token";
    private static final String JSON_KEY_APP_ID                = "appid";
    private static final String JSON_KEY_PRE_PAY_ID            = "prepayid";
    private static final String JSON_KEY_PARTNER_ID            = "partnerid";
    private static final String JSON_KEY_NONCE_STR             = "noncestr";
    private static final String JSON_KEY_TIME_STAMP            = "timestamp";
    private static final String JSON_KEY_PACKAGE               = "package";
    private static final String JSON_KEY_SIGN                  = "sign";

    public static final String TAG                                        = "ObriTroProxy";

    public static final  String CODE_PAY_RESULT_SUCCESS                   = "0";
    public static final  String CODE_PAY_RESULT_USER_CANCEL               = "1";
    private static final String CODE_PAY_RESULT_FAILED                    = "2";
    public static final  String CODE_PAY_RESULT_PROCESSING                = "3";
    private static final String CODE_PAY_RESULT_APP_VERSION_LOW           = "100";

    private volatile IDouyinPayService    mBaseService;

    /**
     * These local error codes go to the callback as strings, "1598" or "1599". SDK outcomes pass
     * on the SDK's own resultCode instead.
     */
    private static final int    CODE_ERROR_CALL_THIRD_PAYMENT_FAILURE = 1598;
    private static final int    CODE_ERROR_PARAM                      = 1599;
    /**
     * Prebuilt parameter-error payload. It is used when getJsonObject yields null and when the SDK
     * hands back a null result map.
     */
    private static final String CALL_BACK_DEFAULT                     = "{\"code\":\"1599\"}";

    /**
     * Puts the three SDK fields under "result" and repeats resultCode at the top level as "code".
     * For example, ("0","ok","x") gives code "0" plus result {resultCode "0", errorMsg "ok",
     * extraParams "x"}. org.json's put drops a key whose value is null, so missing SDK fields are
     * simply left out. On JSONException the method returns an empty string.
     */
    @Nullable
    private String buildResult(String resultCode, String errorMsg, String extraParams) {
        String jsCallback;

        try {
            JSONObject resultJson = new JSONObject();
            resultJson.put("resultCode", resultCode);
            resultJson.put("errorMsg", errorMsg);
            resultJson.put("extraParams", extraParams);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", resultCode);
            jsonObject.putOpt("result", resultJson);

            jsCallback = jsonObject.toString();
        } catch (JSONException e) {
            jsCallback = "";
            PayLogger.error(PayLogger.TAG_DOU_YIN, "buildResult error:" + Log.getStackTraceString(e));
        }

        return jsCallback;
    }

    /**
     * INSTANCE is built when this holder class is first initialized, which happens on the first
     * getInstance call. The JVM makes that class initialization thread-safe.
     */
    public static class ObriTroProxyHolder {
        private static final ObriTroProxy INSTANCE = new ObriTroProxy();
        private ObriTroProxyHolder() {

        }
    }

    public static ObriTroProxy getInstance() {
        return ObriTroProxyHolder.INSTANCE;
    }

    /**
     * The object is assigned before put runs, so a failing put still returns it, without "code".
     * Null comes back only if the constructor throws, and pay then falls back to
     * CALL_BACK_DEFAULT.
     */
    private JSONObject getJsonObject(int code) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("code", code);
        } catch (Exception e) {
            PayLogger.error(PayLogger.TAG_DOU_YIN,
                    "getJsonObject error:" + Log.getStackTraceString(e));
        }
        return jsonObject;
    }


    /**
     * Copies only top-level keys, turning each value into a string with optString. For example,
     * {"appid":"a","timestamp":123} becomes appid→"a" and timestamp→"123". Malformed JSON throws
     * in the constructor and yields an empty map. A failure on a single key skips just that key.
     */
    private Map<String, String> parseParam(String param) {
        PayLogger.log(PayLogger.TAG_DOU_YIN, "parseParam() param:" + param);

        Map<String, String> params = new HashMap<>(7);
        try {
            JSONObject jsonObject = new JSONObject(param);
            Iterator<String> iterator = jsonObject.keys();

            while (iterator.hasNext()) {
                try {
                    String key = iterator.next();
                    String value = jsonObject.optString(key);

                    params.put(key, value);
                    PayLogger.log(PayLogger.TAG_DOU_YIN,
                            "parseParam() key:" + key + ",value:" + value);
                } catch (Exception e) {
                    PayLogger.error(PayLogger.TAG_DOU_YIN,
                            "parseParam() parse jsonObject error:" + Log.getStackTraceString(e));
                }
            }
        } catch (JSONException e) {
            PayLogger.error(PayLogger.TAG_DOU_YIN, "parseParam error:" + Log.getStackTraceString(e));
        }
        return params;
    }

    public String getDefaultCallBack() {
        return CALL_BACK_DEFAULT;
    }

    public String getSdkVersion() {
        String version = DyPay.getSdkVersion();
        PayLogger.log(PayLogger.TAG_DOU_YIN, "getSdkVersion():" + version);
        return version;
    }

    public void setAppId(String appId) {
        PayLogger.log(PayLogger.TAG_DOU_YIN, "setAppId() appId:" + appId);
        DyPay.setAppId(appId);
    }

    public void pay(Activity activity, String param, IDouyinPayService.IObriTroCallback dyPayCallback) {
        PayLogger.log(PayLogger.TAG_DOU_YIN,
                "pay() param:" + param + " dyPayCallback:" + dyPayCallback);
        // With no callback there is nobody to notify, so the request is dropped after logging and
        // the SDK is never called.
        if (dyPayCallback == null) {
            PayLogger.error(PayLogger.TAG_DOU_YIN, "pay() dyPayCallback is null");
            return;
        }

        // A null activity, or a null or empty param, is answered at once with code 1599 and the
        // SDK is not touched. Invalid but non-empty JSON gets past this check.
        if (activity == null || TextUtils.isEmpty(param)) {
            PayLogger.error(PayLogger.TAG_DOU_YIN, "pay() activity or param is null");
            JSONObject jsonObject = getJsonObject(CODE_ERROR_PARAM);
            String callbackStr;
            //参数错误
            if (jsonObject == null) {
                callbackStr = CALL_BACK_DEFAULT;
                PayLogger.error(PayLogger.TAG_DOU_YIN,
                        "pay() params is invalid jsonObject is null, callback default:" + callbackStr);
            } else {
                callbackStr = jsonObject.toString();
                PayLogger.error(PayLogger.TAG_DOU_YIN,
                        "pay() params is invalid activity:" + activity + " param:" + param + " callback:" + callbackStr);
            }

            dyPayCallback.onResult(String.valueOf(CODE_ERROR_PARAM), callbackStr);
            return;
        }

        // If param is not valid JSON, this map is empty and the payment still goes on to the SDK
        // with no parameters.
        Map<String, String> params = parseParam(param);

        PayLogger.log(PayLogger.TAG_DOU_YIN,
                "pay() before param:" + param + " dyPayCallback:" + dyPayCallback);


        // Catching Error as well as Exception means any failure while creating DyPay or starting
        // the payment reaches the caller as code 1598 and does not propagate.
        try {
            DyPay dyPay = new DyPay(activity);
            // The result arrives through this listener, possibly after pay has returned, so the
            // "after" log line may come before the outcome.
            dyPay.pay(params, new IDyPayResultCallback() {
                @Override
                public void onResult(Map<String, String> result) {
                    // A null map carries no resultCode, so the local failure code 1598 is sent
                    // with the default payload.
                    if (result == null) {
                        PayLogger.error(PayLogger.TAG_DOU_YIN,
                                "pay() onResult map is null");
                        dyPayCallback.onResult(String.valueOf(CODE_ERROR_CALL_THIRD_PAYMENT_FAILURE), CALL_BACK_DEFAULT);
                        return;
                    }

                    String resultCode = result.get("resultCode");
                    String errorMsg = result.get("errorMsg");
                    String extraParams = result.get("extraParams");

                    String resultJson = buildResult(resultCode, errorMsg, extraParams);
                    PayLogger.log(PayLogger.TAG_DOU_YIN,
                            "pay() onResult() result:" + resultJson);
                    Log.i(PayLogger.TAG_DOU_YIN, "pay() onResult() result:" + resultJson);

                    // Writes the outcome with a subTag built from the code. A resultCode of "0" is
                    // reported as "obritro - 0".
                    PayLogger.report(PayLogger.TAG_DOU_YIN, PayLogger.TAG_DOU_YIN, resultJson, resultCode);

                    if (dyPayCallback == null) {
                        PayLogger.error(PayLogger.TAG_DOU_YIN,
                                "pay() jsCallback is null pay-onResult():" + resultJson);
                        return;
                    }
                    PayLogger.log(PayLogger.TAG_DOU_YIN,
                            "pay() before jsCallback.callback result:" + resultJson);
                    // The SDK's raw resultCode is forwarded as the first argument. Callers
                    // therefore see SDK codes here and 1598 or 1599 only for local failures.
                    dyPayCallback.onResult(resultCode, resultJson);
                    PayLogger.log(PayLogger.TAG_DOU_YIN,
                            "pay() end jsCallback.callback result:" + resultJson);
                }
            }, true);
        } catch (Exception | Error e) {
            // Builds the same payload shape an SDK answer would have, with code 1598, a fixed
            // message and an empty extraParams.
            String resultJson = buildResult(String.valueOf(CODE_ERROR_CALL_THIRD_PAYMENT_FAILURE),
                    "call third payment failure", "");
            PayLogger.report(PayLogger.TAG_DOU_YIN, PayLogger.TAG_DOU_YIN, resultJson, String.valueOf(CODE_ERROR_CALL_THIRD_PAYMENT_FAILURE));
            PayLogger.error(PayLogger.TAG_DOU_YIN,
                    "pay() exception:" + Log.getStackTraceString(e));


            if (dyPayCallback == null) {
                PayLogger.error(PayLogger.TAG_DOU_YIN,
                        "pay() exception jsCallback is null pay-onResult():" + resultJson);
                return;
            }

            PayLogger.log(PayLogger.TAG_DOU_YIN,
                    "pay() exception before jsCallback.callback result:" + resultJson);
            dyPayCallback.onResult(String.valueOf(CODE_ERROR_CALL_THIRD_PAYMENT_FAILURE), resultJson);
            PayLogger.log(PayLogger.TAG_DOU_YIN,
                    "pay() exception end jsCallback.callback result:" + resultJson);
        }

        PayLogger.log(PayLogger.TAG_DOU_YIN,
                "pay() after param:" + param + " dyPayCallback:" + dyPayCallback);
    }

    /**
     * A DyPay is built with the activity and discarded before the static check runs against the
     * given context. An exception from that construction reaches the caller, unlike in pay.
     */
    public boolean isDypayAppUsable(Activity activity, Context context) {
        new DyPay(activity);
        return DyPay.isDypayAppUsable(context);
    }
}
