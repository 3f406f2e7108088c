package com.ss.android.dypay.views

import android.graphics.drawable.AnimatedImageDrawable
import android.graphics.drawable.Drawable

/** Drawable 设置给试图 */
internal class DrawableCallback(private val owner: LoadingView,
                                private val fallback: () -> Unit) : (Drawable?) -> Unit {
	override fun invoke(p1: Drawable?) {
		if (p1 != null && p1 is AnimatedImageDrawable) {
			owner.logoView?.setImageDrawable(p1)
			p1.start()
		} else {
			fallback()
		}
	}
}
