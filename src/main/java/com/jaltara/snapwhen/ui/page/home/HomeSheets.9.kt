package com.jaltara.snapwhen.ui.page.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

/**
 * 地图消歧 BottomSheet：列出候选地点供用户点选。
 *
 * 处理流程：
 *  - 用户点击某候选行 → state.onCandidateSelected(candidate)。
 *  - 用户点「取消」或关闭按钮 → 关闭该 sheet。
 *  - 地址校验进行中时显示 loading 而不是候选列表。
 */
@Composable
fun GeocodeCandidatesSheet(state: HomeState) {
    val colors = AppTheme.colors
    // Remembered per state so the dismiss lambda keeps one identity across recompositions; the key
    // "geocodeCandidates" is repeated verbatim at the close button and the Cancel button.
    val onDismiss = remember(state) { { state.closeSheet("geocodeCandidates") } }
    HomeSheet(
        visible = state.showGeocodeCandidatesSheet,
        onDismiss = onDismiss,
        height = sheetHeightByRatio(0.7f)
    ) {
        // Top padding is zero because the title row adds its own top spacing.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = AppDimensions.spacingXl,
                    top = 0.dp,
                    end = AppDimensions.spacingXl,
                    bottom = AppDimensions.spacingXl
                )
        ) {
            // 顶部标题行：标题 + 关闭按钮
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = AppDimensions.spacingLg, bottom = AppDimensions.spacingSm),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // weight(1f) makes the title take the spare width, pushing the close button to the
                // end of the row.
                Text(
                    text = "请选择具体地点",
                    color = colors.textPrimary,
                    fontSize = AppDimensions.fontLg,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.weight(1f)
                )
                SheetCloseButton(onClick = { state.closeSheet("geocodeCandidates") })
            }
            Text(
                text = "搜到多个同名/相关地点，请点选您要前往的具体位置",
                color = colors.textSecondary,
                fontSize = AppDimensions.fontSm,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = AppDimensions.spacingMd)
            )
            // While loading, both the list and the Cancel button are hidden, leaving the close
            // button and the sheet's own dismiss as the only ways out.
            if (state.isGeocodeLoading) {
                // 地址校验进行中：居中显示 loading
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            top = AppDimensions.spacingXl,
                            bottom = AppDimensions.spacingXl
                        ),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(28.dp),
                        color = colors.primary,
                        strokeWidth = 3.dp
                    )
                    Text(
                        text = "正在校验地址…",
                        color = colors.textSecondary,
                        fontSize = AppDimensions.fontBase,
                        modifier = Modifier.padding(start = AppDimensions.spacingSm)
                    )
                }
            } else {
                // weight(1f) gives the list only the height left after the header, so the Cancel
                // button below stays visible; long lists scroll inside that space.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f)
                        .verticalScroll(rememberScrollState())
                ) {
                    // An empty candidate list renders an empty area above the Cancel button.
                    state.geocodeCandidates.forEach { candidate ->
                        GeocodeCandidateRow(
                            candidate = candidate,
                            onSelect = remember(state, candidate) {
                                { state.onCandidateSelected(candidate) }
                            }
                        )
                    }
                }
                HomeOutlineButton(
                    text = "取消",
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = AppDimensions.spacingSm),
                    onClick = { state.closeSheet("geocodeCandidates") }
                )
            }
        }
    }
}
