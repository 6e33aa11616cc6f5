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
import androidx.compose.runtime.remember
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
 * Confirmation dialog shown before replacing the photo; confirming clears the
 * current AI advice and photo score and starts the replace flow.
 */
@Composable
private fun ReplacePhotoConfirmDialog(controller: LowScoreDetailController) {
    // Each click lambda is remembered with controller as the key, so the same instance is reused
    // across recompositions and rebuilt only when the controller changes.
    val colors = AppTheme.colors
    // Full-screen scrim; tapping it dismisses the dialog.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(ComponentScrim.darkForty)
            .clickable(onClick = remember(controller) {
                { controller.showReplacePhotoConfirm = false }
            }),
        contentAlignment = Alignment.Center
    ) {
        // The card takes 72% of the scrim's width, so on a 360dp-wide screen it is about 259dp
        // wide.
        Column(
            modifier = Modifier
                .fillMaxWidth(0.72f)
                .background(colors.card, RoundedCornerShape(AppDimensions.radiusXl)),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Icon circle
            Box(
                modifier = Modifier
                    .padding(top = AppDimensions.spacingXl)
                    .size(56.dp)
                    .background(colors.primaryLighter, CircleShape),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = "↻",
                    color = colors.textOrange,
                    fontSize = 28.sp
                )
            }
            Text(
                text = "更换照片并重新获取建议",
                modifier = Modifier.padding(top = AppDimensions.spacingMd),
                color = colors.textPrimary,
                fontSize = AppDimensions.fontMd,
                fontWeight = FontWeight.Medium
            )
            // replaceRemainingText is placed between the two fixed sentences exactly as given, so
            // it must bring its own punctuation. If it is empty, the two sentences join directly.
            Text(
                text = "更换后需要重新拍摄并重新获取AI建议，当前已生成的AI建议与照片评分会被清除。" +
                    controller.replaceRemainingText +
                    "确定要继续吗？",
                modifier = Modifier.padding(
                    start = AppDimensions.spacingLg,
                    end = AppDimensions.spacingLg,
                    top = AppDimensions.spacingSm
                ),
                color = colors.textSecondary,
                fontSize = AppDimensions.fontSm,
                textAlign = TextAlign.Center,
                lineHeight = 20.sp
            )
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        start = AppDimensions.spacingLg,
                        end = AppDimensions.spacingLg,
                        top = AppDimensions.spacingXl,
                        bottom = AppDimensions.spacingLg
                    ),
                horizontalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm)
            ) {
                // Cancel does the same as tapping the scrim. It only hides the dialog and leaves
                // the advice and score untouched.
                DialogGhostButton(
                    text = "取消",
                    modifier = Modifier.weight(1f),
                    onClick = remember(controller) {
                        { controller.showReplacePhotoConfirm = false }
                    }
                )
                DialogPrimaryButton(
                    text = "更换照片",
                    modifier = Modifier.weight(1f),
                    onClick = remember(controller) {
                        {
                            // The flag is cleared before starting the replace flow, so the dialog
                            // is already hidden even if that call throws.
                            controller.showReplacePhotoConfirm = false
                            controller.onReplacePhotoFromCompare()
                        }
                    }
                )
            }
        }
    }
}
