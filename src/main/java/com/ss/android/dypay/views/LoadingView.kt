/*
 * Builds a loading dialog from an inflated layout, but only when the constructor gets a non-null
 * context, and keeps handles to its container, texts and logo so that updateLayout can resize
 * them. The context is held weakly. show and dismiss act only while that context is an Activity
 * that is still alive. With a null context every view stays null, and each method does nothing.
 */
package com.ss.android.dypay.views

import android.app.Activity
import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ss.android.dypay.R
import java.lang.ref.WeakReference

internal class LoadingView constructor(context: Context?) {
	val contextRef: WeakReference<Context?> = WeakReference(context)
	var container: LinearLayout? = null
	var messageView: TextView? = null
	var subMessageView: TextView? = null
	var logoView: ImageView? = null
	var dialog: LoadingDialog? = null

	/**
	 * 根据是否紧凑布局调整logo尺寸、顶部间距和文字大小
	 */
	fun updateLayout(isThinLayout: Boolean) {
		val context = contextRef.get() ?: return
		// Thin layout gives a 32dp logo, 24dp top padding and 13sp text; otherwise 52dp, 20dp and
		// 14sp. For example, 52dp at density 2 becomes 104px.
		val iconSize = (if (isThinLayout) 32 else 52).toFloat()
		val marginPx = (if (isThinLayout) 24 else 20).toFloat()
		if (logoView != null) {
			logoView?.let {
				it.layoutParams.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, iconSize, context.resources.displayMetrics).toInt()
				it.layoutParams.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, iconSize, context.resources.displayMetrics).toInt()
			}
		}
		if (container != null) {
			container?.setPadding(0, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, marginPx, context.resources.displayMetrics).toInt(), 0, 0)
		}
		if (messageView != null) {
			messageView?.textSize = if (isThinLayout) 13F else 14F
		}
	}

	/**
	 * 是否正在显示中..
	 */
	val isShowing get() = dialog?.isShowing

	/**
	 * 显示
	 */
	fun show(): Boolean {
		val context = this.contextRef.get()
		if (context is Activity && !context.isFinishing) {
			// Returns true only when the dialog was actually shown now, so calling it while it is
			// already showing returns false.
			if (dialog != null && !dialog!!.isShowing) {
				dialog?.show()
				return true
			}
		}
		return false
	}

	init {
		val context = contextRef.get()
		if (context != null) {
			val view = LayoutInflater.from(context).inflate(R.layout.dypay_loading_view_layout, null)
			container = view.findViewById<LinearLayout>(R.id.ll_dy_brand_loading)
			messageView = view.findViewById<TextView>(R.id.dy_brand_loading_message)
			subMessageView = view.findViewById<TextView>(R.id.dy_brand_loading_sub_message)
			logoView = view.findViewById<ImageView>(R.id.dy_brand_loading_iv_logo)

			val dialog = LoadingDialog(context, R.style.Dy_Pay_Dialog_Without_Layer)
			dialog.contentView = view
			dialog.setContentView(view)
			dialog.setOnKeyListener(LoadingKeyListener(dialog))
			// Not cancelable, so neither Back nor a touch outside closes it; only dismiss does.
			dialog.setCancelable(false)
			this.dialog = dialog
		}
	}

	/**
	 * 隐藏
	 */
	fun dismiss() {
		val activity = contextRef.get()
		// Unlike show, this checks isDestroyed rather than isFinishing, so a finishing activity
		// can still close its dialog; errors are printed, not thrown.
		if (activity is Activity && !activity.isDestroyed) {
			try {
				dialog?.dismiss()
			} catch (e: Exception) {
				e.printStackTrace()
			}
		}
	}
}
