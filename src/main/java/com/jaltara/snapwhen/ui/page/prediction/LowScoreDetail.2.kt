package com.jaltara.snapwhen.ui.page.prediction

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.ui.component.ShareButton
import com.jaltara.snapwhen.ui.component.ShareButtonStyle
import com.jaltara.snapwhen.ui.nav.AppNav
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

// Top bar of the low-score detail screen:
// a back control, the page title, a share button and a more button.
@Composable
fun LowScoreDetailTopBar(
    hasEvaluateResult: Boolean,
    hasRecordId: Boolean,
    onShare: () -> Unit,
    onMore: () -> Unit,
) {
    val colors = AppTheme.colors

    // ===== Navigation bar =====
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .height(48.dp)
                .background(colors.card)
                .border(1.dp, colors.borderLight, RoundedCornerShape(0.dp))
                .padding(start = AppDimensions.spacingLg, end = AppDimensions.spacingLg),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Clip comes before clickable so the press ripple stays inside the rounded corners. Back
        // calls AppNav.pop() directly rather than a caller-supplied callback.
        Row(
            modifier =
                Modifier
                    .clip(RoundedCornerShape(AppDimensions.radiusSm))
                    .clickable { AppNav.pop() },
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(text = "‹", color = colors.textPrimary, fontSize = 20.sp)
            Text(
                text = "返回",
                color = colors.textPrimary,
                fontSize = AppDimensions.fontBase,
                modifier = Modifier.padding(start = 2.dp),
            )
        }
        // weight(1f) takes all width left over by the back control and the right-side controls, so
        // the title is centred in that gap rather than on the screen.
        Text(
            text = "低分详情",
            color = colors.textPrimary,
            fontSize = AppDimensions.fontMd,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            modifier = Modifier.weight(1f),
        )
        // 占位对齐右侧
        if (hasEvaluateResult) {
            ShareButton(
                style = ShareButtonStyle.PLAIN,
                onClick = onShare,
            )
            // The more button appears only when both flags are true; hasRecordId alone shows
            // nothing.
            if (hasRecordId) {
                // The circle clip before clickable keeps the ripple round within the 40.dp target.
                Box(
                    modifier =
                        Modifier
                            .size(40.dp)
                            .clip(CircleShape)
                            .clickable { onMore() },
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = "⋯",
                        color = colors.textSecondary,
                        fontSize = 22.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }
        } else {
            // 40.dp matches the more button's size, so the right side takes space even without a
            // result. With a result but no record id, only the share button fills it.
            Spacer(Modifier.width(40.dp))
        }
    }
}
