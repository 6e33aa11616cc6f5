package com.jaltara.snapwhen.ui.page.home

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme
import com.jaltara.snapwhen.ui.theme.HeroTheme

/** 行动条单格：标签 / 数值（为空时显示 "--:--"）/ 单行副文本，在行内按权重等分宽度。 */
@Composable
private fun RowScope.ActionStripCell(label: String, value: String, sub: String) {
    val h = HeroTheme.sunrise
    val c = AppTheme.colors
    // Weight 1 splits the row width equally among cells of equal weight.
    Column(
        modifier = Modifier.weight(1f),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(label, fontSize = 10.sp, color = c.textSecondary)
        // Only an empty value shows the --:-- placeholder; a string of spaces is not empty and is
        // shown as it is.
        Text(
            value.ifEmpty { "--:--" },
            fontSize = AppDimensions.fontMd,
            fontWeight = FontWeight.Bold,
            color = h.accentDark,
            modifier = Modifier.padding(top = 2.dp),
        )
        // Held to one line with an ellipsis, so a long sub text is cut off instead of wrapping.
        Text(
            sub,
            fontSize = 9.sp,
            color = c.textTertiary,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(top = 1.dp),
        )
    }
}
