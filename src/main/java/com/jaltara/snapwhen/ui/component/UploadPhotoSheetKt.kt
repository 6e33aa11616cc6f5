package com.jaltara.snapwhen.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme
import com.jaltara.snapwhen.ui.theme.SnapwhenTheme

private fun shootTimeValue(shootTime: MutableState<String>): String {
    return shootTime.value
}

private fun setShootTimeValue(shootTime: MutableState<String>, value: String) {
    shootTime.value = value
}

private fun shootAddressValue(shootAddress: MutableState<String>): String {
    return shootAddress.value
}

private fun setShootAddressValue(shootAddress: MutableState<String>, value: String) {
    shootAddress.value = value
}

private fun confirmPhotoUpload(
    canConfirm: Boolean,
    onConfirm: (String, String, String) -> Unit,
    selectedPhotoUri: String,
    shootTime: MutableState<String>,
    shootAddress: MutableState<String>,
) {
    // When confirmation isn't allowed, the call is a silent no-op.
    if (!canConfirm) {
        return
    }
    // Arguments go in the order photo URI, shoot time, shoot address.
    onConfirm(
        selectedPhotoUri,
        shootTime.value,
        shootAddress.value,
    )
}

@Composable
private fun OptionalSectionLabel(title: String) {
    val colors = AppTheme.colors

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = AppDimensions.spacingLg),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = title,
            color = colors.textPrimary,
            fontSize = AppDimensions.fontBase,
            fontWeight = FontWeight.Medium,
        )
        // Padding before the background spaces the badge from the title. Padding after it sizes
        // the pill around the text.
        Text(
            text = "选填",
            modifier = Modifier
                .padding(start = 8.dp)
                .background(colors.backgroundSecondary, CircleShape)
                .padding(horizontal = 8.dp, vertical = 2.dp),
            color = colors.textTertiary,
            fontSize = AppDimensions.fontXs,
        )
    }
}

// Draws a dashed rounded outline, inset by half the stroke width so it stays inside the bounds.
private fun Modifier.dashedBorder(
    shape: RoundedCornerShape,
    color: Color,
    width: Dp,
): Modifier = drawBehind {
    // Only the top-start corner is read, and its radius is used for all four corners. toPx
    // resolves percent-based corners against the current size.
    val radius = shape.topStart.toPx(size, this)
    val stroke = width.toPx()
    // Example: a 2px stroke on a 100×50 box draws a rect at (1,1) sized 98×48, so the stroke's
    // outer edge lands exactly on the bounds.
    drawRoundRect(
        color = color,
        topLeft = Offset(stroke / 2f, stroke / 2f),
        size = Size(size.width - stroke, size.height - stroke),
        cornerRadius = CornerRadius(radius, radius),
        style = Stroke(
            width = stroke,
            pathEffect = PathEffect.dashPathEffect(floatArrayOf(12f, 8f), 0f),
        ),
    )
}

@Composable
private fun UploadPhotoSheetContentPreview() {
    SnapwhenTheme {
        UploadPhotoSheetContent(
            onDismiss = {},
            onConfirm = { _, _, _ -> },
        )
    }
}
