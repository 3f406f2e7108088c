/*
 * Shows an animated drawable in the loading view's logo and starts it; any other result, including
 * null, runs the fallback instead.
 */
package com.ss.android.dypay.views

import android.graphics.drawable.AnimatedImageDrawable
import android.graphics.drawable.Drawable

/** Drawable 设置给试图 */
internal class DrawableCallback(private val owner: LoadingView,
                                private val fallback: () -> Unit) : (Drawable?) -> Unit {
	override fun invoke(drawable: Drawable?) {
		if (drawable is AnimatedImageDrawable) {
			owner.logoView?.setImageDrawable(drawable)
			drawable.start()
		} else {
			fallback()
		}
	}
}
