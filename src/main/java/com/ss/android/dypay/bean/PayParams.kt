/*
 * The identifiers of one payment, read from its payInfo.
 */
package com.ss.android.dypay.bean

class PayParams {
    var appId: String = ""
    var partnerId: String = ""
    var prepayId: String = ""
}
