/*
 * Draws two pieces of the home screen from HomeState. TopFloatingCard shows either the selected
 * filter's label or the tab switch, with a row of tools, filter and location actions laid over its
 * right end; its taps go to the two callbacks or to AppNav. ListHeader shows the selected date,
 * its weekday and the number of shooting plans, then adds a spacer as tall as the status bar below
 * itself.
 */
package com.jaltara.snapwhen.ui.page.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.composables.icons.lucide.List
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.WandSparkles
import com.jaltara.snapwhen.domain.util.formatDisplayDate
import com.jaltara.snapwhen.domain.util.getWeekDay
import com.jaltara.snapwhen.ui.component.FavoriteLocationItem
import com.jaltara.snapwhen.ui.component.LocationSelectSheet
import com.jaltara.snapwhen.ui.nav.AppNav
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import com.jaltara.snapwhen.data.model.getTipLibrary
import androidx.compose.foundation.Image
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import com.jaltara.snapwhen.data.model.PhotoTip
import com.jaltara.snapwhen.data.model.PhotoTipGroupMeta
import com.jaltara.snapwhen.ui.component.ComponentShadows
import com.jaltara.snapwhen.domain.util.datePickerEnd
import com.jaltara.snapwhen.domain.util.formatDate
import com.jaltara.snapwhen.domain.util.isFutureDateBeyond7Days
import com.jaltara.snapwhen.domain.util.isPastDate
import com.jaltara.snapwhen.ui.component.WheelDatePicker
import com.jaltara.snapwhen.domain.util.datePickerStart
import java.util.Date
import androidx.compose.foundation.border
import androidx.compose.material3.ExperimentalMaterial3Api
import com.composables.icons.lucide.X
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import com.jaltara.snapwhen.data.model.GeocodeCandidate
import com.jaltara.snapwhen.data.model.formatCandidateLabel
import java.util.Locale
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import com.jaltara.snapwhen.ui.component.ShareActionSheet
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import com.jaltara.snapwhen.R

/**
 * 顶部卡片
 */
@Composable
fun TopFloatingCard(
    state: HomeState,
    onShowFilterSheet: () -> Unit,
    onShowLocationSheet: () -> Unit
) {
    // The card has vertical padding only; its horizontal insets come from the label's start
    // padding and the action row's end padding.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(AppTheme.colors.white, RoundedCornerShape(AppDimensions.radiusLg))
            .padding(vertical = AppDimensions.spacingMd)
    ) {
        // A non-empty filter key replaces the tab switch with that filter's label, so clearing the
        // key to empty brings the tabs back.
        if (state.selectedFilterType.isNotEmpty()) {
            // Each tab has its own key set, so one key can map to different labels; "missed"
            // appears under both UPCOMING and HISTORY.
            val options = when (state.selectedTabIndex) {
                // The upcoming tab filters by shooting status, splitting recorded from not_taken.
                HomeTab.UPCOMING -> listOf(
                    "all" to "全部", "recorded" to "已拍摄", "not_taken" to "未拍摄", "missed" to "已错过"
                )
                // The history tab drops the recorded/not_taken pair and offers completed instead.
                HomeTab.HISTORY -> listOf(
                    "all" to "全部", "completed" to "已完成", "missed" to "已错过"
                )
                else -> listOf("day" to "按天", "month" to "按月", "year" to "按年")
            }
            // A key missing from the current tab's options falls back to "全部", even for the day,
            // month and year set, which has no "all" entry.
            val current = options.find { it.first == state.selectedFilterType }.let { it?.second ?: "全部" }
            // The label has no tap handler here, so filter mode ends only when code outside this
            // card empties selectedFilterType.
            Text(current, Modifier.padding(start = 16.dp), fontSize = 14.sp, color = AppTheme.colors.textNormal)
        } else HomeTabSwitch(state)

        // Aligned to CenterEnd inside the Box, this row overlays the right end of the label or tab
        // switch rather than sitting beside it.
        Row(
            modifier = Modifier.align(Alignment.CenterEnd).padding(end = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Unlike the filter icon, this icon keeps the default click indication and navigates
            // straight to the Tools route instead of calling a callback.
            Icon(Lucide.WandSparkles, "工具", Modifier.size(20.dp).clickable { AppNav.push("Tools") }, AppTheme.colors.textNormal)
            // Passing a null indication drops the ripple on the filter icon; the remembered
            // interaction source keeps one instance across recompositions.
            Icon(Lucide.List, "筛选", Modifier.size(20.dp).clickable(interactionSource = remember { MutableInteractionSource() }, indication = null, onClick = onShowFilterSheet), AppTheme.colors.textNormal)
            // The third positional argument of Text is the colour.
            Text("位置", Modifier.clickable(onClick = onShowLocationSheet), AppTheme.colors.textNormal)
        }
    }
}

/**
 * 列表标题
 */
@Composable
fun ListHeader(state: HomeState, modifier: Modifier = Modifier) {
    // This is the top status bar inset in pixels, and it reads 0 when no top inset is reported.
    val statusBarHeight = WindowInsets.statusBars.getTop(LocalDensity.current).toFloat()
    // When the inset is 0, the height falls back to 24dp converted to pixels; for example, 24 ×
    // 2.75 = 66px at density 2.75, so the spacer never collapses to zero.
    val barHeightPx = if (statusBarHeight > 0) statusBarHeight else 24f*LocalDensity.current.density
    // The caller's modifier applies only to this Column, not to the trailing Spacer.
    Column(
        modifier = modifier.fillMaxWidth().padding(horizontal = 12.dp).padding(bottom = 6.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        // SpaceBetween puts the date at the left edge and the weekday at the right.
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceBetween) {
            Text(formatDisplayDate(state.selectedDateObj), fontSize = 20.sp, fontWeight = FontWeight.W500, color = AppTheme.colors.textNormal)
            Text(getWeekDay(state.selectedDateObj), fontSize = 14.sp, color = AppTheme.colors.textDim)
        }
        // Counts the whole current list, so an empty list reads 共 0 个拍摄计划.
        Text("共 ${state.currentShootingList.size} 个拍摄计划", fontSize = 14.sp, color = AppTheme.colors.textDim)
    }
    // The Spacer is emitted as a sibling after the Column, so the caller's layout decides where it
    // lands. Its pixel height is converted back to dp with the current density; for example, 66px
    // / 2.75 gives 24dp.
    Spacer(Modifier.height(with(LocalDensity.current) { barHeightPx.toDp() }))
}
