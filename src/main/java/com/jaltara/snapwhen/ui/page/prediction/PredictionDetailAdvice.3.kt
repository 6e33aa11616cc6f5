package com.jaltara.snapwhen.ui.page.prediction

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.ui.component.angledGradientBackground
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

/** 「日出后上传」提示卡片 */
@Composable
fun InfoTipCard(state: PredictionDetailState, onBlocked: (String) -> Unit = {}) {
    val colors = AppTheme.colors
    // The clip comes before the gradient so the background is cut to the same rounded corners it
    // is drawn with.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = AppDimensions.spacingMd)
            .clip(RoundedCornerShape(AppDimensions.radiusLg))
            .angledGradientBackground(135f, listOf(colors.tipCardBgStart to 0f, colors.tipCardBgEnd to 1f), RoundedCornerShape(AppDimensions.radiusLg))
            .padding(AppDimensions.spacingMd)
            .clickable {
                // Open the upload sheet in add mode only when uploading is currently allowed
                if (validateUploadTime(state, onBlocked)) {
                    // Reset to add mode so a mode left over from an earlier replace-photo action
                    // does not carry into this opening of the sheet.
                    state.replacePhotoMode = false
                    state.showUploadSheet = true
                }
            },
        horizontalArrangement = Arrangement.spacedBy(AppDimensions.spacingMd),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier
                .size(40.dp)
                .clip(RoundedCornerShape(AppDimensions.radiusFull))
                .background(colors.primary),
            contentAlignment = Alignment.Center
        ) {
            Text("📷", fontSize = 18.sp)
        }
        // Weight 1 gives the text column all leftover width, keeping the chevron at the trailing
        // edge while long text wraps.
        Column(modifier = Modifier.weight(1f)) {
            // The heading follows the record type, sunrise or sunset, so the upload hint names the
            // right moment.
            Text(
                if (state.isSunriseRecord) "日出后上传你的实拍照片" else "日落后上传你的实拍照片",
                color = colors.textPrimary,
                fontSize = AppDimensions.fontBase,
                fontWeight = FontWeight.Medium
            )
            Text(
                "AI导师将为你点评作品，记录专属追光时刻",
                modifier = Modifier.padding(top = 3.dp),
                color = colors.textSecondary,
                fontSize = AppDimensions.fontXs
            )
        }
        Text("›", color = colors.textOrange, fontSize = 20.sp, modifier = Modifier.alpha(0.6f))
    }
}
