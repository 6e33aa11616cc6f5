package com.jaltara.snapwhen.ui.page.home

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.domain.util.ConstraintFactor
import com.jaltara.snapwhen.ui.component.ComponentShadows
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

/**
 * Card listing the factors that cap the score. It shows a headline, then the factor rows,
 * collapsed to the first visibleCount unless factorsExpanded is true. Expansion state is owned by
 * the caller and flipped through onToggleExpand.
 */
@Composable
private fun ConstraintCard(
    constraintSectionTitle: String,
    constraintHeadline: String,
    factors: List<ConstraintFactor>,
    factorsExpanded: Boolean,
    onToggleExpand: () -> Unit,
) {
    val colors = AppTheme.colors
    val cornerShape = RoundedCornerShape(AppDimensions.radiusLg)
    val headerShape = RoundedCornerShape(AppDimensions.radiusMd)

    // Rows shown while collapsed. This is also the threshold above which the expand/collapse
    // toggle appears.
    val visibleCount = 2
    // take() returns the whole list when it holds fewer than visibleCount items, so short lists
    // render fully in both states.
    val visibleFactors = if (factorsExpanded) factors else factors.take(visibleCount)
    // Number of hidden rows while collapsed, never negative. For example, 5 factors give 3 and the
    // toggle shows; 2 or fewer give 0 and no toggle is drawn.
    val extraCount = (factors.size - visibleCount).coerceAtLeast(0)

    Column(
        modifier = Modifier.fillMaxWidth()
            .padding(
                start  = AppDimensions.spacingLg,
                top    = AppDimensions.spacingSm,
                end    = AppDimensions.spacingLg,
            )
            // 外阴影
            .shadow(
                elevation       = 6.dp,
                shape           = cornerShape,
                ambientColor    = ComponentShadows.soft,
                spotColor       = ComponentShadows.soft,
            )
            // 背景
            .background(colors.card, cornerShape)
            .padding(14.dp),
        verticalArrangement   = Arrangement.Top,
        horizontalAlignment   = Alignment.Start,
    ) {
        // ── 标题
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("📌", fontSize = AppDimensions.fontSm)
            Text(
                text       = constraintSectionTitle,
                modifier   = Modifier.padding(start = AppDimensions.spacingXs),
                color      = colors.textPrimary,
                fontSize   = AppDimensions.fontSm,
                fontWeight = FontWeight.Bold,
            )
        }

        // ── 子面板
        Column(
            modifier              = Modifier.fillMaxWidth()
                .padding(top = AppDimensions.spacingSm)
                .clip(RoundedCornerShape(AppDimensions.radiusMd))
                .background(colors.backgroundSecondary)
                .padding(
                    start  = AppDimensions.spacingMd,
                    top    = AppDimensions.spacingMd,
                    end    = AppDimensions.spacingMd,
                    bottom = AppDimensions.spacingXs,
                ),
            horizontalAlignment = Alignment.Start,
        ) {

            // ── 封顶原因 header
            Row(
                modifier = Modifier.fillMaxWidth()
                    .clip(headerShape)
                    .background(colors.dangerBg)
                    .padding(
                        start = AppDimensions.spacingSm,
                        top = 8.dp,
                        end = AppDimensions.spacingSm,
                        bottom = 8.dp
                    ),
                verticalAlignment = Alignment.Top,
            ) {
                Text("⛔", fontSize = AppDimensions.fontSm)
                // weight(1f) keeps the headline inside the space left after the icon, so a long
                // headline wraps instead of pushing past the row edge.
                Column(
                    modifier = Modifier.weight(1f).padding(start = AppDimensions.spacingSm)
                ) {
                    Text(
                        text       = "评分封顶原因",
                        color      = colors.danger,
                        fontSize   = AppDimensions.fontXs,
                        fontWeight = FontWeight.Bold,
                    )
                    Text(
                        text     = constraintHeadline,
                        color    = colors.danger,
                        fontSize = AppDimensions.fontXs,
                        modifier = Modifier.padding(top = 2.dp),
                        lineHeight = 16.sp,
                    )
                }
            }

            // ── 约束因子列表（折叠时只渲染前 visibleCount 条）
            visibleFactors.forEachIndexed { index, factor ->
                val factorBorderColor = colors.border
                // Only the first row passes false, because the danger header above it already
                // separates it from the list. Every later row passes true.
                val factorUseDash     = index != 0
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .dashedTopBorder(factorBorderColor, factorUseDash)
                        .padding(vertical = 7.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // The fixed 18dp width keeps factor texts left-aligned with each other
                    // whatever the icon glyph's width.
                    Text(
                        text      = factor.icon,
                        modifier  = Modifier.width(18.dp),
                        fontSize  = AppDimensions.fontSm,
                        textAlign = TextAlign.Center,
                    )
                    // weight(1f) lets the text take the remaining width and wrap, keeping the
                    // metric pinned to the right end.
                    Text(
                        text     = factor.text,
                        color    = colors.textSecondary,
                        fontSize = AppDimensions.fontSm,
                        modifier = Modifier.weight(1f)
                            .padding(start = AppDimensions.spacingSm),
                        lineHeight = 19.sp,
                    )
                    // An empty metric renders nothing, so the text keeps the full remaining width.
                    if (factor.metric.isNotEmpty()) {
                        Text(
                            text       = factor.metric,
                            color      = colors.textPrimary,
                            fontSize   = AppDimensions.fontXs,
                            modifier   = Modifier.padding(start = AppDimensions.spacingSm),
                            fontWeight = FontWeight.Bold,
                        )
                    }
                }
            }

            // ── 展开/收起按钮（多于 visibleCount 时才显示）
            if (extraCount > 0) {
                // 旋转角度（0→180° 平滑过渡，展开 = 180° 朝上，收起 = 0° 朝下）
                val arrowAngle by animateFloatAsState(
                    targetValue = if (factorsExpanded) 180f else 0f,
                    animationSpec = tween(200),
                    label = "factorsExpandArrow",
                )

                // This row always passes true, since it always follows at least visibleCount
                // factor rows.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(32.dp)
                        .dashedTopBorder(colors.border, true)
                        .clickable(onClick = onToggleExpand),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment     = Alignment.CenterVertically,
                ) {
                    // The label shows the total factor count, not extraCount. For example, 5
                    // factors read "展开全部（5 条）".
                    Text(
                        text       = if (factorsExpanded) "收起" else "展开全部（${factors.size} 条）",
                        color      = colors.textOrange,
                        fontSize   = AppDimensions.fontXs,
                        fontWeight = FontWeight.Bold,
                    )
                    // The glyph points down at 0°. arrowAngle turns it to 180° (pointing up) when
                    // expanded, animating over 200 ms in either direction.
                    Text(
                        text     = "▼",
                        color    = colors.textOrange,
                        fontSize = 9.sp,
                        modifier = Modifier
                            .padding(start = AppDimensions.spacingXs)
                            .rotate(arrowAngle),
                    )
                }
            }
        }
    }
}
