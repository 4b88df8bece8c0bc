/*
 * Names the JSON key under which share parameters carry the QR-code image.
 */
package com.evneren.flash.ui.share

val qrCodeKey = "qrcode"
