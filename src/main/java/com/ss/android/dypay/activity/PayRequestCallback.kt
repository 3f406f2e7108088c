/*
 * Answers the cashier server's reply when no payment app is present: the loading view closes,
 * then the merchant's popup page opens when its config names one, or the payment ends with code
 * "1" and the not-installed text.
 */
package com.ss.android.dypay.activity

import com.ss.android.dypay.R
import com.ss.android.dypay.api.DyPayConstant
import com.ss.android.dypay.views.LoadingView
import obritro.PayManager
import obritro.SdkConfig

internal class PayRequestCallback(
    private val activity: DyPayEntranceActivity,
    private val loadingView: LoadingView
) : PayManager.Callback {

    override fun onResult(config: SdkConfig?) {
        loadingView.dismiss()
        if (!config?.popup?.url.isNullOrEmpty()) {
            activity.handleCancelPopup(config, "no_app")
        } else {
            activity.finishWithResult(DyPayConstant.RESULT_CODE_CANCEL.toString(), activity.getString(R.string.dypay_uninstall_douyin))
        }
    }
}
