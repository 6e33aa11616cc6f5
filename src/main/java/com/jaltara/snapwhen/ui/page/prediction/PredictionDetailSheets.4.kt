package com.jaltara.snapwhen.ui.page.prediction

import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.ui.component.ComponentPalette
import com.jaltara.snapwhen.ui.component.angledGradientBackground
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

// Card shown after a save, with its scrim, success badge, status rows and the two action texts.
@Composable
fun SaveSuccessOverlay(
    state: PredictionDetailState,
    onClose: () -> Unit,
    onOpenArchive: () -> Unit
) {
    val colors = AppTheme.colors

    // The scrim is emitted before the card so it is drawn underneath it, and dismissing the scrim
    // runs the same onClose as the "继续浏览" text.
    ConfirmOverlayScrim(enabled = true, onDismiss = onClose)
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        // The card has horizontal padding only. Its top and bottom space come from the badge's top
        // spacingXl and this column's last text's bottom spacingLg, so reordering children shifts
        // the card's edges.
        Column(
            modifier = Modifier
                .fillMaxWidth(0.8f)
                .clip(RoundedCornerShape(AppDimensions.radiusXl))
                .background(colors.card)
                .padding(horizontal = AppDimensions.spacingLg),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(AppDimensions.spacingXs)
        ) {
            // Padding is applied before size, so the 80dp badge sits below the spacingXl gap
            // instead of shrinking inside it.
            Box(
                modifier = Modifier
                    .padding(top = AppDimensions.spacingXl)
                    .size(80.dp),
                contentAlignment = Alignment.TopStart
            ) {
                // The clip and the gradient take the same shape so the gradient stays inside the
                // rounded outline. Stops run 0 → 0.55 → 1 along the 145° direction.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .clip(RoundedCornerShape(AppDimensions.radiusFull))
                        .angledGradientBackground(
                            angleDegrees = 145f,
                            colorStops = listOf(
                                colors.primaryLight to 0f,
                                colors.primary to 0.55f,
                                ComponentPalette.sunGold to 1f
                            ),
                            shape = RoundedCornerShape(AppDimensions.radiusFull)
                        ),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = "📷",
                        color = Color.White,
                        fontSize = 32.sp
                    )
                }
                // Declared after the icon so the check mark is drawn on top of it at the
                // bottom-end corner. The white 2dp border separates it from the gradient.
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomEnd)
                        .size(22.dp)
                        .clip(CircleShape)
                        .background(colors.success)
                        .border(2.dp, Color.White, CircleShape),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = "✓",
                        color = Color.White,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }

            Row(
                modifier = Modifier.padding(top = AppDimensions.spacingMd),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = "已保存到你的追光档案",
                    color = colors.textPrimary,
                    fontSize = AppDimensions.fontLg,
                    fontWeight = FontWeight.Bold
                )
                Text(
                    text = "📸",
                    modifier = Modifier.padding(start = 4.dp),
                    fontSize = AppDimensions.fontLg
                )
            }

            // The three texts read as one sentence, with the count larger and bold.
            // archiveCountAfterSave is printed as-is, with no grouping or pluralisation.
            Row(
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = "你的第 ",
                    color = colors.textSecondary,
                    fontSize = AppDimensions.fontSm
                )
                Text(
                    text = state.archiveCountAfterSave.toString(),
                    color = colors.textOrange,
                    fontSize = AppDimensions.fontMd,
                    fontWeight = FontWeight.Bold
                )
                Text(
                    text = " 次追光记录已归档",
                    color = colors.textSecondary,
                    fontSize = AppDimensions.fontSm
                )
            }
            Row(
                modifier = Modifier.padding(top = AppDimensions.spacingSm),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = "你的实拍数据会帮助更多摄影师选对追光时机",
                    color = colors.textSecondary,
                    fontSize = AppDimensions.fontSm
                )
                Text(
                    text = "❤️",
                    modifier = Modifier.padding(start = 4.dp),
                    fontSize = 13.sp
                )
            }

            // Height is set before the top padding, so the padding is taken out of the 46dp. The
            // clip, gradient and click area cover only the remaining 46dp minus spacingLg, and the
            // gap above them is not clickable.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(46.dp)
                    .padding(top = AppDimensions.spacingLg)
                    .clip(RoundedCornerShape(AppDimensions.radiusLg))
                    .angledGradientBackground(
                        angleDegrees = 135f,
                        colorStops = listOf(colors.primary to 0f, colors.primaryLight to 1f),
                        shape = RoundedCornerShape(AppDimensions.radiusLg)
                    )
                    .clickable { onOpenArchive() },
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = "查看我的追光档案",
                    color = colors.textInverse,
                    fontSize = AppDimensions.fontMd,
                    fontWeight = FontWeight.Medium
                )
            }

            // Padding comes before clickable, so the tap target is just the text and not its
            // surrounding margin.
            Text(
                text = "继续浏览",
                modifier = Modifier
                    .padding(top = AppDimensions.spacingSm, bottom = AppDimensions.spacingLg)
                    .clickable(onClick = onClose),
                color = colors.textTertiary,
                fontSize = AppDimensions.fontSm
            )
        }
    }
}
