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

@Composable
private fun SunriseConstraintCard(
    constraintSectionTitle: String,
    constraintHeadline: String,
    factors: List<ConstraintFactor>,
    factorsExpanded: Boolean,
    onToggleExpand: () -> Unit,
) {
    val colors = AppTheme.colors
    // Collapsed view shows at most the first two factors. An empty list renders no factor rows,
    // leaving only the headline banner.
    val visibleFactors = if (factorsExpanded) factors else factors.take(2)
    // This is the number of factors hidden when collapsed. It floors at zero, so 0 to 2 factors
    // give 0. For example, 5 factors give 3.
    val extraFactorCount = (factors.size - 2).coerceAtLeast(0)

    // The shadow is applied before clipping so it is not cut off by the rounded clip. The
    // background follows the clip so it fills the rounded shape. The final padding is inner
    // spacing.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = AppDimensions.spacingLg, top = AppDimensions.spacingSm, end = AppDimensions.spacingLg)
            .shadow(
                elevation = 6.dp,
                shape = RoundedCornerShape(AppDimensions.radiusLg),
                ambientColor = ComponentShadows.soft,
                spotColor = ComponentShadows.soft,
            )
            .clip(RoundedCornerShape(AppDimensions.radiusLg))
            .background(colors.card)
            .padding(14.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(text = "📌", fontSize = AppDimensions.fontSm)
            Text(
                text = constraintSectionTitle,
                modifier = Modifier.padding(start = AppDimensions.spacingXs),
                color = colors.textPrimary,
                fontSize = AppDimensions.fontSm,
                fontWeight = FontWeight.Bold,
            )
        }

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = AppDimensions.spacingSm)
                .background(colors.backgroundSecondary, RoundedCornerShape(AppDimensions.radiusMd))
                .padding(start = AppDimensions.spacingMd, top = AppDimensions.spacingMd, end = AppDimensions.spacingMd, bottom = AppDimensions.spacingXs),
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(colors.dangerBg, RoundedCornerShape(AppDimensions.radiusMd))
                    .padding(start = AppDimensions.spacingSm, top = 8.dp, end = AppDimensions.spacingSm, bottom = 8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                Text(text = "⛔", fontSize = AppDimensions.fontSm)
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .padding(start = AppDimensions.spacingSm),
                ) {
                    Text(
                        text = "评分封顶原因",
                        color = colors.danger,
                        fontSize = AppDimensions.fontXs,
                        fontWeight = FontWeight.Bold,
                    )
                    Text(
                        text = constraintHeadline,
                        modifier = Modifier.padding(top = 2.dp),
                        color = colors.danger,
                        fontSize = AppDimensions.fontXs,
                        lineHeight = 16.sp,
                    )
                }
            }

            visibleFactors.forEachIndexed { index, factor ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .dashedTopBorder(colors.border, show = index != 0)
                        .padding(top = 7.dp, bottom = 7.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    Text(
                        text = factor.icon,
                        modifier = Modifier.width(18.dp),
                        fontSize = AppDimensions.fontSm,
                        textAlign = TextAlign.Center,
                    )
                    Text(
                        text = factor.text,
                        modifier = Modifier
                            .weight(1f)
                            .padding(start = AppDimensions.spacingSm),
                        color = colors.textSecondary,
                        fontSize = AppDimensions.fontSm,
                        lineHeight = 19.sp,
                    )
                    // An empty metric is skipped entirely, so its start padding does not leave a
                    // trailing gap.
                    if (factor.metric.isNotEmpty()) {
                        Text(
                            text = factor.metric,
                            modifier = Modifier.padding(start = AppDimensions.spacingSm),
                            color = colors.textPrimary,
                            fontSize = AppDimensions.fontXs,
                            fontWeight = FontWeight.Bold,
                        )
                    }
                }
            }

            // The toggle appears only when more than two factors exist. With two or fewer,
            // factorsExpanded changes nothing on screen.
            if (extraFactorCount > 0) {
                // The arrow turns 180° over 200 ms, so the ▼ glyph points up while expanded. This
                // state exists only while the toggle row is composed.
                val arrowAngle by animateFloatAsState(
                    targetValue = if (factorsExpanded) 180f else 0f,
                    animationSpec = tween(durationMillis = 200),
                    label = "sunriseFactorsExpandArrow",
                )
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(32.dp)
                        .dashedTopBorder(colors.border, show = true)
                        .clickable(onClick = onToggleExpand),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = if (factorsExpanded) "收起" else "展开全部（${factors.size} 条）",
                        color = colors.textOrange,
                        fontSize = AppDimensions.fontXs,
                        fontWeight = FontWeight.Bold,
                    )
                    Text(
                        text = "▼",
                        modifier = Modifier
                            .padding(start = AppDimensions.spacingXs)
                            .rotate(arrowAngle),
                        color = colors.textOrange,
                        fontSize = 9.sp,
                    )
                }
            }
        }
    }
}
