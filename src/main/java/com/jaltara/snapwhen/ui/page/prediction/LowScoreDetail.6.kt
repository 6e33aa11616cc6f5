package com.jaltara.snapwhen.ui.page.prediction

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.ui.component.ComponentScrim
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

/**
 * Full-screen delete confirmation driven by the controller. It reads isDeleting to lock the delete
 * action and clears showDeleteDialog to dismiss itself.
 */
@Composable
private fun DeleteConfirmDialog(controller: LowScoreDetailController) {
    val colors = AppTheme.colors

    // The box covers the whole screen with a dimming scrim and centres the card, so the scrim is
    // also the tap target for dismissal.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(ComponentScrim.darkForty)
            .clickable {
                // A tap on the scrim closes the dialog only while no delete is running, so it
                // stays visible until the in-flight deletion finishes.
                if (!controller.isDeleting) controller.showDeleteDialog = false
            },
        contentAlignment = Alignment.Center
    ) {
        // The card takes 72% of the available width, and its two buttons split the row evenly
        // through equal weights.
        Column(
            modifier = Modifier
                .fillMaxWidth(0.72f)
                .background(colors.card, RoundedCornerShape(AppDimensions.radiusXl)),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // 图标
            Box(
                modifier = Modifier
                    .padding(top = AppDimensions.spacingXl)
                    .size(56.dp)
                    .background(colors.dangerBg, CircleShape),
                contentAlignment = Alignment.Center
            ) {
                Text("🗑", fontSize = 28.sp)
            }

            // 标题
            Text(
                text = "删除预测记录",
                color = colors.textPrimary,
                fontSize = AppDimensions.fontMd,
                fontWeight = FontWeight.Medium,
                modifier = Modifier.padding(top = AppDimensions.spacingMd)
            )

            // 说明
            Text(
                text = "删除后不可恢复，确定要删除这条预测记录吗？",
                color = colors.textSecondary,
                fontSize = AppDimensions.fontSm,
                textAlign = TextAlign.Center,
                lineHeight = 20.sp,
                modifier = Modifier.padding(
                    start = AppDimensions.spacingLg,
                    top = AppDimensions.spacingSm,
                    end = AppDimensions.spacingLg
                )
            )

            // 按钮
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        start = AppDimensions.spacingLg,
                        end = AppDimensions.spacingLg,
                        top = AppDimensions.spacingXl,
                        bottom = AppDimensions.spacingLg
                    ),
                horizontalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm),
                verticalAlignment = Alignment.Top
            ) {
                DialogGhostButton(
                    text = "取消",
                    modifier = Modifier.weight(1f),
                    onClick = { controller.showDeleteDialog = false }
                )
                // While isDeleting is true the button is disabled and shows "删除中...", so repeated
                // taps cannot start a second onDeleteRecord call.
                DialogDangerButton(
                    text = if (controller.isDeleting) "删除中..." else "删除",
                    enabled = !controller.isDeleting,
                    modifier = Modifier.weight(1f),
                    onClick = controller::onDeleteRecord
                )
            }
        }
    }
}
