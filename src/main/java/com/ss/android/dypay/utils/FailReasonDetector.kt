/*
 * Finds why launching a payment app may have failed: whether the package is installed, enabled,
 * and at which version. Null when the package manager cannot be asked.
 */
package com.ss.android.dypay.utils

import android.content.Context
import android.content.pm.PackageManager

object FailReasonDetector {
    @JvmStatic
    fun detect(context: Context, packageName: String): Map<String, String>? {
        return try {
            val info = context.packageManager.getPackageInfo(packageName, 0)
            mapOf(
                "package" to packageName,
                "installed" to "1",
                "enabled" to if (info.applicationInfo?.enabled == false) "0" else "1",
                "version_name" to (info.versionName ?: "")
            )
        } catch (e: PackageManager.NameNotFoundException) {
            mapOf("package" to packageName, "installed" to "0")
        } catch (e: Throwable) {
            null
        }
    }
}
