package com.jaltara.snapwhen.ui.page.archive

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

/** 底部主按钮(可 filled 或 outlined) */
@Composable
private fun BottomBarButton(
    text: String,
    filled: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    val colors = AppTheme.colors
    // Both variants share the same height and rounded shape. Filled draws no border, and outlined
    // uses the card background with a 1dp border.
    Box(
        modifier = modifier
            .height(44.dp)
            .background(
                color = if (filled) colors.primary else colors.card,
                shape = RoundedCornerShape(AppDimensions.radiusLg),
            )
            .border(
                width = if (filled) 0.dp else 1.dp,
                color = if (filled) Color.Transparent else colors.border,
                shape = RoundedCornerShape(AppDimensions.radiusLg),
            )
            .clickable { onClick() },
        contentAlignment = Alignment.Center,
    ) {
        // Filled buttons use the inverse text color so the label contrasts with the primary
        // background.
        Text(
            text = text,
            color = if (filled) colors.textInverse else colors.textSecondary,
            fontSize = AppDimensions.fontBase,
            fontWeight = FontWeight.Medium,
        )
    }
}

// ---------------------------------------------------------------------------
// 解档确认弹窗(无输入)
// ---------------------------------------------------------------------------

@Composable
private fun UnarchiveConfirmDialog(state: ArchiveDetailState) {
    val colors = AppTheme.colors
    // Back press and outside taps are ignored while unarchiving, so the dialog stays open until
    // the operation clears the flag.
    AlertDialog(
        onDismissRequest = { if (!state.isUnarchiving) state.showUnarchiveDialog = false },
        title = { Text("解档确认") },
        text = {
            Text(
                "确定要解档吗？\n\n解档后，电子物品将恢复",
            )
        },
        confirmButton = {
            TextButton(
                onClick = { state.unarchive() },
                enabled = !state.isUnarchiving,
            ) {
                // While unarchiving, the button is disabled and shows a 16dp spinner instead of
                // its label, so repeated taps cannot call unarchive() again.
                if (state.isUnarchiving) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(16.dp),
                        strokeWidth = 2.dp,
                        color = colors.primary,
                    )
                } else {
                    Text("确定");
                }
            }
        },
        dismissButton = {
            TextButton(
                onClick = { state.showUnarchiveDialog = false },
            ) { Text("取消", color = colors.textSecondary) }
        },
    )
}
