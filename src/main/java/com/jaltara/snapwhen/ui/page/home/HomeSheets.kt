/*
 * Builds the home page's bottom sheets: a shared modal sheet wrapper, plus sheets for picking a
 * location, browsing photo tips, choosing a date, typing an address, editing address and date
 * together, choosing among geocode candidates, and sharing. Every sheet reads and writes one
 * HomeState. A sheet shows while its flag on that state is true, and it closes through
 * state.closeSheet with its name or by clearing the flag directly. Confirm buttons first check
 * input here, such as an empty address or a past date, and only then hand off to state methods.
 * Those are evaluateByMode, validateAndProceed and onCandidateSelected. A valid date more than 7
 * days out goes to the far-future confirm dialog instead of being evaluated at once.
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
import androidx.compose.foundation.layout.fillMaxSize
import com.jaltara.snapwhen.data.model.TipLibrary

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
import com.jaltara.snapwhen.domain.util.getDatePickerEnd
import com.jaltara.snapwhen.domain.util.formatDate
import com.jaltara.snapwhen.domain.util.isFutureDateBeyond7Days
import com.jaltara.snapwhen.domain.util.isPastDate
import com.jaltara.snapwhen.ui.component.WheelDatePicker
import com.jaltara.snapwhen.domain.util.getDatePickerStart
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
 * Wraps Material3 ModalBottomSheet in a fixed-height column, with rounded top corners, the card
 * color and the default drag handle; every home sheet in this file except the location and share
 * panels draws through it.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HomeSheet(

    visible: Boolean,
    onDismiss: () -> Unit,
    height: Dp,
    content: @Composable ColumnScope.() -> Unit
) {
    // Returning before any state is remembered takes the whole sheet out of composition while
    // hidden, so each time it is shown again it starts with a fresh sheet state.
    if (!visible) return
    // With skipPartiallyExpanded the sheet opens straight to its full height instead of stopping
    // at a half-expanded step.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val c = AppTheme.colors

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        shape = RoundedCornerShape(topStart = AppDimensions.radius2xl, topEnd = AppDimensions.radius2xl),
        containerColor = c.card,
        dragHandle = { BottomSheetDefaults.DragHandle() }
    ) {
        // The caller fixes the height, e.g. 400.dp for the date picker or a screen ratio from
        // sheetHeightByRatio, and children stack from the top-left in ColumnScope, so callers can
        // use weight inside.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .height(height),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            content = content
        )
    }
}

@Composable
private fun SheetDragHandle() {
    Box(Modifier.fillMaxWidth().padding(vertical = AppDimensions.spacingSm), contentAlignment = Alignment.Center) {
        Box(Modifier.width(40.dp).height(4.dp).background(AppTheme.colors.borderLight, CircleShape))
    }
}

/**
 * Scales the current configuration's screen height in dp by a ratio. For example, 800 dp times
 * 0.88f gives 704 dp. Because it reads LocalConfiguration, callers recompose with a new height
 * when the configuration changes, such as on rotation.
 */
@Composable
fun sheetHeightByRatio(ratio: Float): Dp {
    val screenHeightDp = LocalConfiguration.current.screenHeightDp
    return screenHeightDp.dp * ratio
}

/**
 * Adapts HomeState to the shared LocationSelectSheet: it shows the selected date as its display
 * form plus weekday, and turns favorites into FavoriteLocationItem rows carrying id, alias,
 * address and default flag.
 */
@Composable
fun LocationSelectPanel(state: HomeState, onAutoLocate: () -> Unit) {

    // Each action closes this sheet before acting. A favorite tap is looked up again by id in
    // state, and an id that is no longer there does nothing. Manual input clears the typed address
    // and its error before opening LocationInputSheet through showLocationDialog, and managing
    // favorites pushes the FavoriteLocation route.
    LocationSelectSheet(
        show = state.showLocationSheet,
        onClose = { state.showLocationSheet = false },
        selectedDate = "${formatDisplayDate(state.selectedDateObj)} ${getWeekDay(state.selectedDateObj)}",
        favoriteLocations = state.favoriteLocations.map { FavoriteLocationItem(it.id, it.alias, it.address, it.isDefault) },
        isLocating = state.isLocating,
        onSelectFavorite = { item ->
            state.favoriteLocations.find { it.id == item.id }?.let { state.evaluateFavoriteByMode(it) }
        },
        onAutoLocate = { state.showLocationSheet = false; onAutoLocate() },
        onManualInput = { state.showLocationSheet = false; state.manualAddress = ""; state.locationInputError = ""; state.showLocationDialog = true },
        onManageFavorites = { state.showLocationSheet = false; AppNav.push("FavoriteLocation") }
    )
}

