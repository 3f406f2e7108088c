/*
 * Receives a payment's String result map; its keys and codes are in DyPayConstant.
 */
package com.ss.android.dypay.api

interface IDyPayResultCallback {
    /**
     * @param map 支付结果
     */
    fun onResult(map: Map<String, String>)
}
