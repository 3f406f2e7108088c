/*
 * The dialog that shows LoadingView's content.
 */
package com.ss.android.dypay.views

import android.app.Dialog
import android.content.Context
import android.view.View

internal class LoadingDialog(context: Context, theme: Int) : Dialog(context, theme) {
    @JvmField
    var contentView: View? = null
}