/**
 * Photo tips sheet: a header with a close control, the tip group tabs and a pager of tips.
 */
@Composable
fun PhotoTipsSheetContent(state: HomeState) {
    val colors = AppTheme.colors
    // The tip library, its group metadata and its tip lists all depend on the current predict
    // mode, so switching modes swaps the tabs and pages shown.
    val library = getTipLibrary(state.predictMode)
    val metas = library.metas
    // The pager state is remembered here, outside HomeSheet, so the page survives the sheet being
    // hidden. initialPage only matters on first creation. pageCount is at least 1 even when the
    // library has no groups.
    val pagerState = rememberPagerState(initialPage = state.photoTipsGroup, pageCount = { metas.size.coerceAtLeast(1) })

    // Move the pager to the selected group when the selection changes.
    LaunchedEffect(state.photoTipsGroup) {
        // Skips an empty library, an out-of-range group index, and a pager already on that page.
        // scrollToPage jumps with no animation. Only state changes move the pager; the effect
        // below writes the pager's settled page back to photoTipsGroup.
        if (metas.isNotEmpty() && state.photoTipsGroup in metas.indices && pagerState.currentPage != state.photoTipsGroup) {
            pagerState.scrollToPage(state.photoTipsGroup)
        }
    }

    // Keep the selected group in step with the page the user swiped to.
    LaunchedEffect(pagerState.settledPage) {
        // This also runs on first composition, when settledPage equals the initial page, so it
        // writes back the value photoTipsGroup already holds. Together with the effect above, a
        // tab tap and a swipe end up with the same group index in state and pager.
        state.photoTipsGroup = pagerState.settledPage
    }

    // The sheet takes 88% of screen height. Both the dismiss gesture and the close button route
    // through closeSheet("photoTips").
    HomeSheet(visible = state.showPhotoTipsSheet, onDismiss = { state.closeSheet("photoTips") }, height = sheetHeightByRatio(0.88f)) {
        Column(modifier = Modifier.fillMaxWidth().fillMaxHeight(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Row(modifier = Modifier.fillMaxWidth().padding(start = AppDimensions.spacingLg, end = AppDimensions.spacingLg, top = AppDimensions.spacingMd, bottom = AppDimensions.spacingMd), verticalAlignment = Alignment.CenterVertically) {
                Row(modifier = Modifier.weight(1f), verticalAlignment = Alignment.CenterVertically) {
                    Box(modifier = Modifier.size(32.dp).background(colors.primaryLighter, RoundedCornerShape(AppDimensions.radiusMd)), contentAlignment = Alignment.Center) { Text("📖", fontSize = AppDimensions.fontBase) }
                    Text(text = library.sheetTitle, modifier = Modifier.padding(start = AppDimensions.spacingSm), color = colors.textPrimary, fontSize = AppDimensions.fontMd, fontWeight = FontWeight.Bold)
                }
                SheetCloseButton { state.closeSheet("photoTips") }
            }
            // A 1 dp divider, 90% of the sheet width, centered under the header.
            Box(modifier = Modifier.fillMaxWidth(0.9f).height(1.dp).background(colors.borderLight).align(Alignment.CenterHorizontally))

            // Group tabs, one equal-width cell per group.
            Row(modifier = Modifier.fillMaxWidth().padding(horizontal = AppDimensions.spacingLg).padding(top = AppDimensions.spacingSm), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                // Each tab only writes photoTipsGroup. The first LaunchedEffect then jumps the
                // pager to that page, so tabs never talk to the pager directly.
                metas.forEachIndexed { index, meta ->
                    val selected = index == state.photoTipsGroup
                    // weight(1f) gives every group an equal share of the row. The selected tab
                    // gets a lighter primary background and primary-colored title, the others a
                    // transparent background and tertiary text.
                    Column(modifier = Modifier.weight(1f).padding(vertical = AppDimensions.spacingSm).background(if (selected) colors.primaryLighter else Color.Transparent, RoundedCornerShape(AppDimensions.radiusMd)).clickable { state.photoTipsGroup = index }, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
                        Text(text = meta.emoji, fontSize = AppDimensions.fontMd)
                        Text(text = meta.title, modifier = Modifier.padding(top = 2.dp), color = if (selected) colors.primary else colors.textTertiary, fontSize = AppDimensions.fontXs)
                    }
                }
            }
            // A static centered hint below the tabs telling the user they can swipe sideways to
            // change group, dimmed to 70% alpha.
            Text(text = "← 左右滑动可切换分组 →", modifier = Modifier.fillMaxWidth().padding(top = AppDimensions.spacingXs).alpha(0.7f), color = colors.textTertiary, fontSize = AppDimensions.fontXs, textAlign = TextAlign.Center)
            // weight(1f) lets the pager fill the height left below the header, tabs and hint. Each
            // page is built from the group meta at that index plus the whole library.
            HorizontalPager(state = pagerState, modifier = Modifier.fillMaxWidth().weight(1f)) { page -> PhotoTipsPage(metas[page], library) }
        }
    }
}

// Shows the group's header image, or just a spacer when no drawable matches.
@Composable
fun PhotoTipImage(meta: PhotoTipGroupMeta) {
    // photoTipImageRes maps the meta's image name to a bundled drawable id, or to 0 for names it
    // does not know.
    val resId = photoTipImageRes(meta.image)
    if (resId != 0) {
        // The 140 dp height includes the vertical padding, so the drawn image is 140 dp minus
        // twice spacingMd. Clipping happens after the padding, so the rounded corners sit on the
        // visible image. Crop fills that area and trims any overflow.
        Image(
            painter = painterResource(id = resId),
            contentDescription = null,
            modifier = Modifier
                .fillMaxWidth()
                .height(140.dp)
                .padding(vertical = AppDimensions.spacingMd)
                .clip(RoundedCornerShape(AppDimensions.radiusLg)),
            contentScale = ContentScale.Crop
        )
    } else {
        Spacer(modifier = Modifier.height(AppDimensions.spacingMd))
    }
}

/** 拍照技巧分组页：该组头图与技巧卡片，纵向滚动。 */
@Composable
fun PhotoTipsPage(meta: PhotoTipGroupMeta, library: TipLibrary) {
    // Groups line up with metas by position, so the meta's index picks its tip list. An unmatched
    // meta gives index -1, which getOrNull turns into null and orEmpty into no tips. With equal
    // metas, indexOf returns the first match.
    val tips = library.groups.getOrNull(library.metas.indexOf(meta)).orEmpty()
    // Each page scrolls vertically on its own, with a scroll state remembered inside that page's
    // composition.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = AppDimensions.spacingLg)
    ) {
        PhotoTipImage(meta)
        tips.forEach { PhotoTipCard(it) }
    }
}


