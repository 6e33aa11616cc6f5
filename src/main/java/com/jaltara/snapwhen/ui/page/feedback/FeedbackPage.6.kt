package com.jaltara.snapwhen.ui.page.feedback

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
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
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

/**
 * Bottom bar with two equal-width buttons. Save is blocked while either a draft save or a submit
 * is running. Submit is blocked only by isSubmitting, so it stays tappable during a draft save.
 */
@Composable
private fun SubmitBar(
    isEditing: Boolean,
    isSubmitting: Boolean,
    isSavingDraft: Boolean,
    onSaveDraft: () -> Unit,
    onSubmit: () -> Unit,
) {
    val colors = AppTheme.colors
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(colors.background)
            .padding(
                horizontal = AppDimensions.spacingLg,
                vertical = AppDimensions.spacingSm
            ),
        horizontalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm),
        verticalAlignment = Alignment.Top,
    ) {
        // 保存按钮
        Box(
            modifier = Modifier
                .weight(1f)
                .height(44.dp)
                .background(colors.backgroundSecondary, RoundedCornerShape(AppDimensions.radiusLg))
                .clickable(enabled = !isSavingDraft && !isSubmitting, onClick = onSaveDraft),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = when {
                    // The in-progress label is checked before isEditing, so a save while editing
                    // also shows "保存中...".
                    isSavingDraft -> "保存中..."
                    // When isEditing is set, the label drops the draft wording.
                    isEditing -> "保存"
                    else -> "保存草稿"
                },
                color = colors.textSecondary,
                fontSize = AppDimensions.fontBase,
                fontWeight = FontWeight.Medium,
            )
        }

        // 提交反馈按钮
        Box(
            modifier = Modifier
                .weight(1f)
                .height(44.dp)
                .background(
                    if (isSubmitting) colors.textTertiary else colors.primary,
                    RoundedCornerShape(AppDimensions.radiusLg)
                )
                .clickable(enabled = !isSubmitting, onClick = onSubmit),
            contentAlignment = Alignment.Center,
        ) {
            // Submit dims to textTertiary while submitting. The save button keeps its background
            // when disabled and signals only through its label.
            Text(
                text = if (isSubmitting) "提交中..." else "提交反馈",
                color = colors.textInverse,
                fontSize = AppDimensions.fontBase,
                fontWeight = FontWeight.Medium,
            )
        }
    }
}
