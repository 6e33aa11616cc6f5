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
 * Full-screen confirmation overlay for deleting the uploaded photo. All state, visibility and the
 * busy flag, comes from the controller, so this composable holds none of its own.
 */
@Composable
private fun DeletePhotoConfirmDialog(controller: LowScoreDetailController) {
    val colors = AppTheme.colors
    // Tapping the scrim dismisses the dialog, but not while a delete is in progress, so the
    // overlay stays up until onDeletePhoto finishes.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(ComponentScrim.darkForty)
            .clickable { if (!controller.isDeletingPhoto) controller.setShowDeletePhotoDialog(false) },
        contentAlignment = Alignment.Center,
    ) {
        // The card takes 72% of the parent width, e.g. about 259dp on a 360dp-wide screen, and
        // sits centred over the scrim.
        Column(
            modifier = Modifier
                .fillMaxWidth(0.72f)
                .background(colors.card, RoundedCornerShape(AppDimensions.radiusXl)),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // 图标
            Box(
                modifier = Modifier
                    .padding(top = AppDimensions.spacingXl)
                    .size(56.dp)
                    .background(colors.dangerBg, CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                Text(text = "\uD83D\uDCF7", fontSize = 28.sp)
            }
            // 标题
            Text(
                text = "删除实拍照片",
                modifier = Modifier.padding(top = AppDimensions.spacingMd),
                color = colors.textPrimary,
                fontSize = AppDimensions.fontMd,
                fontWeight = FontWeight.Medium,
            )
            // 说明
            Text(
                text = "删除后可重新上传照片，但已生成的AI建议也会一并清除。确定要删除吗？",
                modifier = Modifier.padding(
                    start = AppDimensions.spacingLg,
                    top = AppDimensions.spacingSm,
                    end = AppDimensions.spacingLg,
                ),
                color = colors.textSecondary,
                fontSize = AppDimensions.fontSm,
                textAlign = TextAlign.Center,
                lineHeight = 20.sp,
            )
            // 按钮
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        start = AppDimensions.spacingLg,
                        top = AppDimensions.spacingXl,
                        end = AppDimensions.spacingLg,
                        bottom = AppDimensions.spacingLg,
                    ),
                horizontalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm),
            ) {
                // Cancel only hides the dialog; it does not read isDeletingPhoto.
                DialogGhostButton(
                    text = "取消",
                    modifier = Modifier.weight(1f),
                    onClick = { controller.setShowDeletePhotoDialog(false) },
                )
                // Disabled while isDeletingPhoto is true so onDeletePhoto cannot be fired again
                // mid-delete; the label switches to show progress.
                DialogDangerButton(
                    text = if (controller.isDeletingPhoto) "删除中..." else "删除",
                    enabled = !controller.isDeletingPhoto,
                    modifier = Modifier.weight(1f),
                    onClick = controller::onDeletePhoto,
                )
            }
        }
    }
}