/**
 * Draws one tip as a shadowed rounded card: a colored icon badge on the left and the tip text
 * filling the rest of the row.
 */
@Composable
fun PhotoTipCard(tip: PhotoTip) {
    val colors = AppTheme.colors
    // The shadow comes before the background and uses clip = false, so the soft shadow spreads
    // outside the card's rounded bounds while the background fills them.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .shadow(
                elevation = 6.dp,
                shape = RoundedCornerShape(AppDimensions.radiusLg),
                clip = false,
                ambientColor = ComponentShadows.soft,
                spotColor = ComponentShadows.soft
            )
            .background(
                color = colors.card,
                shape = RoundedCornerShape(AppDimensions.radiusLg)
            )
            .padding(
                start = AppDimensions.spacingLg,
                end = AppDimensions.spacingLg,
                top = 14.dp,
                bottom = 14.dp
            ),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The badge color comes from the tip's hex string through parseHexColor. An empty or
        // unparsable value gives a transparent badge rather than an exception.
        Box(
            modifier = Modifier
                .size(width = 36.dp, height = 40.dp)
                .background(
                    color = parseHexColor(tip.iconBg),
                    shape = RoundedCornerShape(18.dp)
                ),
            contentAlignment = Alignment.Center
        ) {
            Text(text = tip.icon, fontSize = 17.sp)
        }

        Text(
            text = tip.text,
            color = colors.textSecondary,
            fontSize = AppDimensions.fontSm,
            lineHeight = 20.sp,
            modifier = Modifier
                .weight(1f)
                .padding(start = AppDimensions.spacingMd)
        )
    }
    // This spacer is emitted into the caller's layout after the card, which gives 10 dp gaps when
    // cards sit in a vertical Column such as PhotoTipsPage.
    Spacer(modifier = Modifier.height(10.dp))
}

