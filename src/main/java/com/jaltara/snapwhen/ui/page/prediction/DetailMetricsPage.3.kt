package com.jaltara.snapwhen.ui.page.prediction

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

/**
 * 导航头
 * 高48dp，底部1dp边框
 * 左：‹ 返回，中：标题，右：占位
 */
@Composable
private fun MetricsNavHeader(onBack: () -> Unit) {
    val colors = AppTheme.colors

    // The title's weight(1f) takes all width left between the back button and the 48dp spacer, and
    // TextAlign.Center centres it within that span only.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp)
            .background(colors.card)
            .drawBehind {
                // drawBehind sits before padding, so the border spans the full row width rather
                // than the padded content.
                val strokePx = 1.dp.toPx()
                // Strokes are centred on their path, so offsetting by half the stroke keeps the
                // whole 1dp line inside the row. For example, at 3x density y = height - 1.5px.
                drawLine(
                    color = colors.borderLight,
                    start = Offset(0f, size.height - strokePx / 2f),
                    end = Offset(size.width, size.height - strokePx / 2f),
                    strokeWidth = strokePx
                )
            }
            .padding(horizontal = AppDimensions.spacingLg),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // 返回按钮
        Row(
            modifier = Modifier.clickable { onBack() },
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text("‹", fontSize = 20.sp, color = colors.textPrimary)
            Text(
                "返回",
                fontSize = AppDimensions.fontBase,
                color = colors.textPrimary,
                modifier = Modifier.padding(start = 2.dp)
            )
        }

        // 标题（居中）
        Text(
            "详细指标",
            fontSize = AppDimensions.fontMd,
            fontWeight = FontWeight.Bold,
            color = colors.textPrimary,
            modifier = Modifier.weight(1f),
            textAlign = TextAlign.Center
        )

        // 右侧占位
        Spacer(modifier = Modifier.width(48.dp))
    }
}
