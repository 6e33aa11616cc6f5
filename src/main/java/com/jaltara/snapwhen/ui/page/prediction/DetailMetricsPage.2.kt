package com.jaltara.snapwhen.ui.page.prediction

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.data.model.SunriseEvaluateResult
import com.jaltara.snapwhen.data.model.SunsetEvaluateResult
import com.jaltara.snapwhen.ui.component.SegmentedTabBar
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

/**
 * 详细指标面板。
 * 根据推演模式显示对应的指标 Tab + 可滚动的指标内容。
 *
 * 结构：
 * - 模式标签（日出/日落）
 * - Tab 栏
 * - 指标内容（可滚动）
 */
@Composable
fun DetailMetricsPanel(
    predictMode: String,
    sunsetResult: SunsetEvaluateResult? = null,
    sunriseResult: SunriseEvaluateResult? = null,
    selectedDate: String = "",
    modifier: Modifier = Modifier
) {
    val colors = AppTheme.colors
    // Only the exact string "sunrise" selects sunrise mode. Any other value, including an empty
    // string, is treated as sunset.
    val isSunrise = predictMode == "sunrise"
    val accentColor = accentColor(isSunrise)
    // In sunrise mode, clarity is at index 1 and environment moves to index 2. The index mapping
    // in the when block below must follow this tab order, and any index past environment falls
    // through to the time pane.
    val tabs = tabItems(isSunrise)
    // 切换推演模式时重置选中的 Tab
    var activeTabIndex by remember(predictMode) { mutableStateOf(0) }
    // All tabs share one scroll state. It is reset only when the tab index changes.
    val scrollState = rememberScrollState()

    // 切换 Tab 时重置滚动位置
    LaunchedEffect(activeTabIndex) { scrollState.scrollTo(0) }

    // The content column below takes the remaining height with weight(1f) and scrolls inside it,
    // so the caller must give this panel a bounded height. An unbounded height makes
    // verticalScroll fail to measure.
    Column(modifier = modifier.fillMaxWidth()) {

        // ── 模式标签 ──
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = AppDimensions.spacingSm, bottom = AppDimensions.spacingXs),
            horizontalArrangement = Arrangement.Center
        ) {
            // Background is applied before padding, so the pill shape includes the padded area.
            Text(
                text = modeChipText(isSunrise, selectedDate),
                modifier = Modifier
                    .background(colors.primaryLighter, CircleShape)
                    .padding(PaddingValues(start = 12.dp, end = 12.dp, top = 5.dp, bottom = 5.dp)),
                color = accentColor,
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold
            )
        }

        // ── Tab 栏 ──
        SegmentedTabBar(
            tabs,
            activeTabIndex,
            accentColor = accentColor,
            onTabSelected = { activeTabIndex = it }
        )

        // ── 指标内容区（可滚动）──
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .verticalScroll(scrollState)
                .padding(bottom = AppDimensions.spacing2xl)
        ) {
            // 根据 tab 索引渲染对应指标面板
            when {
                // 评分
                activeTabIndex == 0 -> ScorePane(isSunrise, sunsetResult, sunriseResult)
                // 日出模式下的第二页是通透度
                isSunrise && activeTabIndex == 1 -> ClarityPane(sunriseResult)
                // 根据是否为日出模式，动态索引
                activeTabIndex == if (isSunrise) 2 else 1 -> EnvironmentPane(isSunrise, sunsetResult, sunriseResult)
                // 时间
                else -> TimePane(isSunrise, sunsetResult, sunriseResult)
            }
        }
    }
}