// The date picker sheet: a wheel date picker with its title, error text and
// cancel and confirm buttons.
@Composable
fun DatePickerSheet(state: HomeState) {
    val colors = AppTheme.colors
    // The dismiss lambda is remembered per state, so recompositions pass HomeSheet the same
    // instance. The same pattern is used for the close, cancel, change and confirm handlers below.
    HomeSheet(visible = state.showDatePicker, onDismiss = remember(state) { { state.closeSheet("datePicker") } }, height = 400.dp) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(AppDimensions.spacingLg),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(top = AppDimensions.spacingLg, bottom = AppDimensions.spacingXl),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = "选择日期",
                    color = colors.textPrimary,
                    fontSize = AppDimensions.fontLg,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.weight(1f),
                )
                SheetCloseButton(remember(state) { { state.closeSheet("datePicker") } })
            }
            // Each wheel change writes the date into state at once, both as Date and as its
            // formatDate string, and clears any earlier error. Confirm then works on what is
            // already in state. The lower bound comes from state.datePickerStart() and the upper
            // bound from getDatePickerEnd().
            WheelDatePicker(
                selectedDate = state.selectedDateObj,
                minDate = state.datePickerStart(),
                maxDate = getDatePickerEnd(),
                onDateChange = remember(state) {
                    { date ->
                        state.selectedDateObj = date
                        state.selectedDate = formatDate(date)
                        state.datePickerError = ""
                    }
                },
                modifier = Modifier.fillMaxWidth(),
            )
            // The error line takes space only while an error message is set.
            if (state.datePickerError.isNotEmpty()) {
                Text(
                    text = state.datePickerError,
                    color = colors.danger,
                    fontSize = AppDimensions.fontXs,
                    modifier = Modifier.padding(top = AppDimensions.spacingSm, bottom = AppDimensions.spacingXs),
                )
            }
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = AppDimensions.spacingXl)
                    .padding(horizontal = AppDimensions.spacingXl),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                HomeOutlineButton(
                    text = "取消",
                    modifier = Modifier.fillMaxWidth(0.45f),
                    onClick = remember(state) { { state.closeSheet("datePicker") } },
                )
                HomePrimaryButton(
                    text = "确定",
                    modifier = Modifier.fillMaxWidth(0.45f),
                    onClick = remember(state) {
                        {
                            // A past date keeps the sheet open and shows the error. Otherwise the
                            // sheet closes, the error is cleared, and one of two paths follows.
                            if (isPastDate(state.selectedDateObj)) {
                                state.datePickerError = "不能选择过去的日期，请选择今天或之后的日期"
                            } else {
                                state.showDatePicker = false
                                state.datePickerError = ""
                                // A date more than 7 days ahead raises the far-future confirm
                                // dialog and does not evaluate. For example, today plus 3 days
                                // calls evaluateByMode directly, while today plus 10 days waits
                                // for that dialog.
                                if (isFutureDateBeyond7Days(state.selectedDateObj)) {
                                    state.showFarFutureConfirmDialog = true
                                } else {
                                    state.evaluateByMode()
                                }
                            }
                        }
                    },
                )
            }
        }
    }
}

