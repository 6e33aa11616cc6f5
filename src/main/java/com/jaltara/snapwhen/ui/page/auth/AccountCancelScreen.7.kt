package com.jaltara.snapwhen.ui.page.auth

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

/** Checkbox row confirming that the user accepts the permanent deletion; both the box and the text toggle it. */
@Composable
private fun ConfirmCheck(
    checked: Boolean,
    onToggle: () -> Unit
) {
    val colors = AppTheme.colors
    // Top alignment keeps the box level with the first line when the label wraps onto several
    // lines.
    Row(modifier = Modifier.fillMaxWidth().padding(top = AppDimensions.spacingMd), verticalAlignment = Alignment.Top) {
        Box(
            modifier = Modifier
                .size(18.dp)
                .background(
                    color = if (checked) colors.primary else colors.card,
                    shape = RoundedCornerShape(AppDimensions.radiusSm)
                )
                .border(2.dp, if (checked) colors.primary else colors.border, RoundedCornerShape(AppDimensions.radiusSm))
                .clickable(onClick = onToggle),
            contentAlignment = Alignment.Center
        ) {
            // The check mark is drawn only when checked, in textInverse over the primary fill.
            if (checked) {
                Text(text = "\u2713", color = colors.textInverse, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            }
        }
        // The label takes the remaining width with weight(1f), so long text wraps beside the fixed
        // 18dp box instead of pushing it out of the row. It gets the same onToggle, so tapping
        // either the box or the text flips the state.
        Text(
            text = "我已阅读并知晓注销后数据将永久删除且无法恢复，确认注销账号",
            color = colors.textSecondary, fontSize = AppDimensions.fontSm, lineHeight = 18.sp,
            modifier = Modifier.weight(1f).padding(start = AppDimensions.spacingSm).clickable(onClick = onToggle)
        )
    }
}

// ============ Previews ============

@Preview(showBackground = true, backgroundColor = 0xFFF2F2F7)
@Composable
private fun AccountCancelScreenPreview() {
    com.jaltara.snapwhen.ui.theme.SnapwhenTheme {
        // onAction is a no-op, so taps in the preview change nothing.
        AccountCancelScreen(
            uiState = AccountCancelUiState(
                cancellationItems = listOf("个人信息（用户名、手机号、登录凭证）", "自动化规则"),
                consequences = listOf("所有数据永久删除，不可恢复"),
                alternatives = listOf("注销前导出您的规则备份")
            ),
            onAction = {}
        )
    }
}
