/*
 * Takes JsbBridge's answers to the page, as JSON text.
 */
package com.ss.android.dypay.webview

interface BridgeCallback {
    fun send(message: String)
}
