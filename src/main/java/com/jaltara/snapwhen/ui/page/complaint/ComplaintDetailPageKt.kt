package com.jaltara.snapwhen.ui.page.complaint

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.jaltara.snapwhen.ui.nav.AppNav
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

// The AppealHintCard composable from the complaint detail page.
// It draws a warning-coloured card with a tip line, explanatory texts and a button
// that opens the appeal submission screen for the given complaint.
@Composable
private fun AppealHintCard(complaintId: String) {
    val colors = AppTheme.colors

    // The top padding comes before background, so that gap stays outside the warning colour; the
    // second padding is the inner spacing inside the card.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = AppDimensions.spacingSm)
            .background(
                color = colors.warningBg,
                shape = RoundedCornerShape(AppDimensions.radiusLg)
            )
            .padding(AppDimensions.spacingMd)
    ) {
        Row(modifier = Modifier.fillMaxWidth()) {
            Text(
                text = "💡",
                fontSize = AppDimensions.fontMd
            )
            // weight(1f) gives the texts the width left after the icon, so long lines wrap beside
            // it and don't push it off the card.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .padding(start = AppDimensions.spacingSm)
            ) {
                Text(
                    text = "如对处理结果有异议，可申请申诉",
                    color = colors.textSecondary,
                    fontSize = AppDimensions.fontSm
                )
                Text(
                    text = "申诉将由内容方提交，复核结论以站内信通知",
                    modifier = Modifier.padding(top = 2.dp),
                    color = colors.textTertiary,
                    fontSize = AppDimensions.fontXs
                )
            }
        }

        // 申诉按钮 - 跳转到申诉提交页
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = AppDimensions.spacingSm)
                .height(40.dp)
                .background(
                    color = colors.primary,
                    shape = RoundedCornerShape(AppDimensions.radiusFull)
                )
                .clickable {
                    // The route name and the "complaintId" key must match what the appeal
                    // submission screen reads, or it opens without the complaint. Because
                    // clickable follows the top padding, the gap above the button does not respond
                    // to taps.
                    AppNav.push("AppealSubmit", mapOf("complaintId" to complaintId))
                },
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = "申请申诉",
                color = colors.textInverse,
                fontSize = AppDimensions.fontBase,
                fontWeight = FontWeight.Medium
            )
        }
    }
}
