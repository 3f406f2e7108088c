/*
 * Picks the logo bitmap for a key. A live memory-cache hit goes straight to BitmapCallback;
 * otherwise a LoadRunnable is posted to the ImageManager handler. A null or empty key does
 * nothing.
 */
package com.ss.android.dypay.views

import android.graphics.Bitmap
import obritro.ImageManager
import obritro.LoadRunnable
import kotlin.jvm.internal.Ref

internal class ImageLoadTask(
		val owner: LoadingView,
		val key: String?
) : () -> Unit {
	override fun invoke() {
		val callback = BitmapCallback(this)
		if (!key.isNullOrEmpty()) {
			val bitmapRef = Ref.ObjectRef<Bitmap?>()
			val cache = ImageManager.bitmapCache
			// 先从内存缓存中取，已回收的bitmap视为未命中
			var bitmap: Bitmap? = cache.memoryCache.get(key)
			// This is true both for a missing entry and for a recycled one.
			if (bitmap?.isRecycled != false) {
				bitmap = null
			}
			bitmapRef.element = bitmap
			if (bitmap != null && !bitmap.isRecycled) {
				callback(bitmapRef.element)
			} else {
				try {
					// 缓存未命中时投递到handler异步加载
					ImageManager.handler.post(LoadRunnable(bitmapRef, key, callback))
				} catch (e: Throwable) {
					callback(null)
				}
			}
		}
	}
}
