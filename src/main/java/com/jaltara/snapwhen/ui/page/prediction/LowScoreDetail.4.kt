package com.jaltara.snapwhen.ui.page.prediction

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

// Bottom action bar of the low-score detail page; its buttons depend on the prediction's status.
@Composable
private fun BottomActionBar(controller: LowScoreDetailController) {
    val colors = AppTheme.colors
    // With no detail loaded yet, the bar is not drawn at all, not even an empty strip.
    val detail = controller.detail ?: return

    // Bottom padding is 12.dp larger than top padding, so the buttons sit higher than centred.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(colors.card)
            .border(1.dp, colors.border, RoundedCornerShape(0.dp))
            .padding(
                start = AppDimensions.spacingLg,
                top = AppDimensions.spacingSm,
                end = AppDimensions.spacingLg,
                bottom = AppDimensions.spacingSm + 12.dp,
            ),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm),
    ) {
        // Status is matched as an exact string. Any value not listed here, including an unknown or
        // misspelled one, falls to the else branch and shows the upload actions.
        when (detail.status) {
            "archived" -> {
                // Both buttons carry weight(1f), so they split the row in half.
                BarTextButton(
                    text = "查看实拍",
                    textColor = colors.textOrange,
                    background = Color.Transparent,
                    borderColor = colors.primary,
                    modifier = Modifier.weight(1f),
                    onClick = { controller.onViewCompare() },
                )
                // The label and background follow isGeneratingAdvice. The click is always
                // forwarded to onAiAdviceClick, which decides what happens while generation is
                // running.
                BarTextButton(
                    text = if (controller.isGeneratingAdvice()) "生成中..." else "查看AI建议",
                    textColor = colors.textInverse,
                    background = if (controller.isGeneratingAdvice()) colors.textTertiary else colors.primary,
                    borderColor = null,
                    modifier = Modifier.weight(1f),
                    onClick = { controller.onAiAdviceClick() },
                )
            }

            "ai_advised" -> {
                BarTextButton(
                    text = "查看实拍",
                    textColor = colors.textOrange,
                    background = Color.Transparent,
                    borderColor = colors.primary,
                    modifier = Modifier.weight(1f),
                    onClick = { controller.onViewCompare() },
                )
                // canReplacePhoto is nullable. Only an explicit false greys the button out, and a
                // missing value counts as replaceable. The click is forwarded to the controller
                // either way, so only the colours change here.
                val canReplace = detail.canReplacePhoto != false
                BarTextButton(
                    text = "更换照片",
                    textColor = if (canReplace) colors.textOrange else colors.textTertiary,
                    background = Color.Transparent,
                    borderColor = if (canReplace) colors.primary else colors.border,
                    modifier = Modifier.weight(1f),
                    onClick = { controller.onRequestReplacePhoto() },
                )
                // Three weighted buttons in this branch share the row in equal thirds. While
                // saving, the label and background change, but the click still goes to
                // onSaveToArchive.
                BarTextButton(
                    text = if (controller.isSavingArchive()) "归档中..." else "珍藏归档",
                    textColor = colors.textInverse,
                    background = if (controller.isSavingArchive()) colors.textTertiary else colors.primary,
                    borderColor = null,
                    modifier = Modifier.weight(1f),
                    onClick = { controller.onSaveToArchive() },
                )
            }

            "verified", "photo_uploaded" -> {
                // wrapContentWidth keeps this button at its natural size so the weighted AI row
                // beside it gets the remaining width.
                BarTextButton(
                    text = "查看实拍",
                    textColor = colors.textOrange,
                    background = Color.Transparent,
                    borderColor = colors.primary,
                    modifier = Modifier.wrapContentWidth(),
                    onClick = { controller.onViewCompare() },
                )
                Row(
                    modifier = Modifier
                        .weight(1f)
                        .height(44.dp)
                        .background(
                            if (controller.isGeneratingAdvice()) colors.textTertiary else colors.primary,
                            RoundedCornerShape(AppDimensions.radiusFull),
                        )
                        .clickable(onClick = { controller.onAiAdviceClick() }),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Center,
                ) {
                    Text("✦", color = colors.textInverse, fontSize = 14.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(end = 6.dp))
                    Text(
                        text = if (controller.isGeneratingAdvice()) "生成中..." else "获取AI建议",
                        color = colors.textInverse,
                        fontSize = AppDimensions.fontBase,
                        fontWeight = FontWeight.Medium,
                    )
                }
            }

            else -> {
                Row(
                    modifier = Modifier
                        .weight(1f)
                        .height(44.dp)
                        .background(Color.Transparent, RoundedCornerShape(AppDimensions.radiusFull))
                        .border(1.dp, colors.primary, RoundedCornerShape(AppDimensions.radiusFull))
                        .clickable(onClick = { controller.onOpenUploadSheet(false) }),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Center,
                ) {
                    // The glyph and label switch together while an upload is in progress. The tap
                    // still opens the upload sheet with false.
                    Text(
                        text = if (controller.isUploadingPhoto()) "◌" else "＋",
                        color = colors.textOrange,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.padding(end = 6.dp),
                    )
                    Text(
                        text = if (controller.isUploadingPhoto()) "上传中..." else "上传实拍",
                        color = colors.textOrange,
                        fontSize = AppDimensions.fontBase,
                        fontWeight = FontWeight.Medium,
                    )
                }
                // Before a photo exists, this AI-advice button only shows a toast. It has no
                // weight, so it takes its content width plus 16.dp padding on each side, and the
                // upload button fills the rest.
                Row(
                    modifier = Modifier
                        .height(44.dp)
                        .background(colors.backgroundSecondary, RoundedCornerShape(AppDimensions.radiusFull))
                        .clickable(onClick = { controller.toast("请先上传实拍照片") })
                        .padding(horizontal = 16.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Center,
                ) {
                    Text("✦", color = colors.textTertiary, fontSize = 14.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(end = 6.dp))
                    Text(
                        text = if (controller.isGeneratingAdvice()) "生成中..." else "获取AI建议",
                        color = colors.textTertiary,
                        fontSize = AppDimensions.fontBase,
                        fontWeight = FontWeight.Medium,
                    )
                }
            }
        }
    }
}