/** 低分日期选择器 */
@Composable
fun LowScoreDatePickerSheet(state: HomeState) {
    // Unlike DatePickerSheet, this picker edits lowScoreTempDate and leaves the selected date
    // untouched until a valid confirm, so cancelling keeps the previous selection. Its lower bound
    // is getDatePickerStart() rather than the state's datePickerStart().
    val colors = AppTheme.colors
    HomeSheet(
        visible = state.showLowScoreDatePicker,
        onDismiss = remember(state) { { state.closeSheet("lowScoreDatePicker") } },
        height = 420.dp
    ) {
        Column(modifier = Modifier.fillMaxWidth().padding(AppDimensions.spacingLg)) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(top = AppDimensions.spacingLg, bottom = AppDimensions.spacingXs),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text("选择预测日期", modifier = Modifier.weight(1f), fontSize = AppDimensions.fontLg, fontWeight = FontWeight.Bold, color = colors.textPrimary)
                SheetCloseButton(remember(state) { { state.closeSheet("lowScoreDatePicker") } })
            }
            Text("仅可选择今天及之后的日期", fontSize = AppDimensions.fontSm, color = colors.textTertiary, modifier = Modifier.fillMaxWidth().padding(bottom = AppDimensions.spacingLg))
            // Changing the wheel updates only the temporary date and clears the error shown under
            // it.
            WheelDatePicker(
                selectedDate = state.lowScoreTempDate, minDate = getDatePickerStart(), maxDate = getDatePickerEnd(),
                onDateChange = remember(state) { { newDate -> state.lowScoreTempDate = newDate; state.lowScoreDatePickerError = "" } },
                modifier = Modifier.fillMaxWidth()
            )
            if (state.lowScoreDatePickerError.isNotEmpty()) {
                Text(state.lowScoreDatePickerError, fontSize = AppDimensions.fontXs, color = colors.danger, modifier = Modifier.padding(top = AppDimensions.spacingSm, bottom = AppDimensions.spacingXs))
            }
            Row(modifier = Modifier.fillMaxWidth().padding(top = AppDimensions.spacingXl).padding(horizontal = AppDimensions.spacingXl), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                HomeOutlineButton("取消", Modifier.fillMaxWidth(0.45f), remember(state) { { state.closeSheet("lowScoreDatePicker") } })
                HomePrimaryButton("确定", Modifier.fillMaxWidth(0.45f), onClick = remember(state) {
                    {
                        // The past-date check runs on the temporary date before anything is
                        // copied, so a rejected date never reaches selectedDateObj or
                        // selectedDate.
                        if (isPastDate(state.lowScoreTempDate)) {
                            state.lowScoreDatePickerError = "不能选择过去的日期，请选择今天或之后的日期"
                        } else {
                            // java.util.Date is mutable, so the selection gets its own Date built
                            // from the temp date's millis instead of sharing the lowScoreTempDate
                            // object.
                            state.selectedDateObj = Date(state.lowScoreTempDate.time)
                            state.selectedDate = formatDate(state.lowScoreTempDate)
                            state.showLowScoreDatePicker = false
                            state.lowScoreDatePickerError = ""
                            // The same 7-day split as DatePickerSheet follows: beyond that the
                            // far-future dialog, otherwise evaluateByMode.
                            if (isFutureDateBeyond7Days(state.selectedDateObj)) {
                                state.showFarFutureConfirmDialog = true
                            } else {
                                state.evaluateByMode()
                            }
                        }
                    }
                })
            }
        }
    }
}

/**
 * A round close control used by the header rows of the sheets in this file.
 */
