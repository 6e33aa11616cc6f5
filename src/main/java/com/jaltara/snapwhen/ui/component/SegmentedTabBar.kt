/*
 * Draws a row of equal-width tabs, each with a bold label over a short underline, on a card
 * background with a thin bottom border. The component holds no selection state of its own: the
 * caller passes `activeIndex` and gets taps through `onTabChange`. The matching tab's label and
 * underline use the accent color, while the other labels use the tertiary text color.
 */
package com.jaltara.snapwhen.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.ui.theme.AppColors
import com.jaltara.snapwhen.ui.theme.AppTheme
import com.jaltara.snapwhen.ui.theme.SnapwhenTheme

/**
 * The highlight moves only when the caller feeds the new index back in. If `activeIndex` is
 * outside the list, no tab is highlighted and every tab is clickable.
 */
@Composable
fun SegmentedTabBar(
    items: List<SegmentedTabItem>,
    activeIndex: Int,
    modifier: Modifier = Modifier,
    accentColor: Color = AppColors.primaryDark,
    onTabChange: (Int) -> Unit = {},
) {
    val colors = AppTheme.colors
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(44.dp)
            .background(colors.card)
            .drawBehind {
                // Bottom border line
                val borderWidth = 1.dp.toPx()
                // The line sits half a stroke above the bottom edge, so the whole 1dp stroke stays
                // inside the row. At density 2, `borderWidth` is 2px and the line is drawn at
                // height minus 1px.
                drawLine(
                    color = colors.border,
                    start = Offset(0f, size.height - borderWidth / 2f),
                    end = Offset(size.width, size.height - borderWidth / 2f),
                    strokeWidth = borderWidth,
                )
            },
        verticalAlignment = Alignment.Bottom,
    ) {
        // Each tab takes `weight(1f)`, so three items each get a third of the width. An empty list
        // leaves only the background and border.
        items.forEachIndexed { index, item ->
            val isActive = index == activeIndex
            Column(
                modifier = Modifier
                    .weight(1f)
                    .height(44.dp)
                    .clickable { if (!isActive) onTabChange(index) },
                verticalArrangement = Arrangement.Bottom,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    text = item.label,
                    color = if (isActive) accentColor else colors.textTertiary,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                )
                // Inactive tabs keep a transparent underline of the same size, so all labels sit
                // at the same height.
                Box(
                    modifier = Modifier
                        .padding(top = 8.dp)
                        .width(28.dp)
                        .height(2.dp)
                        .background(
                            if (isActive) accentColor else Color.Transparent,
                            shape = RoundedCornerShape(1.dp),
                        ),
                )
            }
        }
    }
}

@Preview
@Composable
private fun SegmentedTabBarPreview() {
    SnapwhenTheme {
        // The preview shows the second of two tabs as active.
        SegmentedTabBar(
            items = listOf(SegmentedTabItem("А"), SegmentedTabItem("Б")),
            activeIndex = 1,
        )
    }
}
