/*
 * Tells large-screen, foldable and wearable devices from phones.
 */
package com.ss.android.dypay.utils

import android.content.res.Configuration
import android.content.res.Resources
import com.ss.android.dypay.base.ContextHolder

class DeviceTypeChecker {

    fun isLargeScreen(): Boolean {
        // The size class is masked out of the system configuration; since SMALL, NORMAL, LARGE and
        // XLARGE rise in that order, both LARGE and XLARGE count as large.
        val layout = Resources.getSystem().configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK
        return layout >= Configuration.SCREENLAYOUT_SIZE_LARGE
    }

    fun isFoldScreen(): Boolean {
        // False when no context was set or it was collected; otherwise the device counts as
        // foldable only if it reports a hinge-angle sensor.
        val context = ContextHolder.context?.get() ?: return false
        return context.packageManager.hasSystemFeature("android.hardware.sensor.hinge_angle")
    }

    fun isWearable(): Boolean {
        // Only the watch UI mode type counts as wearable.
        val uiMode = Resources.getSystem().configuration.uiMode and Configuration.UI_MODE_TYPE_MASK
        return uiMode == Configuration.UI_MODE_TYPE_WATCH
    }

    companion object {
        @JvmStatic
        val instance = DeviceTypeChecker()
    }
}
