package com.jaltara.snapwhen.ui.page.prediction

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

// The photo-rejection card of the prediction detail screen. The card is hidden
// when there is no rejection reason; otherwise it shows a warning header, the
// reason title and text, and a button that lets the user replace the photo when
// that is allowed.
@Composable
fun PhotoRejectCard(state: PredictionDetailState, onReplace: () -> Unit) {
    val colors = AppTheme.colors

    // An empty reason hides the whole card, with no space left behind; the theme colours are read
    // before this check.
    if (state.photoRejectReason.isEmpty()) return

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = AppDimensions.spacingMd)
            .clip(RoundedCornerShape(AppDimensions.radiusXl))
            .background(colors.dangerBg)
            .padding(AppDimensions.cardPadding),
        verticalArrangement = Arrangement.spacedBy(AppDimensions.spacingMd),
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm)
        ) {
            Text(text = "⚠️", fontSize = AppDimensions.fontLg)
            // The weight lets a long header wrap beside the icon rather than overflow the row.
            Text(
                text = "照片未通过校验",
                fontSize = AppDimensions.fontBase,
                fontWeight = FontWeight.Bold,
                color = colors.danger,
                modifier = Modifier.weight(1f)
            )
        }

        Row(
            modifier = Modifier
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            Text(
                text = state.rejectTitleOf(state.photoRejectReason),
                fontSize = AppDimensions.fontSm,
                color = colors.danger,
                fontWeight = FontWeight.Medium,
                modifier = Modifier
                    .clip(RoundedCornerShape(AppDimensions.radiusSm))
                    .background(Color.White)
                    .padding(horizontal = 8.dp, vertical = 3.dp)
            )
            // The spacer takes the remaining width, so the title pill keeps its natural width at
            // the left.
            Spacer(modifier = Modifier.weight(1f))
        }

        // An empty reject text falls back to a fixed generic message, so the card never shows a
        // blank body.
        Text(
            text = state.photoRejectText.ifEmpty { "这张照片未通过合法性校验，请更换为符合要求的实拍照片后重新获取AI建议。" },
            fontSize = AppDimensions.fontSm,
            color = colors.textSecondary,
            lineHeight = 20.sp,
            modifier = Modifier
                .fillMaxWidth()
        )
        val detail = state.detail
        // Only an explicit false disables replacing: a null detail or a null canReplacePhoto both
        // count as allowed, so the button stays active until the detail says otherwise.
        val canReplace = detail?.canReplacePhoto != false
        // The box stays clickable when replacing is not allowed; the tap does nothing and the grey
        // background is the only sign of it.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(40.dp)
                .clip(RoundedCornerShape(AppDimensions.radiusFull))
                .background(if (canReplace) colors.primary else colors.textTertiary)
                .clickable { if (canReplace) onReplace() },
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = "更换照片",
                fontSize = AppDimensions.fontBase,
                fontWeight = FontWeight.Medium,
                color = colors.textInverse
            )
        }
    }
}
