/*
 * A group of JSB methods, each marked with DyJSBMethod, that JsbBridge calls with the page's
 * activity, the call's params and a JsbCallback.
 */
package com.ss.android.dypay.webview

interface JsbHandler
