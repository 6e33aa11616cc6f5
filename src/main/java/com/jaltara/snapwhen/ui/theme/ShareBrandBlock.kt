/*
 * Immutable settings for the branding on a share image: whether to show a QR code, its URL and
 * caption, and a slogan.
 */
package com.jaltara.snapwhen.ui.theme

data class ShareBrandBlock(
    val showQr: Boolean, val qrUrl: String, val qrCaption: String, val slogan: String
)
