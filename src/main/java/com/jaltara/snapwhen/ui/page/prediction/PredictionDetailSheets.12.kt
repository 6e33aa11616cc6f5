package com.jaltara.snapwhen.ui.page.prediction

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme
import com.jaltara.snapwhen.ui.theme.SnapwhenTheme

@Composable
private fun StatusBadge(mark: String, text: String) {
    val colors = AppTheme.colors
    // The first padding sits outside the clipped pill as a start margin, and the second pads
    // inside the background. Swapping their order around clip/background would change which area
    // is tinted.
    Row(
        modifier = Modifier
            .padding(start = 6.dp)
            .clip(RoundedCornerShape(AppDimensions.radiusFull))
            .background(colors.successBg)
            .padding(horizontal = 8.dp, vertical = 3.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        Text(
            text = mark,
            modifier = Modifier.padding(end = 3.dp),
            color = colors.success,
            fontSize = 10.sp
        )
        Text(
            text = text,
            color = colors.success,
            fontSize = AppDimensions.fontXs
        )
    }
}

// An existing compare shows the first saved photo; a fresh one shows the just-uploaded photo.
private fun comparePhotoUrl(state: PredictionDetailState): String =
    if (state.isViewingExistingCompare) {
        // An empty photo list or a null url gives an empty string, not an exception.
        state.photos.firstOrNull()?.url.orEmpty()
    } else {
        // Before any upload result exists, this yields an empty string.
        state.uploadResult?.photoUrl.orEmpty()
    }

/**
 * Reads from the same source as comparePhotoUrl, so the flag matches the photo shown. A missing
 * detail or upload result counts as 0.
 */
private fun compareExifVerified(state: PredictionDetailState): Int =
    if (state.isViewingExistingCompare) {
        state.detail?.exifVerified ?: 0
    } else {
        state.uploadResult?.exifVerified ?: 0
    }

@Preview(showBackground = true)
@Composable
private fun SaveSuccessOverlayPreview() {
    SnapwhenTheme {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Box(
                modifier = Modifier
                    .size(56.dp)
                    .clip(RoundedCornerShape(AppDimensions.radiusFull))
                    .background(AppTheme.colors.success),
                contentAlignment = Alignment.Center
            ) {
                // A null description means screen readers skip this icon.
                Icon(
                    imageVector = Icons.Default.Check,
                    contentDescription = null,
                    tint = Color.White
                )
            }
        }
    }
}
