/*
 * Renders a design-time preview of four sunrise panels, stacked vertically, so the states of
 * SectionShell and ConditionItem can be compared side by side. Every row is built from hard-coded
 * icons, colors and strings, and none comes from real data. The first two panels show the same six
 * visibility rows, once with availability left to the default and once with false passed for each
 * row. The last two panels show the atmosphere rows once with values and once with every value
 * replaced by the no-data text.
 */
package com.jaltara.snapwhen.ui.page.prediction

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material.icons.outlined.Air
import androidx.compose.material.icons.outlined.AutoAwesome
import androidx.compose.material.icons.outlined.BlurLinear
import androidx.compose.material.icons.outlined.BlurOn
import androidx.compose.material.icons.outlined.Brightness7
import androidx.compose.material.icons.outlined.Cloud
import androidx.compose.material.icons.outlined.HourglassEmpty
import androidx.compose.material.icons.outlined.PhotoCamera
import androidx.compose.material.icons.outlined.Save
import androidx.compose.material.icons.outlined.SwipeVertical
import androidx.compose.material.icons.outlined.Visibility
import androidx.compose.material.icons.outlined.Waves
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.jaltara.snapwhen.ui.theme.AppTheme
import com.jaltara.snapwhen.ui.theme.SnapwhenTheme

// ===================== @Composable Previews =====================


