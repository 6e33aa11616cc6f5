/*
 * Measures the first child with its width capped by the parent and its height unbounded, then
 * takes that child's size.
 */
package com.jaltara.snapwhen.ui.component.share

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints

// 宽度不超过父约束、高度不限的测量策略，保证卡片可自然撑开高度
internal object ShareCaptureMeasurePolicy : MeasurePolicy {
    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints
    ): MeasureResult {
        // Later children are neither measured nor placed; with maxWidth 1080 the card can be up to
        // 1080 wide and as tall as its content.
        val child = measurables.firstOrNull()?.measure(
            Constraints(
                minWidth = 0,
                maxWidth = constraints.maxWidth,
                minHeight = 0,
                maxHeight = Constraints.Infinity
            )
        )
        // With no child the layout is 0 by 0.
        val width = child?.width ?: 0
        val height = child?.height ?: 0
        return layout(width, height) {
            child?.place(0, 0)
        }
    }
}
