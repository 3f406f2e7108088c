/*
 * The SDK's activities: each gives its layout and window background and starts its flow from
 * onCreate. Closing plays the transition set with setAnimationResourceMap.
 */
package com.ss.android.dypay.activity

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import com.ss.android.dypay.api.DyPayConstant
import com.ss.android.dypay.utils.AnimationConfig

abstract class BaseActivity : Activity() {

    abstract fun getLayoutId(): Int

    abstract fun getBackgroundColor(): Int

    abstract fun initPayFlow(savedInstanceState: Bundle?)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setBackgroundDrawable(ColorDrawable(getBackgroundColor()))
        setContentView(getLayoutId())
        initPayFlow(savedInstanceState)
    }

    override fun finish() {
        super.finish()
        val animations = AnimationConfig.resourceMap ?: return
        overridePendingTransition(
            animations[DyPayConstant.DY_PAY_SDK_ACTIVITY_FADE_IN_ANIMATION_KEY] ?: 0,
            animations[DyPayConstant.DY_PAY_SDK_ACTIVITY_REMOVE_OUT_ANIMATION_KEY] ?: 0
        )
    }
}
