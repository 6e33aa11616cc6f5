package com.jaltara.snapwhen.ui.page.archive

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.ui.component.AiBadge
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ArchiveAiAdvicePanel(state: ArchiveDetailState) {
    val colors = AppTheme.colors
    // Skipping the partially expanded state makes the sheet open straight to its full height.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // Only the top corners are rounded because the sheet's bottom edge sits against the screen
    // bottom.
    val panelShape = RoundedCornerShape(
        topStart = AppDimensions.radiusXl,
        topEnd = AppDimensions.radiusXl,
        bottomStart = 0.dp,
        bottomEnd = 0.dp
    )

    // Swipe-down and outside taps are ignored while advice is generating, so the sheet stays open
    // until the result finishes.
    ModalBottomSheet(
        onDismissRequest = {
            if (!state.isGeneratingAdvice) state.showAiAdvicePanel = false
        },
        sheetState = sheetState,
        containerColor = colors.card,
        shape = panelShape,
        modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight(0.8f)
    ) {
        // Filling the sheet's 80% height lets the content column's weight(1f) take everything
        // below the 52dp header, so only the content scrolls and the header stays fixed.
        Column(modifier = Modifier.fillMaxSize()) {
            // 头部区域
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(52.dp)
                    .padding(horizontal = AppDimensions.spacingLg),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(text = "🤖", fontSize = AppDimensions.fontMd)
                Text(
                    text = "AI拍摄建议",
                    fontSize = AppDimensions.fontBase,
                    fontWeight = FontWeight.Bold,
                    color = colors.textPrimary,
                    modifier = Modifier.padding(start = 6.dp)
                )
                AiBadge()
                // This spacer pushes the timestamp and the close button to the right edge of the
                // header.
                Spacer(Modifier.weight(1f))
                // The timestamp appears only when a result exists and generatedAt is non-empty, so
                // formatAdviceTime never receives an empty string.
                state.aiAdviceResult?.generatedAt?.takeIf { it.isNotEmpty() }?.let { isoStr ->
                    Text(
                        text = formatAdviceTime(isoStr),
                        fontSize = AppDimensions.fontXs,
                        color = colors.textTertiary,
                        modifier = Modifier.padding(end = 8.dp)
                    )
                }
                Text(
                    text = "✕",
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold,
                    color = colors.textTertiary,
                    modifier = Modifier.clickable {
                        // This follows the same rule as onDismissRequest: the close button does
                        // nothing while advice is generating.
                        if (!state.isGeneratingAdvice) state.showAiAdvicePanel = false
                    }
                )
            }

            // 可滚动内容区
            Column(
                modifier = Modifier
                    .weight(1f)
                    .verticalScroll(rememberScrollState())
                    .padding(
                        start = AppDimensions.spacingLg,
                        top = AppDimensions.spacingLg,
                        end = AppDimensions.spacingLg,
                        bottom = AppDimensions.spacingXl
                    ),
                verticalArrangement = Arrangement.spacedBy(AppDimensions.spacingMd)
            ) {
                // 加载中
                if (state.isGeneratingAdvice && state.streamingBlocks.isEmpty()) {
                    // The spinner shows only before the first block arrives. After that, the
                    // streamed blocks replace it even if generation is still running.
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(AppDimensions.spacingXl),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Center
                    ) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(16.dp),
                            strokeWidth = 2.dp,
                            color = colors.primary
                        )
                        Text(
                            "AI正在分析照片...",
                            fontSize = AppDimensions.fontSm,
                            color = colors.textSecondary,
                            modifier = Modifier.padding(start = AppDimensions.spacingSm)
                        )
                    }
                }
                // 流式展示 blocks
                state.streamingBlocks.forEach { block ->
                    ArchiveAdviceBlock(block)
                }
            }
        }
    }
}
