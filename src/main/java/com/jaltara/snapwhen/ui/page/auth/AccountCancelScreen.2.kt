package com.jaltara.snapwhen.ui.page.auth

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.ui.component.ComponentPalette
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

/** 红色警告横幅 */
@Composable
private fun WarningBanner() {
    val colors = AppTheme.colors
    // Modifier order matters here: the first padding sits outside the background and border,
    // spacing the banner from what is above it, while the last padding sits inside, insetting the
    // icon and text. Fill and border share one shape so the corners match.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = AppDimensions.spacingSm)
            .background(colors.dangerBg, RoundedCornerShape(AppDimensions.radiusLg))
            .border(1.dp, ComponentPalette.authDangerBorder, RoundedCornerShape(AppDimensions.radiusLg))
            .padding(AppDimensions.spacingMd),
        verticalAlignment = Alignment.Top
    ) {
        // 警告图标
        Box(
            modifier = Modifier
                .size(26.dp)
                .background(colors.danger, RoundedCornerShape(AppDimensions.radiusFull)),
            contentAlignment = Alignment.Center
        ) {
            // The glyph uses textInverse so it contrasts with the danger fill behind it.
            Text(
                text = "⚠",
                fontSize = AppDimensions.fontBase,
                color = colors.textInverse
            )
        }

        // 警告文字
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(start = AppDimensions.spacingSm),
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "注销后将无法恢复",
                fontSize = AppDimensions.fontBase,
                fontWeight = FontWeight.Bold,
                color = colors.danger
            )
            // The Column's weight(1f) gives this text the width left after the 26dp icon, so long
            // text wraps instead of pushing the icon out.
            Text(
                text = "注销账号后，您的所有数据（包括拍摄记录、预测历史、个人资料等）将被永久删除且无法恢复。",
                fontSize = AppDimensions.fontSm,
                color = colors.textSecondary,
                lineHeight = 18.sp
            )
        }
    }
}
