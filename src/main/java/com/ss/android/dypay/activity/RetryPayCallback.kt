/*
 * Answers the cashier server's reply to a continue-pay request after a cancel: the loading view
 * closes, then the payment app found now is launched again with trigger_from set to the scene, or,
 * with no answer, the cancel popup follows.
 */
package com.ss.android.dypay.activity

import com.ss.android.dypay.utils.AppAvailabilityChecker
import com.ss.android.dypay.views.LoadingView
import obritro.PayManager
import obritro.SdkConfig

internal class RetryPayCallback(
    private val activity: DyPayEntranceActivity,
    private val scene: String,
    private val loadingView: LoadingView
) : PayManager.Callback {

    override fun onResult(config: SdkConfig?) {
        loadingView.dismiss()
        if (config != null) {
            activity.launchPay(AppAvailabilityChecker.instance.checkAvailability(activity), scene)
        } else {
            activity.handleCancelPopup(activity.getSdkConfig(), scene)
        }
    }
}
