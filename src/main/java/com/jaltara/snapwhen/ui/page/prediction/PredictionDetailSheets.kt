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

// Delete-confirmation overlay for a prediction record: a dimmed scrim with a centred card
// that shows a warning icon, a title, a message and cancel/delete buttons.
@Composable
fun DeleteRecordConfirmOverlay(
    state: PredictionDetailState,
    onConfirm: () -> Unit
) {
    val colors = AppTheme.colors
    // Records that already have a photo get an extra hint that the photo is kept.
    val hasPhoto = state.detail?.status == "photo_uploaded" || state.detail?.status == "verified"
    // If detail is null, both status checks are false, so the shorter message without the photo
    // hint is shown.
    val description = if (hasPhoto) {
        "删除后不可恢复，确定要删除这条预测记录吗？照片将保留在\"我的照片\"中。"
    } else {
        "删除后不可恢复，确定要删除这条预测记录吗？"
    }

    // Outside taps are ignored while a delete is running, so the dialog cannot close mid-request.
    // The scrim is emitted before the card so the card draws above it.
    ConfirmOverlayScrim(enabled = !state.isDeleting, onDismiss = { state.showDeleteDialog = false })

    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        // The card takes 72% of the available width, e.g. about 259dp on a 360dp-wide screen.
        Column(
            modifier = Modifier
                .fillMaxWidth(0.72f)
                .clip(RoundedCornerShape(AppDimensions.radiusXl))
                .background(colors.card),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            ConfirmIcon(
                symbol = "🗑",
                tint = colors.danger,
                bg = colors.dangerBg,
                top = AppDimensions.spacingXl
            )

            ConfirmTitle("删除预测记录")
            ConfirmBody(description)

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
                // Both buttons have weight 1f, so they split the row width equally after the
                // spacing.
                ConfirmGhostButton(
                    text = "取消",
                    modifier = Modifier.weight(1f),
                    onClick = { state.showDeleteDialog = false }
                )
                // While deleting, the button is disabled and relabelled, so onConfirm cannot fire
                // a second time.
                ConfirmSolidButton(
                    text = if (state.isDeleting) "删除中..." else "删除",
                    color = colors.danger,
                    enabled = !state.isDeleting,
                    modifier = Modifier.weight(1f),
                    onClick = onConfirm
                )
            }
        }
    }
}
