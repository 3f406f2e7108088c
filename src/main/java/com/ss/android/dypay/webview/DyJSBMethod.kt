/*
 * Marks a JSB method with the name the page calls it by.
 */
package com.ss.android.dypay.webview

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class DyJSBMethod(val method: String)
