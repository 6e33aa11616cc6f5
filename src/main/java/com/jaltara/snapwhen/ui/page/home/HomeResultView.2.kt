package com.jaltara.snapwhen.ui.page.home

import androidx.compose.runtime.Composable
import com.jaltara.snapwhen.data.model.SunsetEvaluateResult
import com.jaltara.snapwhen.domain.util.buildCoverageNoticeView
import com.jaltara.snapwhen.domain.util.buildLateGlowView
import com.jaltara.snapwhen.domain.util.buildTimelinessView
import com.jaltara.snapwhen.ui.component.LateGlowBar
import com.jaltara.snapwhen.ui.component.LateGlowView
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme
import java.util.Date

/**
 * Emits its children straight into the caller's layout with no wrapping container, so the caller
 * sets stacking and spacing.
 */
@Composable
private fun DecisionLayer(evaluateResult: SunsetEvaluateResult, selectedDateObj: Date) {
    // Read once so every view builder below resolves colours for the same theme; the late-glow
    // colours arrive as hex strings.
    val dark = AppTheme.isDark()

    // 决策卡
    DecisionCard(evaluateResult, selectedDateObj)

    // 顺序：coverageNotice → timeliness → lateGlow → timeline
    CoverageNoticeBar(buildCoverageNoticeView(evaluateResult, dark))
    TimelinessBar(buildTimelinessView(evaluateResult, dark))

    // 延迟观赏提示
    buildLateGlowView(evaluateResult, dark)?.let { glowView ->
        LateGlowBar(
            view = LateGlowView(
                glowView.type,
                glowView.icon,
                glowView.title,
                glowView.reason,
                glowView.untilText,
                hexToColor(glowView.textColor),
                hexToColor(glowView.bgColor),
                hexToColor(glowView.accentColor)
            ),
            horizontalPadding = AppDimensions.spacingLg,
            verticalPadding = AppDimensions.spacingSm
        )
    }

    // 日落时间线
    TimelineCard(evaluateResult)
}

/**
 * Emits the three folds into the caller's layout in this order.
 */
@Composable
private fun ExplainLayer(evaluateResult: SunsetEvaluateResult) {
    // 场景适配度折叠块
    SceneFitnessFold(evaluateResult)
    // 燃烧日落折叠块
    BurnskyFold(evaluateResult)
    // 风险折叠块
    RiskFold(evaluateResult)
}
