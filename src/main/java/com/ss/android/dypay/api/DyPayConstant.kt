/*
 * Holds the shared constants of the payment API: the numeric result codes, the keys used in
 * payInfo and result maps, four animation keys and a pay-source value. It also builds the standard
 * failure result. The codes are ints here, but result maps carry them as strings.
 */
package com.ss.android.dypay.api

object DyPayConstant {
    /** 支付结果码：支付成功 */
    const val RESULT_CODE_SUCCESS = 0

    /** 支付结果码：支付取消 */
    const val RESULT_CODE_CANCEL = 1

    /** 支付结果码：支付失败，支付过程中发生错误 */
    const val RESULT_CODE_FAILED = 2

    /** 支付结果码：支付处理中 */
    const val RESULT_CODE_PROCESSING = 3

    /** SDK版本错误 */
    const val CJ_PAY_SDK_VERSION_ERROR = 100

    /** 重复请求 */
    const val RESULT_CODE_DUPLICATED_BLOCK = 103

    /** 登录操作 */
    const val RESULT_CODE_LOGIN_OPT = 201


    /** 登录操作（hotsoon） */
    const val RESULT_CODE_LOGIN_OPT_HOTSOON = 202


    /** payInfo map中的key：partnerId */
    const val K_PAY_INFO_PARAM_PARTNERID = "partnerid"

    /** payInfo map中的key：prepayId */
    const val K_PAY_INFO_PARAM_PREPAYID = "prepayid"

    /** payInfo map中的key：pre_entrustweb_id */
    const val K_PAY_INFO_PARAM_PRE_ENTRUSTWEB_ID = "pre_entrustweb_id"

    /** payInfo map中的key：package */
    const val K_PAY_INFO_PARAM_PACKAGE = "package"

    /** payInfo map中的key：noncestr */
    const val K_PAY_INFO_PARAM_NONCESTR = "noncestr"

    /** payInfo map中的key：SIGN */
    const val K_PAY_INFO_PARAM_SIGN = "sign"

    /** payInfo map中的key：Time Stamp */
    const val K_PAY_INFO_PARAM_TIMESTAMP = "timestamp"

    /**
     * All payInfo keys are lowercase strings, and every value passed with them is a String.
     */
    const val K_PAY_INFO_PARAM_APPID = "appid"

    /** 支付结果Map中的key：resultCode */
    const val KEY_RESULT_CODE = "resultCode"

    /** 支付结果Map中的key：errorMsg */
    const val KEY_RESULT_MSG = "errorMsg"

    /** 支付结果Map中的key：追加参数 */
    const val KEY_EXTRA_PARAMS = "extraParams"

    /**
     * Keys of this group go in String-to-String maps, so any numbers must be sent as text.
     */
    const val KEY_VERSION = "version"

    const val KEY_TOKEN = "token"

    const val KEY_PAY_SOURCE = "pay_source"
    // "outer_did" 外部did
    const val KEY_OUTER_DID = "outer_did"
    const val DY_PAY_SDK_ACTIVITY_ADD_IN_ANIMATION_KEY = "dy_pay_sdk_activity_add_in_animation_key"
    const val DY_PAY_SDK_ACTIVITY_REMOVE_OUT_ANIMATION_KEY = "dy_pay_sdk_activity_remove_out_animation_key"
    const val DY_PAY_SDK_ACTIVITY_FADE_IN_ANIMATION_KEY = "dy_pay_sdk_activity_fade_in_animation_key"
    const val DY_PAY_SDK_ACTIVITY_FADE_OUT_ANIMATION_KEY = "dy_pay_sdk_activity_fade_out_animation_key"

    const val V_PAY_SOURCE_OUTER_BDPAY = "outer_bdpay"

    /**
     * 生成支付失败的结果Map
     * */
    fun getErrorResult(errorMsg: String = ""): Map<String, String> {
        // The code is converted with toString, so a failure looks like
        // {"resultCode":"2","errorMsg":msg}. The default message is the empty string.
        return mapOf(
            KEY_RESULT_CODE to DyPayConstant.RESULT_CODE_FAILED.toString(),
            KEY_RESULT_MSG to errorMsg
        )
    }

}
