package com.jaltara.snapwhen.ui.page.prediction

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.data.model.AdviceBlock
import com.jaltara.snapwhen.ui.component.ComponentScrim
import com.jaltara.snapwhen.ui.component.ComponentShadows
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

@Composable
fun AiAdviceSection(state: PredictionDetailState) {
    val colors = AppTheme.colors
    // The whole card is hidden when there are no blocks and nothing is generating. It still
    // appears during generation before any block has streamed in.
    if (state.streamingBlocks.isEmpty() && !state.isGeneratingAdvice) return

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = AppDimensions.spacingMd)
            .clip(RoundedCornerShape(AppDimensions.radiusXl))
            .background(colors.card)
            .shadow(
                elevation = 6.dp,
                shape = RoundedCornerShape(AppDimensions.radiusXl),
                ambientColor = ComponentShadows.brand08,
                spotColor = ComponentShadows.brand08,
            )
            .padding(AppDimensions.cardPadding),
        verticalArrangement = Arrangement.spacedBy(AppDimensions.spacingMd),
    ) {
        // 标题行
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(text = "🤖", fontSize = AppDimensions.fontMd)
            Text(
                text = "AI拍摄建议",
                color = colors.textPrimary,
                fontSize = AppDimensions.fontBase,
                fontWeight = FontWeight.Bold,
            )
            // AI生成标签
            Row(
                modifier = Modifier
                    .padding(start = 6.dp)
                    .clip(RoundedCornerShape(3.dp))
                    .background(ComponentScrim.aiBadgeGray)
                    .padding(horizontal = 4.dp, vertical = 1.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                Text(text = "✦", color = Color.White, fontSize = 8.sp)
                Text(text = "AI生成", color = Color.White, fontSize = 8.sp)
            }

            // The weighted spacer pushes the time label to the right edge of the title row.
            Spacer(Modifier.weight(1f))

            // A missing result or timestamp falls back to an empty string, and the time label is
            // then left out.
            val generatedAt = state.aiAdviceResult?.generatedAt ?: ""
            if (state.aiAdviceResult != null && generatedAt.isNotEmpty()) {
                Text(
                    text = formatAdviceTime(generatedAt),
                    color = colors.textTertiary,
                    fontSize = AppDimensions.fontXs,
                )
            }
        }

        // 加载中状态
        if (state.isGeneratingAdvice && state.streamingBlocks.isEmpty()) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(AppDimensions.spacingLg),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                CircularProgressIndicator(
                    modifier = Modifier.size(16.dp),
                    color = colors.primary,
                    strokeWidth = 2.dp,
                )
                Text(
                    text = "AI正在分析照片...",
                    modifier = Modifier.padding(start = AppDimensions.spacingSm),
                    color = colors.textSecondary,
                    fontSize = AppDimensions.fontSm,
                )
            }
        }

        // 结构化块渲染
        for (block in state.streamingBlocks) {
            // This when has no else branch, so blocks with an unrecognised type render nothing.
            when (block.type) {
                "section" -> AdviceSectionHeader(state, block)
                "paragraph" -> AdviceParagraph(block)
                "tip" -> AdviceTip(block)
                "list" -> AdviceListBlock(block)
                "metrics" -> AdviceMetrics(block)
                "photoQualityScore" -> AdvicePhotoQualityCard(block)
                "paramCard" -> AdviceParamCardBlock(block)
            }
        }
    }
}

fun formatAdviceTime(isoStr: String): String {
    if (isoStr.isEmpty()) return ""
    // A 'T' separator is treated like a space, so "xT14:30:45.000" becomes "x 14:30", keeping only
    // hours and minutes.
    val date = isoStr.replace('T', ' ').split(' ')
    // If neither 'T' nor a space splits the string, the input is returned unchanged. Parts after
    // the second are dropped. A time part shorter than 5 characters is kept whole.
    return if (date.size >= 2) "${date[0]} ${date[1].let { if (it.length >= 5) it.substring(0, 5) else it }}"
    else isoStr
}
