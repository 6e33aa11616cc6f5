package com.jaltara.snapwhen.ui.page.archive

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.ui.component.AiBadge
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

/** 分区标题 */
@Composable
private fun SectionTitle(
    icon: String,
    title: String,
    aiGenerated: Boolean,
    marginBottom: Dp = AppDimensions.spacingMd
) {
    val colors = AppTheme.colors
    // The 6.dp gap also separates the title from the AI badge when it is present.
    Row(modifier = Modifier.padding(bottom = marginBottom), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(text = icon, fontSize = 16.sp)
        Text(text = title, color = colors.textPrimary, fontSize = AppDimensions.fontBase, fontWeight = FontWeight.Medium)
        if (aiGenerated) AiBadge(variant = "light")
    }
}

/** 归档态底栏 */
@Composable
private fun ArchiveBottomBar(
    state: ArchiveDetailState,
    onUnarchive: () -> Unit,
    onOpenPrediction: () -> Unit,
    onAiAdvice: () -> Unit,
    modifier: Modifier = Modifier
) {
    val colors = AppTheme.colors
    // Bottom padding is spacingSm plus 12.dp, so the bar has more space below the buttons than
    // above.
    Row(
        modifier = modifier.fillMaxWidth().background(colors.card).padding(start = AppDimensions.spacingLg, top = AppDimensions.spacingSm, end = AppDimensions.spacingLg, bottom = AppDimensions.spacingSm + 12.dp),
        horizontalArrangement = Arrangement.spacedBy(AppDimensions.spacingMd),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Each button has weight 1f, so the three split the width left after the two spacingMd
        // gaps equally, regardless of label length.
        BottomBarButton(text = "↩ 移出档案", filled = false, modifier = Modifier.weight(1f), onClick = onUnarchive)
        BottomBarButton(text = "📋 预测详情", filled = false, modifier = Modifier.weight(1f), onClick = onOpenPrediction)
        // Label precedence: an in-progress generation shows "生成中..." even if advice already
        // exists, then existing advice shows "查看", otherwise "获取". The same onAiAdvice callback
        // fires in all three states.
        BottomBarButton(text = if (state.isGeneratingAdvice) "✦ 生成中..." else if (state.hasAiAdvice()) "✦ 查看AI建议" else "✦ 获取AI建议", filled = true, modifier = Modifier.weight(1f), onClick = onAiAdvice)
    }
}
