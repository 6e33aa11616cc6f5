/*
 * Defines a share bottom sheet, its reusable content and a full-screen loading mask.
 * ShareActionSheet owns the modal container and the visibility gate. It passes callbacks into
 * ShareActionSheetContent, which draws the handle, the header and three capsule buttons through
 * SheetCapsuleButton. Closing is the caller's job: every dismiss path only calls onDismiss, so the
 * caller must flip visible to false. ShareLoadingMask is independent and is meant to be shown on
 * top while the share image is produced.
 */
package com.jaltara.snapwhen.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme
import com.jaltara.snapwhen.ui.theme.SnapwhenTheme

/**
 * 分享操作面板，基于 [ModalBottomSheet]：
 *  标题 `分享到` + 关闭按钮；操作项：`分享图片`、`保存到相册`、`取消`，垂直布局。
 */

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ShareActionSheet(
    visible: Boolean,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
    onShareImage: () -> Unit = {},
    onSaveToAlbum: () -> Unit = {},
) {
    // Returning before rememberModalBottomSheetState removes the sheet and its state from
    // composition, so each time visible turns true a fresh state is created.
    if (!visible) return
    // skipPartiallyExpanded makes the sheet open straight to full height instead of stopping at a
    // half-expanded step.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        modifier = modifier,
        sheetState = sheetState,
        shape = RoundedCornerShape(
            topStart = AppDimensions.radius2xl,
            topEnd = AppDimensions.radius2xl,
        ),
        containerColor = AppTheme.colors.card,
    ) {
        // Only the save path is wrapped to call onDismiss afterwards, so saving closes the sheet.
        // Sharing leaves it open until the caller hides it. The close icon and the cancel button
        // both go to onDismiss.
        ShareActionSheetContent(
            onShareImage = onShareImage,
            onSaveToAlbum = {
                onSaveToAlbum()
                onDismiss()
            },
            onClose = onDismiss,
        )
    }
}

/**
 * Kept apart from the modal so it can be previewed or embedded without a ModalBottomSheet. It
 * paints its own card background to match the sheet container color.
 */
@Composable
fun ShareActionSheetContent(
    modifier: Modifier = Modifier,
    onShareImage: () -> Unit = {},
    onSaveToAlbum: () -> Unit = {},
    onClose: () -> Unit = {},
) {
    val colors = AppTheme.colors
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(colors.card),
    ) {
        // 抓手
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(20.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top,
        ) {
            // A 40 by 4 dp pill drawn at the top of a 20 dp row, which serves as the grab handle.
            Box(
                modifier = Modifier
                    .size(width = 40.dp, height = 4.dp)
                    .background(colors.border, CircleShape),
            )
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = AppDimensions.spacingXl,
                    top = 0.dp,
                    end = AppDimensions.spacingXl,
                    bottom = AppDimensions.spacingMd,
                ),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // weight(1f) lets the title take all the free width, which pushes the close button to
            // the right edge.
            Text(
                text = "分享到",
                modifier = Modifier.weight(1f),
                color = colors.textPrimary,
                fontSize = AppDimensions.fontMd,
                fontWeight = FontWeight.Bold,
            )
            // clickable comes after background and size, so the tap target is exactly the 28 dp
            // circle.
            Box(
                modifier = Modifier
                    .size(28.dp)
                    .background(colors.backgroundSecondary, CircleShape)
                    .clickable(onClick = onClose),
                contentAlignment = Alignment.Center,
            ) {
                // The multiplication-x glyph serves as the close icon, so no icon asset is needed.
                Text(
                    text = "\u2715",
                    color = colors.textSecondary,
                    fontSize = 14.sp,
                )
            }
        }
        // spacedBy inserts the gap only between buttons, not before the first or after the last.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = AppDimensions.spacingLg,
                    top = 0.dp,
                    end = AppDimensions.spacingLg,
                    bottom = AppDimensions.spacingXl,
                ),
            verticalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm),
            horizontalAlignment = Alignment.Start,
        ) {
            SheetCapsuleButton(
                text = "分享图片",
                textColor = colors.textPrimary,
                onClick = onShareImage,
            )
            SheetCapsuleButton(
                text = "保存到相册",
                textColor = colors.textPrimary,
                onClick = onSaveToAlbum,
            )
            // Cancel is set apart only by its secondary text color. It calls the same onClose as
            // the header button.
            SheetCapsuleButton(
                text = "取消",
                textColor = colors.textSecondary,
                onClick = onClose,
            )
        }
    }
}

/**
 * The corner radius of 24 dp is half the 48 dp height, so both ends form full semicircles.
 */
@Composable
private fun SheetCapsuleButton(
    text: String,
    textColor: Color,
    onClick: () -> Unit,
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp)
            .background(AppTheme.colors.backgroundSecondary, RoundedCornerShape(24.dp))
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = text,
            color = textColor,
            fontSize = AppDimensions.fontBase,
            fontWeight = FontWeight.Medium,
        )
    }
}

/**
 * fillMaxSize covers whatever parent it is placed in, so it should sit on top of the content it
 * masks. The default text is used unless a caller passes another.
 */
@Composable
fun ShareLoadingMask(
    modifier: Modifier = Modifier,
    text: String = "正在生成你的日落分享图...",
) {
    val colors = AppTheme.colors
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(ComponentScrim.darkForty),
        contentAlignment = Alignment.Center,
    ) {
        // The panel wraps its content, so its size follows the indicator and the length of the
        // text.
        Column(
            modifier = Modifier
                .background(ComponentScrim.inkEightyFive, RoundedCornerShape(AppDimensions.radius2xl))
                .padding(AppDimensions.spacing2xl),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The indicator and the label both use the card color so they stand out against the
            // panel's scrim color.
            CircularProgressIndicator(
                modifier = Modifier.size(48.dp),
                color = colors.card,
            )
            Text(
                text = text,
                modifier = Modifier.padding(top = AppDimensions.spacingMd),
                color = colors.card,
                fontSize = AppDimensions.fontBase,
                fontWeight = FontWeight.Medium,
            )
        }
    }
}

/**
 * Previews only the content, since ModalBottomSheet opens in its own window and does not render
 * inline.
 */
@Preview(showBackground = true)
@Composable
private fun ShareActionSheetContentPreview() {
    SnapwhenTheme {
        ShareActionSheetContent(
            onShareImage = {},
            onSaveToAlbum = {},
            onClose = {},
        )
    }
}