@Composable
fun SheetCloseButton(onClick: () -> Unit) {
    // The end padding comes before size, so it sits outside the circle. The clip comes before
    // background and clickable, so both the fill and the press ripple stay circular.
    Box(
        modifier = Modifier
            .padding(end = AppDimensions.spacingMd)
            .size(AppDimensions.contentHeightSm)
            .clip(CircleShape)
            .background(AppTheme.colors.backgroundSecondary)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        // The icon size reuses the number of the fontXl text size as dp. For example, 20.sp gives
        // 20.dp, so the icon does not follow the user's font scale.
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
    // A local function lets the dismiss gesture and the close button share the
    // closeSheet("locationInput") call through the ::onClose reference.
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
                // Cancel closes by clearing showLocationDialog and the error directly, not through
                // closeSheet like dismiss and the close button.
                HomeOutlineButton(
                    text = "取消",
                    modifier = Modifier.weight(0.4f),
                    onClick = {
                        state.showLocationDialog = false
                        state.locationInputError = ""
                    }
                )
                Spacer(Modifier.weight(0.05f))
                // The confirm button is disabled while isGeocodeLoading is true, so a second
                // lookup cannot start while one is running.
                HomePrimaryButton(
                    text = "确认",
                    modifier = Modifier.weight(0.4f),
                    enabled = !state.isGeocodeLoading,
                    onClick = {
                        if (state.manualAddress.trim().isEmpty()) {
                            // A blank or whitespace-only entry fails on the trimmed check, shows
                            // this error, and never reaches validateAndProceed.
                            state.locationInputError = "请输入地址后再确认"
                        } else {
                            state.locationInputError = ""
                            // validateAndProceed receives the address with the current
                            // selectedDate and selectedDateObj, and withDate = false. Its error
                            // text lands in locationInputError, and success closes the sheet and
                            // clears that error.
                            state.validateAndProceed(
                                state.manualAddress,
                                state.selectedDate,
                                state.selectedDateObj,
                                withDate = false,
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

// Sheet for editing the address and date, with cancel and confirm buttons.
@Composable
fun LocationDateSheet(state: HomeState) {
    val colors = AppTheme.colors
    // This sheet edits tempManualAddress and tempDateObj rather than the live address and date.
    // Only a successful validateAndProceed with withDate = true commits them.
    HomeSheet(
        visible = state.showLocationDateSheet,
        onDismiss = remember(state) { { state.closeSheet("locationDate") } },
        height = 560.dp,
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight()
                .padding(start = AppDimensions.spacingLg, end = AppDimensions.spacingLg, bottom = AppDimensions.spacingLg),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Row(modifier = Modifier.fillMaxWidth().padding(top = AppDimensions.spacingLg, bottom = AppDimensions.spacingSm), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                Text(
                    text = "修改地址与日期",
                    modifier = Modifier.weight(1f),
                    color = colors.textPrimary,
                    fontSize = AppDimensions.fontLg,
                    fontWeight = FontWeight.Bold,
                )
                SheetCloseButton(onClick = remember(state) { { state.closeSheet("locationDate") } })
            }
            // The current address row is hidden while the address is empty or still shows the
            // in-progress locating text. Long addresses are cut to three lines with an ellipsis.
            if (state.address.isNotEmpty() && state.address != "定位中...") {
                Row(modifier = Modifier.fillMaxWidth().padding(bottom = AppDimensions.spacingSm), verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.Start) {
                    Text(
                        text = "当前",
                        modifier = Modifier.padding(end = AppDimensions.spacingXs),
                        color = colors.textTertiary,
                        fontSize = AppDimensions.fontXs,
                    )
                    Text(
                        text = state.address,
                        modifier = Modifier.weight(1f),
                        color = colors.textPrimary,
                        fontSize = AppDimensions.fontSm,
                        maxLines = 3,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
            Text(
                text = "可直接输入地点名称（如「红旗渠纪念馆」「故宫」），多结果时将提示选择",
                modifier = Modifier.fillMaxWidth().padding(bottom = AppDimensions.spacingMd),
                color = colors.textSecondary,
                fontSize = AppDimensions.fontSm,
            )
            // Typing updates only the temporary address, and the live address stays unchanged
            // until confirm succeeds.
            HomeTextField(value = state.tempManualAddress, onValueChange = remember(state) { { state.tempManualAddress = it } }, placeholder = "请输入地址", height = 44.dp)
            if (state.locationDateError.isNotEmpty()) { Text(text = state.locationDateError, modifier = Modifier.padding(top = AppDimensions.spacingSm), color = colors.danger, fontSize = AppDimensions.fontXs) }
            // The wheel writes only tempDateObj, within the same bounds as DatePickerSheet:
            // state.datePickerStart() to getDatePickerEnd().
            WheelDatePicker(selectedDate = state.tempDateObj, minDate = state.datePickerStart(), maxDate = getDatePickerEnd(), onDateChange = remember(state) { { state.tempDateObj = it } }, modifier = Modifier.fillMaxWidth())
            Row(modifier = Modifier.fillMaxWidth().padding(top = AppDimensions.spacingLg).padding(horizontal = AppDimensions.spacingSm), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                // Cancel just clears showLocationDateSheet, leaving the temp fields as they are.
                HomeOutlineButton(text = "取消", modifier = Modifier.fillMaxWidth(0.45f), onClick = remember(state) { { state.showLocationDateSheet = false } })
                HomePrimaryButton(text = "确认", modifier = Modifier.fillMaxWidth(0.45f), enabled = !state.isGeocodeLoading, onClick = remember(state) { {
                    // The address is trimmed once here, and that trimmed value is both checked and
                    // passed on.
                    val inputAddr = state.tempManualAddress.trim()
                    // Checks run in order, and the first failure wins. For example, an empty
                    // address with a past date reports only the missing address.
                    when {
                        inputAddr.isEmpty() -> state.locationDateError = "请输入地址后再确认"
                        isPastDate(state.tempDateObj) -> state.locationDateError = "不能选择过去的日期，请选择今天或之后的日期"
                        else -> {
                            state.locationDateError = ""
                            // The temp date goes in both as a formatDate string and as the Date
                            // object. Errors go to locationDateError, and success closes the sheet
                            // and clears the error.
                            state.validateAndProceed(inputAddr, formatDate(state.tempDateObj), state.tempDateObj, withDate = true, onError = { state.locationDateError = it }, onSuccess = { state.showLocationDateSheet = false; state.locationDateError = "" })
                        }
                    }
                } })
            }
        }
    }
}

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
    // The dismiss lambda is remembered per state so HomeSheet gets a stable callback. The sheet
    // takes 70% of screen height.
    val onDismiss = remember(state) { { state.closeSheet("geocodeCandidates") } }
    HomeSheet(
        visible = state.showGeocodeCandidatesSheet,
        onDismiss = onDismiss,
        height = sheetHeightByRatio(0.7f)
    ) {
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
            // While a lookup runs, the spinner replaces both the candidate list and the cancel
            // button, so neither can be tapped until it finishes.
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
                // weight(1f) with its own scroll state lets a long candidate list scroll within
                // the sheet while the cancel button stays below it.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f)
                        .verticalScroll(rememberScrollState())
                ) {
                    // Each row's select lambda is remembered with state and candidate as keys, so
                    // a row keeps its callback across recompositions and gets a new one when a
                    // different candidate lands at that position.
                    state.geocodeCandidates.forEach { candidate ->
                        GeocodeCandidateRow(
                            candidate = candidate,
                            onSelect = remember(state, candidate) {
                                { state.onCandidateSelected(candidate) }
                            }
                        )
                    }
                }
                // Cancel goes through the same closeSheet("geocodeCandidates") as the close button
                // and the dismiss gesture.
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

// Draws one selectable geocode candidate row, with its label, address, coordinates and a select action.
@Composable
private fun GeocodeCandidateRow(candidate: GeocodeCandidate, onSelect: () -> Unit) {
    val colors = AppTheme.colors
    // Locale.US keeps the decimal point a dot whatever the device locale. %.4f rounds to four
    // places, so 116.397128 shows as 116.3971.
    val lat = String.format(Locale.US, "%.4f", candidate.lat)
    val lng = String.format(Locale.US, "%.4f", candidate.lng)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(colors.backgroundSecondary, RoundedCornerShape(AppDimensions.radiusMd))
            .padding(AppDimensions.spacingMd)
            .clickable { onSelect() },
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = formatCandidateLabel(candidate),
                modifier = Modifier.fillMaxWidth(),
                color = colors.textPrimary,
                fontSize = AppDimensions.fontBase,
                fontWeight = FontWeight.Medium
            )
            // The address line appears only when the candidate has one, and it is limited to one
            // ellipsized line.
            if (candidate.address.isNotEmpty()) {
                Text(
                    text = candidate.address,
                    color = colors.textTertiary,
                    fontSize = AppDimensions.fontXs,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = AppDimensions.spacingXs)
                )
            }
            Text(
                text = "经纬度: $lat, $lng",
                color = colors.textTertiary,
                fontSize = AppDimensions.fontXs,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = AppDimensions.spacingXs)
            )
        }
        Text(
            text = "选择",
            color = colors.textOrange,
            fontSize = AppDimensions.fontSm,
            modifier = Modifier.padding(start = AppDimensions.spacingSm)
        )
    }
    // The spacer goes into the parent list after each row, giving the gap between candidates.
    Spacer(modifier = Modifier.height(AppDimensions.spacingSm))
}

/** 分享面板 */
@Composable
fun ShareSheetContent(state: HomeState) {
    // Sharing an image closes the share sheet before handleShareImage runs. Saving to the album
    // calls handleSaveToAlbum and leaves the sheet open.
    ShareActionSheet(
        visible = state.showShareSheet,
        onDismiss = { state.showShareSheet = false },
        onShareImage = {
            state.showShareSheet = false
            state.handleShareImage()
        },
        onSaveToAlbum = { state.handleSaveToAlbum() }

    )
}

// ---- 按钮样式 ----

@Composable
private fun HomePrimaryButton(
    text: String,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    onClick: () -> Unit
) {
    val colors = AppTheme.colors
    // A filled 44 dp button with the primary color and white text. Zero content padding lets the
    // label fit in the 45%-width and weighted slots these sheets give it. Only the enabled colors
    // are set here, so a disabled button uses Material's default disabled colors.
    Button(
        onClick = onClick,
        modifier = modifier.height(44.dp),
        enabled = enabled,
        shape = RoundedCornerShape(AppDimensions.radiusMd),
        colors = ButtonDefaults.buttonColors(
            containerColor = colors.primary,
            contentColor = Color.White
        ),
        contentPadding = PaddingValues(0.dp)
    ) {
        Text(
            text = text,
            fontSize = AppDimensions.fontBase,
            fontWeight = FontWeight.Medium
        )
    }
}

@Composable
private fun HomeOutlineButton(
    text: String,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    val colors = AppTheme.colors
    // Despite its name, this is also a filled Button, with a secondary background and primary text
    // color. It takes no enabled flag, so it can always be tapped, for example during a geocode
    // lookup.
    Button(
        onClick = onClick,
        modifier = modifier.height(44.dp),
        shape = RoundedCornerShape(AppDimensions.radiusMd),
        colors = ButtonDefaults.buttonColors(
            containerColor = colors.backgroundSecondary,
            contentColor = colors.textPrimary
        ),
        contentPadding = PaddingValues(0.dp)
    ) {
        Text(
            text = text,
            fontSize = AppDimensions.fontBase,
            fontWeight = FontWeight.Medium
        )
    }
}

@Composable
private fun HomeTextField(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    height: Dp,
) {
    val colors = AppTheme.colors
    // A rounded, filled box sets the field's height and inner horizontal padding. Both the
    // placeholder and the text field inside are aligned to the vertical center at the start edge.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(height)
            .background(colors.backgroundSecondary, RoundedCornerShape(AppDimensions.radiusMd))
            .padding(horizontal = AppDimensions.spacingLg),
        contentAlignment = Alignment.CenterStart,
    ) {
        // Placeholder is drawn underneath the field while it is empty
        if (value.isEmpty()) {
            Text(
                text = placeholder,
                color = colors.textTertiary,
                fontSize = AppDimensions.fontBase,
            )
        }
        // Composed after the placeholder, so it draws on top. With singleLine, Enter does not add
        // line breaks, and the cursor uses the primary color.
        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier.fillMaxWidth(),
            textStyle = TextStyle(
                color = colors.textPrimary,
                fontSize = AppDimensions.fontBase,
            ),
            singleLine = true,
            cursorBrush = SolidColor(colors.primary),
        )
    }
}

// Returns 0 when the name has no bundled drawable
private fun photoTipImageRes(name: String): Int = when (name) {
    "sunrise_loading_1" -> R.drawable.sunrise_loading_1
    "sunrise_loading_2" -> R.drawable.sunrise_loading_2
    "sunrise_loading_3" -> R.drawable.sunrise_loading_3
    "sunset_loading_1" -> R.drawable.sunset_loading_1
    "sunset_loading_2" -> R.drawable.sunset_loading_2
    "sunset_loading_3" -> R.drawable.sunset_loading_3
    else -> 0
}

/**
 * Turns a hex color string from tip data into a Compose Color, falling back to transparent instead
 * of throwing.
 */
fun parseHexColor(hex: String): Color {
    val cleaned = hex.trim()
    // An empty or whitespace-only string is caught here as transparent, before parseColor can
    // reject it.
    if (cleaned.isEmpty()) return Color.Transparent
    // parseColor accepts forms like "#RRGGBB" and "#AARRGGBB", plus a few color names. For
    // example, "#FFE0B2" parses as opaque, while "FFE0B2" without the hash throws
    // IllegalArgumentException and becomes transparent.
    return try {
        Color(android.graphics.Color.parseColor(cleaned))
    } catch (e: IllegalArgumentException) {
        Color.Transparent
    }
}
