/*
 * Draws a full-width notice bar with an emoji followed by a caller-supplied line of text, plus a
 * themed preview of it. The outer Row lays out its border, fill and spacing, and the two Text
 * children share its single row.
 */
package com.jaltara.snapwhen.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.ui.theme.AppColors
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.SnapwhenTheme

/**
 * 顶部岗位通知条：emoji 图标 + 文字，文案由调用方传入。
 * 暖色底、细边框、圆角，占满宽度。
 */
@Composable
fun ShiftNoticeBar(
    text: String,
    modifier: Modifier = Modifier,
    accentColor: Color = AppColors.primary,
    icon: String = "🌅"
) {
    // Modifier order matters here: the first padding sets the margin from the parent before the
    // background and border are drawn, so the fill and outline sit inside that margin. The last
    // padding then spaces the content inside the outline. There is no bottom margin.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(
                start = AppDimensions.spacingLg,
                top = AppDimensions.spacingSm,
                end = AppDimensions.spacingLg
            )
            .background(
                ComponentScrim.warmSurface,
                RoundedCornerShape(AppDimensions.radiusMd)
            )
            .border(
                1.dp,
                ComponentScrim.warmBorder,
                RoundedCornerShape(AppDimensions.radiusMd)
            )
            .padding(
                horizontal = AppDimensions.spacingMd,
                vertical = AppDimensions.spacingSm
            ),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // The emoji's font size takes the numeric value of the icon dimension as sp, so an iconSm
        // of N dp gives the emoji N sp.
        Text(text = icon, fontSize = AppDimensions.iconSm.value.sp,)
        // weight(1f) gives the message all the width left after the icon, so long text wraps
        // inside the bar.
        Text(
            text = text,
            color = accentColor,
            fontSize = AppDimensions.fontXs,
            modifier = Modifier
                .weight(1f)
                .padding(start = AppDimensions.spacingXs),
        )
    }
}

@Preview
@Composable
private fun ShiftNoticeBarPreview() {
    SnapwhenTheme {
        Column { ShiftNoticeBar(text = "岗位分配中") }
    }
}
