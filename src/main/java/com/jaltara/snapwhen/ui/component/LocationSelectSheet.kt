package com.jaltara.snapwhen.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

/**
 * 选择地点 BottomSheet：常用地点列表（点选即预测）+ 自动定位 / 手动输入 / 管理常用地点。
 * 顶部显示当前预测日期 [selectedDate]。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LocationSelectSheet(
    show: Boolean,
    onClose: () -> Unit,
    selectedDate: String,
    favoriteLocations: List<FavoriteLocationItem>,
    isLocating: Boolean,
    onSelectFavorite: (FavoriteLocationItem) -> Unit,
    onAutoLocate: () -> Unit,
    onManualInput: () -> Unit,
    onManageFavorites: () -> Unit,
) {
    if (!show) return
    val colors = AppTheme.colors
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    ModalBottomSheet(
        onDismissRequest = onClose,
        sheetState = sheetState,
        shape = RoundedCornerShape(topStart = AppDimensions.radius2xl, topEnd = AppDimensions.radius2xl),
        containerColor = colors.card,
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = AppDimensions.spacingXl, end = AppDimensions.spacingXl, bottom = AppDimensions.spacingXl),
            verticalArrangement = Arrangement.spacedBy(AppDimensions.spacingMd),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(modifier = Modifier.weight(1f)) {
                    Text("选择地点", color = colors.textPrimary, fontSize = AppDimensions.fontMd, fontWeight = FontWeight.Bold)
                    Text("预测日期：$selectedDate", color = colors.textTertiary, fontSize = AppDimensions.fontSm)
                }
                Box(
                    modifier = Modifier
                        .size(28.dp)
                        .background(colors.backgroundSecondary, CircleShape)
                        .clickable(onClick = onClose),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(text = "✕", color = colors.textSecondary, fontSize = 14.sp)
                }
            }
            Text("常用地点", color = colors.textSecondary, fontSize = AppDimensions.fontSm, fontWeight = FontWeight.Medium)
            if (favoriteLocations.isEmpty()) {
                Text("暂无常用地点", color = colors.textTertiary, fontSize = AppDimensions.fontSm)
            }
            favoriteLocations.forEach { item ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(colors.backgroundSecondary, RoundedCornerShape(AppDimensions.radiusLg))
                        .clickable { onSelectFavorite(item) }
                        .padding(AppDimensions.spacingMd),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Column(modifier = Modifier.weight(1f)) {
                        Text(item.alias, color = colors.textPrimary, fontSize = AppDimensions.fontBase, fontWeight = FontWeight.Medium)
                        Text(item.address, color = colors.textTertiary, fontSize = AppDimensions.fontXs, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    }
                    if (item.isDefault) {
                        Text(
                            "默认",
                            modifier = Modifier
                                .background(colors.primaryLighter, RoundedCornerShape(AppDimensions.radiusFull))
                                .padding(horizontal = 8.dp, vertical = 2.dp),
                            color = colors.primaryDark,
                            fontSize = AppDimensions.fontXs,
                        )
                    }
                }
            }
            LocationSheetAction(if (isLocating) "正在定位…" else "📍 自动定位", enabled = !isLocating, onClick = onAutoLocate)
            LocationSheetAction("✏️ 手动输入地址", enabled = true, onClick = onManualInput)
            LocationSheetAction("⭐ 管理常用地点", enabled = true, onClick = onManageFavorites)
        }
    }
}

@Composable
private fun LocationSheetAction(text: String, enabled: Boolean, onClick: () -> Unit) {
    val colors = AppTheme.colors
    Text(
        text = text,
        modifier = Modifier
            .fillMaxWidth()
            .background(colors.backgroundSecondary, RoundedCornerShape(AppDimensions.radiusLg))
            .clickable(enabled = enabled, onClick = onClick)
            .padding(AppDimensions.spacingMd),
        color = if (enabled) colors.textPrimary else colors.textTertiary,
        fontSize = AppDimensions.fontBase,
    )
}
