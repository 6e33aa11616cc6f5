/*
 * Draws a vertical timeline of TimelineNode entries, each row showing a time on the left, a dot on
 * a rail in the middle, and a name and description on the right. ActionTimeline picks the visible
 * nodes from a local expanded flag and passes each one to TimelineRow, telling it whether it is
 * the last visible row. A dashed toggle row appears below the rows when any node is marked extra,
 * and clicking it flips the flag. The flag is held with remember, so it returns to collapsed if
 * the composable leaves composition.
 */
package com.jaltara.snapwhen.ui.component

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme
import com.jaltara.snapwhen.ui.theme.SnapwhenTheme

@Composable
fun ActionTimeline(
    nodes: List<TimelineNode>,
    modifier: Modifier = Modifier,
    collapsedCount: Int = 3,
    hollowRingColor: Color? = null,
) {
    val colors = AppTheme.colors
    // A null hollowRingColor falls back to the theme border color, which then fills hollow dots.
    val ringColor = hollowRingColor ?: colors.border
    var expanded by remember { mutableStateOf(false) }

    // Keyed on nodes, expanded and collapsedCount, so the visible list is rebuilt whenever any of
    // the three changes.
    val visibleNodes = remember(nodes, expanded, collapsedCount) {
        if (expanded) {
            nodes
        } else {
            // Collapsed: non-extra nodes, stopping once collapsedCount is reached
            val result = mutableListOf<TimelineNode>()
            // Extra nodes are skipped but keep their place in the order. For example, nodes [A,
            // B(extra), C, D, E] with collapsedCount 3 give [A, C, D]. Because the size check runs
            // after the add, a collapsedCount of 0 or less stops the loop after the first node.
            for (node in nodes) {
                if (!node.extra) result.add(node)
                if (result.size >= collapsedCount) break
            }
            result
        }
    }
    // Counts extra nodes across the full list, not only the visible ones. A nonzero count is what
    // makes the toggle row appear.
    val extraCount = nodes.count { it.extra }

    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(top = AppDimensions.spacingSm),
        horizontalAlignment = Alignment.Start,
    ) {
        for ((index, node) in visibleNodes.withIndex()) {
            // isLast is measured against the visible list, so the final shown row gets the
            // shortened rail even when more nodes are hidden.
            TimelineRow(node = node, isLast = index == visibleNodes.lastIndex, hollowRingColor = ringColor)
        }

        if (extraCount > 0) {
            // The arrow turns 180 degrees over 200 ms each time expanded changes, so it points up
            // while the list is open.
            val arrowRotation by animateFloatAsState(
                targetValue = if (expanded) 180f else 0f,
                animationSpec = tween(durationMillis = 200),
                label = "timelineArrowRotation",
            )
            // The color is read during composition and then captured by the drawBehind lambda,
            // which runs at draw time.
            val dividerColor = colors.border
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = AppDimensions.spacingXs)
                    .height(30.dp)
                    .drawBehind {
                        // The line's y is half the stroke width, so the whole 1dp stroke sits at
                        // the row's top edge. The 6/6 dash lengths are in pixels, not dp.
                        val strokePx = 1.dp.toPx()
                        drawLine(
                            color = dividerColor,
                            start = Offset(0f, strokePx / 2f),
                            end = Offset(size.width, strokePx / 2f),
                            strokeWidth = strokePx,
                            pathEffect = PathEffect.dashPathEffect(floatArrayOf(6f, 6f), 0f),
                        )
                    }
                    .clickable { expanded = !expanded },
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The count in the label is nodes.size, which includes both extra and non-extra
                // nodes.
                Text(
                    text = if (expanded) "收起时间轴" else "展开完整时间轴（共 ${nodes.size} 个节点）",
                    color = colors.textOrange,
                    fontSize = AppDimensions.fontXs,
                    fontWeight = FontWeight.Bold,
                )
                Text(
                    text = "▼",
                    modifier = Modifier
                        .padding(start = AppDimensions.spacingXs)
                        .rotate(arrowRotation),
                    color = colors.textOrange,
                    fontSize = 9.sp,
                )
            }
        }
    }
}

@Composable
private fun TimelineRow(node: TimelineNode, isLast: Boolean, hollowRingColor: Color) {
    val colors = AppTheme.colors
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
        // The time column has a fixed 70dp width and right-aligned text, so the rails line up
        // across rows whatever the time strings are.
        Column(
            modifier = Modifier
                .width(70.dp)
                .padding(top = 2.dp),
            horizontalAlignment = Alignment.End,
        ) {
            Text(
                text = node.time,
                color = colors.textPrimary,
                fontSize = AppDimensions.fontXs,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.End,
                maxLines = 1,
            )
            // The secondary time line is left out entirely when timeSub is empty.
            if (node.timeSub.isNotEmpty()) {
                Text(
                    text = node.timeSub,
                    modifier = Modifier.padding(top = 1.dp),
                    color = colors.textTertiary,
                    fontSize = 9.sp,
                    textAlign = TextAlign.End,
                )
            }
        }

        // The rail box is 46dp tall in normal rows and 24dp in the last row.
        Box(
            modifier = Modifier
                .width(22.dp)
                .height(if (isLast) 24.dp else 46.dp),
            contentAlignment = Alignment.TopCenter,
        ) {
            // In normal rows the rail fills the full 46dp box. In the last row it stops at 23dp,
            // which is below the dot's 3dp to 15dp span.
            Box(
                modifier = Modifier
                    .width(2.dp)
                    .height(if (isLast) 23.dp else 46.dp)
                    .background(colors.border),
            )
            // The dot is declared after the rail, so it draws on top of it. A hollow node is
            // filled with the ring color, and a solid node with dotColor. Both keep a 2dp dotColor
            // border.
            Box(
                modifier = Modifier
                    .padding(top = 3.dp)
                    .width(12.dp)
                    .height(12.dp)
                    .background(if (node.hollow) hollowRingColor else node.dotColor, CircleShape)
                    .border(2.dp, node.dotColor, CircleShape),
            )
        }

        // weight(1f) gives this column the width left after the 70dp time column and the 22dp rail
        // box. The last row drops its bottom padding.
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(start = AppDimensions.spacingSm, bottom = if (isLast) 0.dp else AppDimensions.spacingMd),
            horizontalAlignment = Alignment.Start,
        ) {
            // A null nameColor falls back to the primary text color.
            Text(
                text = node.name,
                color = node.nameColor ?: colors.textPrimary,
                fontSize = AppDimensions.fontSm,
                fontWeight = FontWeight.Bold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
            // The description wraps to at most two lines and then ends with an ellipsis.
            Text(
                text = node.desc,
                modifier = Modifier.padding(top = 2.dp),
                color = colors.textTertiary,
                fontSize = AppDimensions.fontXs,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
            )
        }
    }
}
