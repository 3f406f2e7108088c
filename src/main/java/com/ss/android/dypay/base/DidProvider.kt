/*
 * Gives the device id kept by the DeviceIdProvider that PayCleanup set up; empty before that.
 */
package com.ss.android.dypay.base

import obritro.PayCleanup

object DidProvider {
    @JvmStatic
    fun getDid(): String {
        return PayCleanup.provider?.getDeviceId() ?: ""
    }
}
