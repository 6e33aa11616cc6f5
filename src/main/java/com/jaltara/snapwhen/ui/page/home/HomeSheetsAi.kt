package com.jaltara.snapwhen.ui.page.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.jaltara.snapwhen.ui.component.AiBadge
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

@Composable
fun AIAdviceSheet(state: HomeState) {
    val colors = AppTheme.colors
    val dark = AppTheme.isDark
    // Swipe-dismiss and the close button both call closeSheet("ai"), so either way of closing goes
    // through the same state path.
    HomeSheet(
        visible = state.showAiSheet,
        onDismiss = { state.closeSheet("ai") },
        sheetHeight = sheetHeightByRatio(0.7f),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = AppDimensions.spacingLg, vertical = AppDimensions.spacingMd),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) makes the title group take the free width, pinning the close button to
            // the end.
            Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.weight(1f)) {
                Box(
                    modifier = Modifier.size(32.dp).background(colors.primaryLighter, RoundedCornerShape(AppDimensions.radiusMd)),
                    contentAlignment = Alignment.Center,
                ) { 
                    Text(text = "📖", fontSize = AppDimensions.fontBase) 
                }
                Text(
                    text = "AI 拍摄建议",
                    color = colors.textPrimary,
                    fontSize = AppDimensions.fontMd,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(start = AppDimensions.spacingSm),
                )
                AiBadge(variant = "solid")
            }
            SheetCloseButton(onClick = { state.closeSheet("ai") })
        }
        // align and weight here rely on the sheet content being a column scope.
        Box(
            modifier = Modifier
                .fillMaxWidth(0.9f)
                .height(1.dp)
                .background(colors.borderLight)
                .align(Alignment.CenterHorizontally),
        )
        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            ConditionSummary(state, dark)
        }
        // weight(1f) gives this column the height left in the sheet, so only the advice scrolls
        // while the header and summary stay fixed. The weight comes before verticalScroll so the
        // scroll area gets a bounded height.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(start = AppDimensions.spacingLg, end = AppDimensions.spacingLg, bottom = AppDimensions.spacingLg, top = AppDimensions.spacingMd),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Row(verticalAlignment = Alignment.Top, modifier = Modifier.fillMaxWidth()) {
                Box(
                    modifier = Modifier.size(32.dp).background(colors.primary, RoundedCornerShape(16.dp)),
                    contentAlignment = Alignment.Center,
                ) { 
                    Text(text = "✨", color = Color.White, fontSize = AppDimensions.fontBase) 
                }
                // The small 4dp top-start corner sits next to the icon, giving the bubble its
                // pointed side there.
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .padding(start = AppDimensions.spacingSm)
                        .background(colors.backgroundSecondary, RoundedCornerShape(topStart = 4.dp, topEnd = AppDimensions.radiusLg, bottomStart = AppDimensions.radiusLg, bottomEnd = AppDimensions.radiusLg))
                        .padding(AppDimensions.spacingMd),
                    horizontalAlignment = Alignment.Start,
                ) {
                    // Three states: a spinner while the first response is pending, a prompt when
                    // idle with nothing to show, and the sections otherwise. Once any section
                    // exists the large spinner gives way to the small indicator below, so partial
                    // output stays visible while loading continues.
                    if (state.isAiLoading && state.parsedAdviceSections.isEmpty()) {
                        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(AppDimensions.spacingMd)) {
                            CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp, color = colors.primary)
                            Text(
                                text = "AI正在分析...",
                                color = colors.textTertiary,
                                fontSize = AppDimensions.fontSm,
                                modifier = Modifier.padding(start = AppDimensions.spacingSm),
                            )
                        }
                    } else if (state.parsedAdviceSections.isEmpty()) {
                        Text(
                            text = "暂无AI建议，请点击下方按钮生成",
                            color = colors.textTertiary,
                            fontSize = AppDimensions.fontSm,
                            modifier = Modifier.padding(AppDimensions.spacingMd),
                        )
                    } else {
                        // Each block receives its position and the total count.
                        state.parsedAdviceSections.forEachIndexed { index, section ->
                            AdviceSectionBlock(section, index, state.parsedAdviceSections.size, dark)
                        }
                        // Still loading with sections already present means output is still
                        // arriving, so this indicator sits under the sections instead of replacing
                        // them.
                        if (state.isAiLoading) {
                            Row(
                                modifier = Modifier.fillMaxWidth().padding(top = AppDimensions.spacingSm),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                CircularProgressIndicator(modifier = Modifier.size(12.dp), strokeWidth = 2.dp, color = colors.primary)
                                Text(
                                    text = "AI 正在输出...",
                                    color = colors.textTertiary,
                                    fontSize = AppDimensions.fontXs,
                                    modifier = Modifier.padding(start = 6.dp),
                                )
                            }
                        }
                        // The completion hint only renders alongside non-empty sections, so with
                        // an empty result it never shows even if the flag is set.
                        if (state.aiCompleteHint) {
                            Row(
                                modifier = Modifier.fillMaxWidth().padding(top = AppDimensions.spacingSm).alpha(0.9f),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                Text(text = "✓", color = colors.success, fontSize = AppDimensions.fontXs)
                                Text(
                                    text = "已生成完成",
                                    color = colors.success,
                                    fontSize = AppDimensions.fontXs,
                                    modifier = Modifier.padding(start = 4.dp),
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
