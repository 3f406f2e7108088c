/*
 * Keeps Back from closing the loading dialog.
 */
package com.ss.android.dypay.views

import android.content.DialogInterface
import android.view.KeyEvent

internal class LoadingKeyListener(private val dialog: LoadingDialog) : DialogInterface.OnKeyListener {
    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        // Returning true consumes Back so the dialog stays; any other key is passed on.
        return keyCode == KeyEvent.KEYCODE_BACK
    }
}
