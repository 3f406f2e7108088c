/*
 * Tells which payment app can take a payment: an app counts when it is installed and an activity
 * of it answers the app's scheme.
 */
package com.ss.android.dypay.utils

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build

class AppAvailabilityChecker {

    enum class AvailabilityStatus {
        AWEME_AVAILABLE,
        AWEME_LITE_AVAILABLE,
        AWEME_HOTSOON_AVAILABLE,
        NONE_AVAILABLE
    }

    /**
     * The first app that can pay, in the order main, lite, hotsoon.
     */
    fun checkAvailability(context: Context): AvailabilityStatus {
        return when {
            isAppAvailable(context, AWEME_PACKAGE, AWEME_SCHEME, null) -> AvailabilityStatus.AWEME_AVAILABLE
            isAppAvailable(context, "com.ss.android.ugc.aweme.lite", "ttcjpay://dypay/awemelite", null) -> AvailabilityStatus.AWEME_LITE_AVAILABLE
            isAppAvailable(context, "com.ss.android.ugc.live", "dypay8663://dypay/cashier", null) -> AvailabilityStatus.AWEME_HOTSOON_AVAILABLE
            else -> AvailabilityStatus.NONE_AVAILABLE
        }
    }

    /**
     * As isAppInstalled, and remembers the package of the last app found.
     */
    fun isAppAvailable(context: Context, packageName: String, scheme: String, minVersionCode: Long?): Boolean {
        val available = isAppInstalled(context, packageName, scheme, minVersionCode)
        if (available) {
            lastCheckedPackage = packageName
        }
        return available
    }

    companion object {
        private const val AWEME_PACKAGE = "com.ss.android.ugc.aweme"
        private const val AWEME_SCHEME = "dypay://aweme"

        @JvmStatic
        val instance = AppAvailabilityChecker()

        @JvmStatic
        @Volatile
        var lastCheckedPackage: String = ""

        /**
         * Whether any installed activity answers the scheme; with no scheme, the main app's.
         */
        @JvmStatic
        fun isSchemeAvailable(context: Context?, scheme: String?): Boolean {
            if (context == null) {
                return false
            }
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(scheme ?: AWEME_SCHEME))
            return intent.resolveActivity(context.packageManager) != null
        }

        /**
         * Whether the package is installed, at least at minVersionCode when one is given, and one
         * of its activities answers the scheme.
         */
        @JvmStatic
        fun isAppInstalled(context: Context?, packageName: String, scheme: String, minVersionCode: Long?): Boolean {
            if (context == null) {
                return false
            }
            val packageManager = context.packageManager
            try {
                val info = packageManager.getPackageInfo(packageName, 0)
                val versionCode = if (Build.VERSION.SDK_INT >= 28) info.longVersionCode else info.versionCode.toLong()
                if (minVersionCode != null && versionCode < minVersionCode) {
                    return false
                }
            } catch (e: PackageManager.NameNotFoundException) {
                return false
            }
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(scheme))
            intent.setPackage(packageName)
            return intent.resolveActivity(packageManager) != null
        }
    }
}
