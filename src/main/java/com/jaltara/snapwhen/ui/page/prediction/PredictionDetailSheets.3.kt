package com.jaltara.snapwhen.ui.page.prediction

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

// Replace-photo confirmation overlay: a scrim with a centred card that explains the
// consequences and offers a cancel button and a confirm button.

@Composable
fun ReplacePhotoConfirmOverlay(
    state: PredictionDetailState,
    onConfirm: () -> Unit,
) {
    val colors = AppTheme.colors

    // 遮罩遮盖整屏，点击关闭弹窗
    ConfirmOverlayScrim(true) { state.showReplacePhotoConfirm = false }

    // 居中的弹窗文案卡片（宽度为屏幕的72%）
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        // The card is 72% of the available width; on a 400dp-wide screen it is 288dp.
        Column(
            modifier = Modifier
                .fillMaxWidth(0.72f)
                .clip(RoundedCornerShape(AppDimensions.radiusXl))
                .background(colors.card),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // 标志图标
            ConfirmIcon("↻", colors.textOrange, colors.primaryLighter, AppDimensions.spacingXl)
            ConfirmTitle("更换照片并重新获取建议")
            // The remaining-count text is spliced in as-is between the two sentences; no space or
            // punctuation is added around it here.
            ConfirmBody("更换后需要重新拍摄并重新获取AI建议，当前已生成的AI建议与照片评分会被清除。${state.replaceRemainingText()}确定要继续吗？")

            // 顶对齐的两个按钮行（第一个取消，第二个更换照片）
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = AppDimensions.spacingLg, top = AppDimensions.spacingXl, end = AppDimensions.spacingLg, bottom = AppDimensions.spacingLg),
                horizontalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm),
                verticalAlignment = Alignment.Top,
            ) {
                // Both buttons take weight 1f, so they split the row width equally after the
                // spacing.
                ConfirmGhostButton("取消", Modifier.weight(1f)) {
                    state.showReplacePhotoConfirm = false
                }
                ConfirmSolidButton("更换照片", colors.primary, true, Modifier.weight(1f)) {
                    // The flag is cleared before onConfirm runs, so the overlay is dismissed even
                    // if the callback opens another screen or sets other state.
                    state.showReplacePhotoConfirm = false
                    onConfirm()
                }
            }
        }
    }
}
