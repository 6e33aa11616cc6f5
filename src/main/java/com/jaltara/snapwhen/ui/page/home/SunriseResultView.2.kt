package com.jaltara.snapwhen.ui.page.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.data.model.SunriseEvaluateResult
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

/**
 * Order sets the on-screen order: decision card, coverage notice, then timeline. Each child
 * receives the nullable result as is.
 */
@Composable
private fun DecisionLayer(evaluateResult: SunriseEvaluateResult?) {
    DecisionCard(evaluateResult)
    CoverageNoticeBar(evaluateResult)
    TimelineCard(evaluateResult)

}

/**
 * 解释层
 */
@Composable
private fun ExplainLayer(evaluateResult: SunriseEvaluateResult?) {
    SceneFitnessFold(evaluateResult)
    BurnskyFold(evaluateResult)
    // The mist fold appears only when morningMist is applicable; a null result or null morningMist
    // hides it.
    if (evaluateResult?.morningMist?.applicable == true) MistFold(evaluateResult)
    // Shown when either near-ground clarity or equipment risk is present; the whole result is
    // passed, so the fold must handle one of them being null.
    if (evaluateResult?.nearGroundClarity != null || evaluateResult?.equipmentRisk != null) MorningConditionFold(evaluateResult)
}


/**
 * 覆盖率截断告警条
 *
 * 没有可展示的告警内容时不渲染。
 */
@Composable
private fun CoverageNoticeBar(evaluateResult: SunriseEvaluateResult?) {
    val isDark = AppTheme.isDark
    // Colors in the view are resolved for the current theme, which is why isDark is passed in.
    val view = com.jaltara.snapwhen.domain.util.buildSunriseCoverageNoticeView(evaluateResult, isDark) ?: return
    // Modifier order matters: the outer padding insets the background, the accent strip is drawn
    // over it, and the inner padding keeps the text clear of the strip.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = AppDimensions.spacingLg,
                end = AppDimensions.spacingLg,
                top = AppDimensions.spacingSm,
                bottom = 0.dp,
            )
            .background(hexToColor(view.bgColor), RoundedCornerShape(AppDimensions.radiusMd))
            .drawBehind {
                // 左侧 3dp 强调色条
                drawRect(
                    color = hexToColor(view.accentColor),
                    size = Size(3.dp.toPx(), size.height),
                )
            }
            .padding(horizontal = AppDimensions.spacingMd, vertical = 8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = view.title,
                modifier = Modifier.fillMaxWidth(),
                color = hexToColor(view.textColor),
                fontSize = AppDimensions.fontXs,
                fontWeight = FontWeight.Medium,
            )
            // An empty content string skips the second line and its 3dp top gap, leaving the title
            // alone.
            if (view.content.isNotEmpty()) {
                Text(
                    text = view.content,
                    modifier = Modifier.padding(top = 3.dp),
                    color = AppTheme.colors.textSecondary,
                    fontSize = AppDimensions.fontXs,
                    lineHeight = 16.sp,
                )
            }
        }
    }
}
