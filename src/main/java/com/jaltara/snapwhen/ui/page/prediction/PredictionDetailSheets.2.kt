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
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

@Composable
fun DeletePhotoConfirmOverlay(
    state: PredictionDetailState,
    onConfirm: () -> Unit,
) {
    val colors = AppTheme.colors
    // With a null detail or either count missing, atLimit is false and the body shows the
    // re-upload wording.
    val detail = state.detail
    // Once the upload limit is reached, deleting the photo means no further upload is possible.
    val atLimit = detail?.maxPhotoUploadCount != null &&
        detail.photoUploadCount != null &&
        detail.photoUploadCount!! >= detail.maxPhotoUploadCount!!
    // Keyed on state, so the lambda is rebuilt only when a different state instance is passed in.
    val dismiss = remember(state) { { state.showDeletePhotoDialog = false } }
    // While a delete is running, the scrim is disabled, so tapping outside cannot close the
    // overlay mid-request.
    ConfirmOverlayScrim(enabled = !state.isDeletingPhoto, onDismiss = dismiss)
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        // The card takes 72% of the available width and is centred by the enclosing Box.
        Column(
            modifier = Modifier
                .fillMaxWidth(0.72f)
                .clip(RoundedCornerShape(AppDimensions.radiusXl))
                .background(colors.card),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top,
        ) {
            ConfirmIcon(symbol = "📷", tint = colors.danger, bg = colors.dangerBg, top = AppDimensions.spacingXl)
            ConfirmTitle("删除实拍照片")
            ConfirmBody(
                if (atLimit) {
                    "本次删除后将无法再上传照片（已达3次上传上限）。已生成的AI建议也会一并清除。确定要删除吗？"
                } else {
                    "删除后可重新上传照片，但已生成的AI建议也会一并清除。确定要删除吗？"
                }
            )
            Row(
                modifier = Modifier.fillMaxWidth()
                    .padding(start = AppDimensions.spacingLg, top = AppDimensions.spacingXl,
                        end = AppDimensions.spacingLg, bottom = AppDimensions.spacingLg),
                horizontalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm),
                verticalAlignment = Alignment.Top,
            ) {
                ConfirmGhostButton("取消", Modifier.weight(1f), remember(state) { { state.showDeletePhotoDialog = false } })
                // Disabled during deletion, so onConfirm cannot fire again until isDeletingPhoto
                // clears.
                ConfirmSolidButton(
                    text = if (state.isDeletingPhoto) "删除中..." else "删除",
                    color = colors.danger,
                    enabled = !state.isDeletingPhoto,
                    modifier = Modifier.weight(1f),
                    onClick = onConfirm,
                )
            }
        }
    }
}
