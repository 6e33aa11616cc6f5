/*
 * Draws a QR code for the given text on a Compose canvas. ZXing builds the module matrix once per
 * content string. Each draw fills the background, then paints one square for every set module.
 */
package com.jaltara.snapwhen.ui.component.share

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter

/** 分享卡扫码区：把 [content] 编成二维码，[color] 画码点，[background] 铺底。 */
@Composable
fun ShareQrCode(content: String, size: Dp, modifier: Modifier, color: Color, background: Color) {
    // The matrix is sized by the code itself (width 0), with a one-module quiet zone.
    val matrix = remember(content) {
        // Keyed on content only, so a change of size or colour redraws with the same matrix and
        // does not encode again.
        QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 0, 0, mapOf(EncodeHintType.MARGIN to 1))
    }
    Canvas(modifier = modifier.size(size)) {
        drawRect(background)
        // Cell size is a float so the grid exactly fills the width. For example, a 230px canvas
        // over a 23-module matrix (21 modules plus a one-module margin on each side) gives 10px
        // cells.
        val cell = this.size.width / matrix.width
        for (y in 0 until matrix.height) {
            for (x in 0 until matrix.width) {
                if (matrix.get(x, y)) drawRect(color, Offset(x * cell, y * cell), Size(cell, cell))
            }
        }
    }
}
