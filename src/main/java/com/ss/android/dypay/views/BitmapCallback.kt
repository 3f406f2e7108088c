package com.ss.android.dypay.views

import android.graphics.Bitmap

internal class BitmapCallback(private val owner: ImageLoadTask) : (Bitmap?) -> Unit {

	override fun invoke(p1: Bitmap?) {
		if (p1 != null) {
			owner.owner.logoView?.setImageBitmap(p1)
		}
	}
}
