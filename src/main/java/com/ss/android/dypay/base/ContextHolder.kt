/*
 * Holds the context the SDK was last set up with, weakly, so that it can still be collected.
 */
package com.ss.android.dypay.base

import android.content.Context
import java.lang.ref.WeakReference

object ContextHolder {
    @JvmStatic
    var context: WeakReference<out Context?>? = null
}