@Preview
@Composable
private fun SunrisePanelPreview() {
    SnapwhenTheme {
        // The padding keeps the panels away from the preview's edges, and spacedBy puts a 16dp gap
        // between each pair of stacked SectionShell panels.
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
            
            // --- 演示1：全部可用 ---
            SectionShell(title = "日出能见度环境", badgeText = "最佳 05:35-06:10", icon = Icons.Outlined.Visibility) {
                // This is the only fully named call in the panel, so it shows which parameter each
                // positional argument on the following rows fills. It passes isAvailable = true
                // explicitly and splits the label into categoryPrefix "海面混沌雾 · " and categoryLabel
                // "最佳", whose joined text equals label.
                ConditionItem(
                    icon = Icons.Outlined.BlurLinear,
                    iconTint = Color(0xFF9E9E9E),
                    iconBg = Color(0xFFEEEEEE),
                    label = "海面混沌雾 · 最佳",
                    value = "65%的日子1月晨间\n5km以下能见度",
                    isAvailable = true,
                    categoryPrefix = "海面混沌雾 · ",
                    categoryLabel = "最佳",
                    circleColor = Color(0xFF9E9E9E)
                )
                // This call and the rows below it pass five positional arguments only, so
                // isAvailable and the remaining parameters keep their defaults.
                ConditionItem(Icons.Outlined.BlurOn, Color(0xFF90A4AE), Color(0xFFECEFF1), "地形雾 · 适中", "65%的日子1月晨间\n3km以下能见度")
                ConditionItem(Icons.Outlined.Air, Color(0xFF78909C), Color(0xFFE1E8EE), "平流雾 · 最差", "65%的日子1月晨间\n1km以下能见度")
                ConditionItem(Icons.Outlined.Cloud, Color(0xFF5C6BC0), Color(0xFFE8EAF6), "夜间低空云层", "13时 38%")
                ConditionItem(Icons.Outlined.SwipeVertical, Color(0xFFFF8A65), Color(0xFFFFF3E0), "过夜视程", "1.5km")
                ConditionItem(Icons.Outlined.Air, Color(0xFF546E7A), Color(0xFFE8ECF0), "夜间逆温", "夜间平均逆温1.9°C")
            }
            
            // --- 演示2：全部不可用，置灰状态 ---
            SectionShell(title = "日出能见度环境", badgeText = "中等", icon = Icons.Outlined.Visibility) {
                // The trailing positional false is the only difference from the matching rows in
                // the first panel, apart from the text, so this panel isolates how each row looks
                // when it is unavailable.
                ConditionItem(Icons.Outlined.BlurLinear, Color(0xFF9E9E9E), Color(0xFFEEEEEE), "海面混沌雾 · 最差", "75%的日子1月晨间\n1km以下能见度", false)
                ConditionItem(Icons.Outlined.BlurOn, Color(0xFF90A4AE), Color(0xFFECEFF1), "地形雾 · 最差", "75%的日子1月晨间\n3km以下能见度", false)
                ConditionItem(Icons.Outlined.Air, Color(0xFF78909C), Color(0xFFE1E8EE), "平流雾 · 最差", "75%的日子1月晨间\n1km以下能见度", false)
                ConditionItem(Icons.Outlined.Cloud, Color(0xFF5C6BC0), Color(0xFFE8EAF6), "夜间低空云层", "9时 85%", false)
                ConditionItem(Icons.Outlined.SwipeVertical, Color(0xFFFF8A65), Color(0xFFFFF3E0), "过夜视程", "0.4km", false)
                ConditionItem(Icons.Outlined.Air, Color(0xFF546E7A), Color(0xFFE8ECF0), "夜间逆温", "夜间平均逆温0.6°C", false)
            }
            
            // --- 演示3：元素齐全（containerColor为白色）---
            SectionShell(title = "日出氛围拍摄",
                badgeText = "通透 45.8km",
                icon = Icons.Outlined.PhotoCamera) {
                // containerColor = Color.White is passed by name after five positional arguments,
                // and it is set only on the first three rows of this panel; the last three rows
                // keep the default container.
                ConditionItem(
                    Icons.Outlined.AutoAwesome,
                    Color(0xFFFF6D00),
                    Color(0xFFFFF3E0),
                    "火云 · 适中",
                    "最适配 重云穿日  78分",
                    containerColor = Color.White
                )
                // The circle color is read from the theme's danger color inside the SnapwhenTheme
                // block, rather than being hard-coded like the other colors.
                val badgeColor = AppTheme.colors.danger
                // This row passes an empty value and showStatusIcon = false. It carries its rating
                // through categoryPrefix, categoryLabel and circleColor, and its label is only
                // "·".
                ConditionItem(Icons.Default.Remove, Color(0xFF9E9E9E), Color(0xFFEEEEEE),
                    label = "·", value = "", 
                    categoryPrefix = "火云 ·", 
                    categoryLabel = "适中", 
                    circleColor = badgeColor, 
                    showStatusIcon = false,
                    containerColor = Color.White)
                // Named arguments follow the three positional ones here, so isAvailable can be set
                // without also passing label and value by position.
                ConditionItem(Icons.Outlined.Brightness7, Color(0xFFFFA000), Color(0xFFFFF8E1), 
                    isAvailable = true,
                    label="高山日出", value="黄金穿透日",
                    containerColor = Color.White)
                ConditionItem(Icons.Outlined.Waves, Color(0xFF5AC8FA), Color(0xFFE0F7FA), "云海 · 较差", "最适配 低云%高山日出  64分")
                ConditionItem(Icons.Outlined.Save, Color(0xFF43A047), Color(0xFFE8F5E9), "延时摄影 · 较差", "最适配 重云穿日  64分")
                ConditionItem(Icons.Outlined.HourglassEmpty, Color(0xFF00897B), Color(0xFFE0F2F1), "建议延时时长", "约 42 分钟")
            }
            
            // --- 演示4：无数据状态（显示暂无数据）---
            SectionShell(title = "日出氛围拍摄",
                badgeText = "暂无数据",
                icon = Icons.Outlined.PhotoCamera) {
                // Each row in this panel keeps the same icon, colors and label as its row in the
                // third panel, and only the value becomes "暂无数据".
                ConditionItem(Icons.Outlined.AutoAwesome, Color(0xFFFF6D00), Color(0xFFFFF3E0),
                    label = "火云 · 适中",
                    value = "暂无数据")
                ConditionItem(Icons.Default.Remove, Color(0xFF9E9E9E), Color(0xFFEEEEEE),
                    categoryPrefix = "火云 ·", categoryLabel = "适中",
                    circleColor = Color(0xFF9E9E9E),
                    showStatusIcon = false)
                ConditionItem(Icons.Outlined.Brightness7, Color(0xFFFFA000), Color(0xFFFFF8E1),
                    label = "高山日出", value = "暂无数据")
                ConditionItem(Icons.Outlined.Waves, Color(0xFF5AC8FA), Color(0xFFE0F7FA),
                    label = "云海 · 较差", value = "暂无数据")
                ConditionItem(Icons.Outlined.Save, Color(0xFF43A047), Color(0xFFE8F5E9),
                    label = "延时摄影 · 较差", value = "暂无数据")
                ConditionItem(Icons.Outlined.HourglassEmpty, Color(0xFF00897B), Color(0xFFE0F2F1),
                    label = "建议延时时长", value = "暂无数据")
            }
        }
    }
}
