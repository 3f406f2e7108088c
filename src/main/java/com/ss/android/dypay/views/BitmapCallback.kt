/*
 * Puts a loaded bitmap into the owning loading view's logo and ignores null results.
 */
package com.ss.android.dypay.views

import android.graphics.Bitmap

internal class BitmapCallback(private val owner: ImageLoadTask) : (Bitmap?) -> Unit {

	override fun invoke(bitmap: Bitmap?) {
		if (bitmap != null) {
			owner.owner.logoView?.setImageBitmap(bitmap)
		}
	}
}
