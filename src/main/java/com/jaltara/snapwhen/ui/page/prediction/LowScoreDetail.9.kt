package com.jaltara.snapwhen.ui.page.prediction

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.ui.component.ComponentPalette
import com.jaltara.snapwhen.ui.component.ComponentScrim
import com.jaltara.snapwhen.ui.component.angledGradientBackground
import com.jaltara.snapwhen.ui.nav.AppNav
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

// Confirmation overlay shown after saving to the light archive; tapping outside closes it.
@Composable
private fun SaveSuccessDialog(controller: LowScoreDetailController) {
    val colors = AppTheme.colors
    Box(
        modifier = Modifier.fillMaxSize().background(ComponentScrim.darkHalf).clickable { controller.onCloseSaveSuccess() },
        contentAlignment = Alignment.Center,
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth(0.80f)
                .background(colors.card, RoundedCornerShape(AppDimensions.radiusXl))
                .padding(horizontal = AppDimensions.spacingLg),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(AppDimensions.spacingXs),
        ) {
            Box(
                modifier = Modifier
                    .padding(top = AppDimensions.spacingXl)
                    .size(80.dp)
                    .angledGradientBackground(145f, listOf(
                        colors.primaryLight to 0f,
                        colors.primary to 0.55f,
                        ComponentPalette.sunGold to 1f,
                    ), CircleShape),
                contentAlignment = Alignment.Center,
            ) { Text("📷", color = Color.White, fontSize = 32.sp) }

            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("已保存到你的追光档案", color = colors.textPrimary, fontSize = AppDimensions.fontLg, fontWeight = FontWeight.Bold)
                Text("📸", fontSize = AppDimensions.fontLg)
            }

            // The sentence is split into three Texts so the count alone can be orange and larger.
            // With a count of 5 it reads "你的第 5 次追光记录已归档".
            Row(modifier = Modifier.padding(top = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                Text("你的第 ", color = colors.textSecondary, fontSize = AppDimensions.fontSm)
                Text(controller.archiveCountAfterSave.toString(), color = colors.textOrange, fontSize = AppDimensions.fontMd, fontWeight = FontWeight.Bold)
                Text(" 次追光记录已归档", color = colors.textSecondary, fontSize = AppDimensions.fontSm)
            }

            Row(modifier = Modifier.padding(top = AppDimensions.spacingSm), verticalAlignment = Alignment.CenterVertically) {
                Text("你的实拍数据会帮助更多摄影师选对追光时机", color = colors.textSecondary, fontSize = AppDimensions.fontSm)
                Text("❤️", fontSize = 13.sp)
            }

            // Padding comes before height and the gradient, so the 46.dp pill is drawn below the
            // gap rather than filling it.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = AppDimensions.spacingLg)
                    .height(46.dp)
                    .angledGradientBackground(135f, listOf(colors.primary to 0f, colors.primaryLight to 1f), RoundedCornerShape(AppDimensions.radiusLg))
                    .clickable { controller.onCloseSaveSuccess(); AppNav.push("LightArchive") },
                contentAlignment = Alignment.Center,
            ) { Text("查看我的追光档案", color = colors.textInverse, fontSize = AppDimensions.fontMd, fontWeight = FontWeight.Medium) }

            Text(
                "继续浏览",
                modifier = Modifier.padding(top = AppDimensions.spacingSm, bottom = AppDimensions.spacingLg).clickable { controller.onCloseSaveSuccess() },
                color = colors.textTertiary, fontSize = AppDimensions.fontSm,
            )
        }
    }
}
