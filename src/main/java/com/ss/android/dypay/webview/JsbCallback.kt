/*
 * Handed to each JSB method call by JsbBridge.
 */
package com.ss.android.dypay.webview

interface JsbCallback
