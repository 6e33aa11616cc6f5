package com.jaltara.snapwhen.ui.page.home

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.X
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

/** 底部弹窗：统一 ModalBottomSheet */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HomeSheet(
    visible: Boolean,
    onDismiss: () -> Unit,
    height: Dp,
    content: @Composable ColumnScope.() -> Unit
) {
    // Returning early removes the sheet from composition, so its state is created fresh on each
    // show and always opens fully expanded, with no half-height stop.
    if (!visible) return
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = AppTheme.colors.cardBg,
        dragHandle = null
    ) {
        // The fixed height keeps the sheet the same size whether or not the error row is shown.
        // Content runs in ColumnScope, so callers can use weight and align.
        Column(
            modifier = Modifier.fillMaxWidth().height(height),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            content = content
        )
    }
}

@Composable
fun SheetCloseButton(onClick: () -> Unit) {
    Box(
        modifier = Modifier
            .padding(end = AppDimensions.spacingMd)
            .size(AppDimensions.contentHeightSm)
            .clip(CircleShape)
            .background(AppTheme.colors.inactiveDotBg)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        // Only the number of fontXl is reused as dp, so the icon ignores the user's font scale.
        // For example, 20.sp becomes 20.dp.
        Icon(
            imageVector = Lucide.X,
            contentDescription = "关闭",
            tint = AppTheme.colors.textSecondary,
            modifier = Modifier.size(AppDimensions.fontXl.value.dp)
        )
    }
}

/** 地址输入弹窗：用户输入地址后点确认进行校验 */
@Composable
fun LocationInputSheet(state: HomeState) {
    val colors = AppTheme.colors
    // The dismiss gesture and the close button both close the sheet through this one call.
    fun onClose() { state.closeSheet("locationInput") }
    HomeSheet(
        visible = state.showLocationDialog,
        onDismiss = ::onClose,
        height = 320.dp
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = AppDimensions.spacingXl,
                    top = 0.dp,
                    end = AppDimensions.spacingXl,
                    bottom = AppDimensions.spacingXl
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        start = 0.dp,
                        top = AppDimensions.spacingLg,
                        end = 0.dp,
                        bottom = AppDimensions.spacingSm
                    ),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                Text(
                    text = "输入拍摄地址",
                    modifier = Modifier.weight(1f),
                    color = colors.textPrimary,
                    fontSize = AppDimensions.fontLg,
                    fontWeight = FontWeight.Medium
                )
                SheetCloseButton(::onClose)
            }
            Text(
                text = "可直接输入地点名称（如「红旗渠纪念馆」「故宫」），多结果时将提示选择",
                modifier = Modifier.fillMaxWidth().padding(bottom = AppDimensions.spacingLg),
                color = colors.textSecondary,
                fontSize = AppDimensions.fontSm
            )
            HomeTextField(
                value = state.manualAddress,
                onValueChange = { state.manualAddress = it },
                placeholder = "请输入地址",
                height = 48.dp
            )
            // An empty string means no error, so this row takes no space until a message is set.
            if (state.locationInputError.isNotEmpty()) {
                Text(
                    text = state.locationInputError,
                    modifier = Modifier.padding(start = 0.dp, top = AppDimensions.spacingSm, end = 0.dp, bottom = 0.dp).align(Alignment.Start),
                    color = colors.danger,
                    fontSize = AppDimensions.fontXs
                )
            }
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = AppDimensions.spacingMd),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Cancel hides the sheet and clears the error directly instead of calling onClose.
                HomeOutlineButton(
                    text = "取消",
                    modifier = Modifier.weight(0.4f),
                    onClick = {
                        state.showLocationDialog = false
                        state.locationInputError = ""
                    }
                )
                // Every child in the row is weighted, so the weights split the full width. On a
                // 300dp row, each button gets about 141dp and the gap about 18dp.
                Spacer(Modifier.weight(0.05f))
                // Disabled while geocoding is running, so repeated taps cannot start overlapping
                // validations.
                HomePrimaryButton(
                    text = "确认",
                    modifier = Modifier.weight(0.4f),
                    enabled = !state.isGeocodeLoading,
                    onClick = {
                        if (state.manualAddress.trim().isEmpty()) {
                            state.locationInputError = "请输入地址后再确认"
                        } else {
                            // Clears a stale message before a new attempt, so only this attempt's
                            // result is shown.
                            state.locationInputError = ""
                            // The untrimmed text is passed on; trimming is only used to reject
                            // blank input. onError shows its message under the field, and
                            // onSuccess closes the sheet and clears the error.
                            state.validateAndProceed(
                                state.manualAddress,
                                state.selectedDate,
                                state.selectedDateObj,
                                isAutoMode = false,
                                onError = { state.locationInputError = it },
                                onSuccess = {
                                    state.showLocationDialog = false
                                    state.locationInputError = ""
                                }
                            )
                        }
                    }
                )
            }
        }
    }
}

@Composable
private fun HomePrimaryButton(
    text: String,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    onClick: () -> Unit
) {
    Box(
        modifier = modifier
            .height(AppDimensions.contentHeightLg)
            .clip(RoundedCornerShape(AppDimensions.radiusLg))
            .background(
                AppTheme.colors.primary.copy(alpha = if (enabled) 1f else 0.5f)
            )
            .then(if (enabled) Modifier.clickable(onClick = onClick) else Modifier),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = text,
            color = Color.White,
            fontSize = AppDimensions.fontBase,
            fontWeight = FontWeight.SemiBold
        )
    }
}

@Composable
private fun HomeOutlineButton(
    text: String,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    // The clip and the border use the same rounded shape, so the ripple stays inside the outline.
    Box(
        modifier = modifier
            .height(AppDimensions.contentHeightLg)
            .clip(RoundedCornerShape(AppDimensions.radiusLg))
            .border(AppDimensions.dividerHeight, AppTheme.colors.primary, RoundedCornerShape(AppDimensions.radiusLg))
            .background(Color.Transparent)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = text,
            color = AppTheme.colors.primary,
            fontSize = AppDimensions.fontBase,
            fontWeight = FontWeight.SemiBold
        )
    }
}
