/*
 * The transitions set with setAnimationResourceMap, by DyPayConstant's animation keys.
 */
package com.ss.android.dypay.utils

object AnimationConfig {
    @JvmStatic
    @Volatile
    var resourceMap: Map<String, Int>? = null
}
