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

/**
 * The first card has no extra nodes, so it shows no toggle row.
 */
@Preview(widthDp = 360, heightDp = 640)
@Composable
private fun ActionTimelinePreview() {
    SnapwhenTheme {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(AppTheme.colors.bgBase)
                .padding(AppDimensions.spacingMd),
            verticalArrangement = Arrangement.spacedBy(AppDimensions.spacingMd),
        ) {
            TimelineCard(titleColor = Color(0xFFFFB020), background = Color(0x1AFFB020)) {
                ActionTimeline(
                    nodes = listOf(
                        TimelineNode("07:00", "唤醒", "开启闹钟提醒", AppTheme.colors.brandPrimary, "振动 + Toast + 通知", nameColor = AppTheme.colors.statusOn),
                        TimelineNode("07:05", "关闭", "关闭飞行模式", AppTheme.colors.textTertiary, "直接关闭系统飞行模式", hollow = true),
                        TimelineNode("07:10", "连接", "连接家庭 WiFi", AppTheme.colors.brandPrimary, "黄金网络 5G-Home"),
                    ),
                )
            }
            TimelineCard(titleColor = Color(0xFF3BD27A), background = Color(0x1A3BD27A)) {
                ActionTimeline(
                    nodes = listOf(
                        TimelineNode("14:00", "唤醒", "静音手机", AppTheme.colors.brandPrimary, "设为全局静音", nameColor = AppTheme.colors.statusOn, extra = true),
                        TimelineNode("14:00", "关闭", "关闭飞行模式", AppTheme.colors.textTertiary, "直接关闭系统飞行模式", hollow = true, extra = true),
                        TimelineNode("14:00", "停止", "停止本次闹钟", AppTheme.colors.accentRed, "后续动作仍执行", extra = true),
                    ),
                    hollowRingColor = Color(0xFF3BD27A),
                )
            }
        }
    }
}
