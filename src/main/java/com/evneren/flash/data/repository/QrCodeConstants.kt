/*
 * Supplies the bundled drawable URI used as the poster's fallback QR code.
 */
package com.evneren.flash.data.repository

object QrCodeConstants {
    private const val QR_CODE_URI = "res://drawable/qrcode"

    fun getQrCodeUri() = QR_CODE_URI
}
