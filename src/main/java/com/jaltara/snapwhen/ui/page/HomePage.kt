/*
 * Composes the predict tab around one HomeState. A scrolling column shows exactly one of these, in
 * this priority: loading, far-future confirm, past-sunset notice, error, the current mode's
 * result, or the entry form. When the state asks for it, a floating action bar overlays the
 * bottom, and the column reserves padding for it. A share capture controller is handed to the
 * state and drives an off-screen card host and a loading mask. Permission results, toasts and
 * share errors flow back through state fields that the UI clears after showing them.
 */
package com.jaltara.snapwhen.ui.page

import android.Manifest
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.jaltara.snapwhen.domain.util.formatDate
import com.jaltara.snapwhen.domain.util.formatDisplayDate
import com.jaltara.snapwhen.domain.util.getWeekDay
import com.jaltara.snapwhen.ui.component.ShareLoadingMask
import com.jaltara.snapwhen.ui.component.share.ShareCaptureHost
import com.jaltara.snapwhen.ui.component.share.rememberShareCapture
import com.jaltara.snapwhen.ui.page.home.AIAdviceSheet
import com.jaltara.snapwhen.ui.page.home.DatePickerSheet
import com.jaltara.snapwhen.ui.page.home.GeocodeCandidatesSheet
import com.jaltara.snapwhen.ui.page.home.HeroSection
import com.jaltara.snapwhen.ui.page.home.HomeErrorView
import com.jaltara.snapwhen.ui.page.home.HomeLoadingView
import com.jaltara.snapwhen.ui.page.home.HomeLowScoreView
import com.jaltara.snapwhen.ui.page.home.HomeResultView
import com.jaltara.snapwhen.ui.page.home.HomeState
import com.jaltara.snapwhen.ui.page.home.HomeTabDisposable
import com.jaltara.snapwhen.ui.page.home.HomeTabShareCardContent
import com.jaltara.snapwhen.ui.page.home.LocationDateSheet
import com.jaltara.snapwhen.ui.page.home.LocationInputSheet
import com.jaltara.snapwhen.ui.page.home.LocationSelectPanel
import com.jaltara.snapwhen.ui.page.home.LowScoreDatePickerSheet
import com.jaltara.snapwhen.ui.page.home.PhotoTipsSheetContent
import com.jaltara.snapwhen.ui.page.home.ShareSheetContent
import com.jaltara.snapwhen.ui.page.home.SunTimeStrip
import com.jaltara.snapwhen.ui.page.home.SunriseLowScoreView
import com.jaltara.snapwhen.ui.page.home.SunriseResultView
import com.jaltara.snapwhen.ui.page.home.rememberHomeState
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme
import com.jaltara.snapwhen.ui.theme.HeroTheme

/**
 * 首页（预测 Tab）：未预测时为 Hero 入口、日落日出时间条与地点日期卡；预测中为加载页；出错、
 * 已过日落或远期日期时为提示页；有结果时按模式与分数显示日落 / 日出的高分或低分结果，底部浮动
 * 栏进入气象详情、拍照技巧、推荐拍摄地与 AI 建议。状态全部在 [HomeState]。
 */
@Composable
fun HomePage() {
    // Every section below reads and writes this one state object; none keeps its own copy of the
    // prediction.
    val state = rememberHomeState()
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    // 分享截图控制器：每次组合都交给 state，分享与保存都经由它截图
    val shareCapture = rememberShareCapture(scope, context)
    // Assigned on every composition, so the state always holds the current controller instance.
    state.shareController = shareCapture

    // 定位权限：精确定位被拒时 state 记下提示；任一定位权限在手即开始定位
    val locationPermission = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestMultiplePermissions()
    ) { result ->
        val fine = result[Manifest.permission.ACCESS_FINE_LOCATION] == true
        // The state learns whether precise location was granted, whichever branch follows.
        state.onLocationPermissionResult(fine)
        // Coarse permission alone is enough to start locating.
        if (fine || result[Manifest.permission.ACCESS_COARSE_LOCATION] == true) {
            state.locateCurrentPosition(context)
        } else {
            // Routed through pendingToast so the toast effect below shows it and then clears it.
            state.pendingToast = "未获得定位权限，请手动输入地址"
        }
    }
    // Requests both permissions together. It is handed to the location panel, so the permission
    // prompt appears only when the user asks to locate.
    val autoLocate = {
        locationPermission.launch(
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        )
    }

    // Keyed on Unit, so this runs once each time HomePage enters composition, not on
    // recomposition.
    LaunchedEffect(Unit) { state.onAppear(context) }
    // The block must end in a DisposableEffectResult, which HomeTabDisposable supplies. That
    // result is disposed when HomePage leaves composition or a different state instance arrives.
    DisposableEffect(state) { HomeTabDisposable(state) }

    // Toast 消息由界面消费后清空
    val toast = state.pendingToast
    // Keyed on the text. Setting it to null restarts the effect with null, which does nothing.
    // Empty strings are skipped and left in place.
    LaunchedEffect(toast) {
        if (!toast.isNullOrEmpty()) {
            Toast.makeText(context, toast, Toast.LENGTH_SHORT).show()
            state.pendingToast = null
        }
    }
    val shareError = shareCapture.errorMessage
    // Same show-then-clear pattern for capture failures, which live on the controller rather than
    // on HomeState.
    LaunchedEffect(shareError) {
        if (shareError != null) {
            Toast.makeText(context, shareError, Toast.LENGTH_SHORT).show()
            shareCapture.errorMessage = null
        }
    }

    val mode = state.predictMode
    // Computed once per composition, so the bottom padding and the bar's presence always agree.
    val showBar = state.shouldShowFloatingBar()
    ScaffoldBackground {
        Box(modifier = Modifier.fillMaxSize()) {
            // Reserves the bar's height when it shows, so the end of the result is not hidden
            // under it.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(bottom = if (showBar) AppDimensions.FloatingBarReservedHeight else AppDimensions.spacingLg)
            ) {
                // Loading wins, then the confirm / past / error views, then the result of the
                // current mode; with none of them the entry shows.
                when {
                    // Loading animations start and stop through the view's appear and disappear
                    // callbacks, so they stop once loading ends.
                    state.isLoading -> HomeLoadingView(
                        predictMode = mode,
                        loadingCarouselIndex = state.loadingCarouselIndex,
                        stageIndex = state.loadingStageIndex,
                        tipsExiting = state.tipsExiting,
                        onAppearCallback = state::startLoadingAnimations,
                        onDisappearCallback = state::stopLoadingAnimations,
                    )
                    // Both actions clear the dialog flag first. Continue then evaluates anyway,
                    // and reselect opens the date picker.
                    state.showFarFutureConfirmDialog -> HomeErrorView(
                        viewType = "farFuture",
                        onContinuePredict = { state.showFarFutureConfirmDialog = false; state.evaluateByMode() },
                        onReselectDate = { state.showFarFutureConfirmDialog = false; state.showDatePicker = true },
                    )
                    // The tomorrow action sets both the date object and its formatted string
                    // before evaluating, so the two date fields match.
                    state.showPastSunsetDialog -> HomeErrorView(
                        viewType = "pastSunset",
                        pastSunsetMsg = state.pastSunsetMsg,
                        onReset = { state.showPastSunsetDialog = false; state.resetState() },
                        onCheckTomorrow = { date ->
                            state.showPastSunsetDialog = false
                            state.selectedDateObj = date
                            state.selectedDate = formatDate(date)
                            state.evaluateByMode()
                        },
                    )
                    // Any non-empty error message takes the error view; reset is the only way out.
                    state.errorMsg.isNotEmpty() -> HomeErrorView(
                        viewType = "error",
                        errorMsg = state.errorMsg,
                        onReset = { state.resetState() },
                    )
                    // Only "sunrise" counts as sunrise mode, and any other value is treated as
                    // sunset. If only the other mode's result exists, neither branch matches and
                    // the entry form shows.
                    mode == "sunrise" && state.sunriseEvaluateResult != null -> HomeSunriseResult(state)
                    mode != "sunrise" && state.evaluateResult != null -> HomeSunsetResult(state)
                    else -> HomeEntry(state)
                }
            }

            if (showBar) {
                HomeFloatingBar(state, Modifier.align(Alignment.BottomCenter))
            }

            // 生成分享图蒙层与离屏分享卡片
            if (shareCapture.isGenerating) {
                // The mask covers the page only while an image is being generated.
                ShareLoadingMask()
            }
            // The host is always composed so a card is ready to capture. HomeTabShareCardContent
            // returns a composable function, and the trailing () calls it inside the host.
            ShareCaptureHost(shareCapture) {
                HomeTabShareCardContent(shareCapture)()
            }
        }
    }

    // 弹层（各自按 state 的开关显示）
    LocationSelectPanel(state, onAutoLocate = autoLocate)
    // Each sheet below gets the same state and decides on its own whether to show.
    LocationInputSheet(state)
    DatePickerSheet(state)
    LowScoreDatePickerSheet(state)
    LocationDateSheet(state)
    GeocodeCandidatesSheet(state)
    AIAdviceSheet(state)
    PhotoTipsSheetContent(state)
    ShareSheetContent(state)
}

/** 未预测时的入口：Hero（模式切换与中秋入口）、日落日出时间条、地点与日期卡片和开始预测。 */
@Composable
private fun HomeEntry(state: HomeState) {
    val colors = AppTheme.colors
    HeroSection(
        predictMode = state.predictMode,
        theme = HeroTheme.of(state.predictMode),
        sunriseEnabled = state.sunriseEnabled,
        midAutumnText = state.midAutumnText,
        midAutumnHighlight = "",
        onModeChange = state::switchPredictMode,
        onMidAutumnClick = state::onMidAutumnClick,
    )
    // Index 0 is the latitude and index 1 the longitude, so the array needs at least two elements.
    val coords = state.resolveSunTimeCoords()
    SunTimeStrip(
        sunsetTime = state.sunsetTodayTime,
        sunriseTime = state.sunriseTomorrowTime,
        latitude = coords[0],
        longitude = coords[1],
    )
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = AppDimensions.spacingLg, vertical = AppDimensions.spacingSm)
            .background(colors.card, RoundedCornerShape(AppDimensions.radiusLg))
            .padding(AppDimensions.spacingLg),
        verticalArrangement = Arrangement.spacedBy(AppDimensions.spacingMd),
    ) {
        // With no address chosen, the row shows a prompt; otherwise it shows the state's formatted
        // label.
        EntryRow(
            icon = "📍",
            text = if (state.address.isEmpty()) "选择预测地点" else state.addressLabel(),
            onClick = { state.showLocationSheet = true },
        )
        // Shows the selected date object with its weekday, not the stored date string.
        EntryRow(
            icon = "📅",
            text = "${formatDisplayDate(state.selectedDateObj)} ${getWeekDay(state.selectedDateObj)}",
            onClick = { state.showDatePicker = true },
        )
        // A tap goes through the state method, and the button's label follows the current mode.
        Button(
            onClick = state::onStartPredictFromEntry,
            modifier = Modifier
                .fillMaxWidth()
                .height(44.dp),
            shape = RoundedCornerShape(AppDimensions.radiusMd),
            colors = ButtonDefaults.buttonColors(containerColor = colors.primary),
        ) {
            Text(
                text = if (state.predictMode == "sunrise") "开始日出预测" else "开始日落预测",
                fontSize = AppDimensions.fontBase,
                fontWeight = FontWeight.Medium,
            )
        }
    }
}

@Composable
private fun EntryRow(icon: String, text: String, onClick: () -> Unit) {
    val colors = AppTheme.colors
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(colors.backgroundSecondary, RoundedCornerShape(AppDimensions.radiusMd))
            .clickable(onClick = onClick)
            .padding(horizontal = AppDimensions.spacingMd, vertical = AppDimensions.spacingMd),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(text = icon, fontSize = AppDimensions.fontMd)
        // The weight takes all spare width, which keeps the chevron at the right edge.
        Text(
            text = text,
            modifier = Modifier
                .weight(1f)
                .padding(start = AppDimensions.spacingSm),
            color = colors.textPrimary,
            fontSize = AppDimensions.fontBase,
        )
        Text(text = "›", color = colors.textTertiary, fontSize = AppDimensions.fontMd)
    }
}

/** 日落结果：低分走低分视图，否则走决策 / 解释视图。 */
@Composable
private fun HomeSunsetResult(state: HomeState) {
    // The state's low-score flag picks the view. The low-score view adds actions to pick a later
    // date, see nearby spots and review tips.
    if (state.isSunsetLowScore) {
        HomeLowScoreView(
            evaluateResult = state.evaluateResult,
            addressCity = state.addressCity,
            addressDistrict = state.addressDistrict,
            addressPlace = state.addressPlace,
            address = state.address,
            selectedDateObj = state.selectedDateObj,
            shiftNotice = state.sunsetShiftNotice,
            onModeChange = state::switchPredictMode,
            onOpenLocationDateSheet = state::openLocationDateSheet,
            onShare = { state.showShareSheet = true },
            onReset = state::resetState,
            onCheckFuture = { date ->
                state.lowScoreTempDate = date
                state.showLowScoreDatePicker = true
            },

            onNearbySpots = state::getLocationRecommendations,
            onReviewTips = state::openPhotoTipsSheet,
        )
    } else {
        HomeResultView(
            evaluateResult = state.evaluateResult,
            addressCity = state.addressCity,
            addressDistrict = state.addressDistrict,
            addressPlace = state.addressPlace,
            address = state.address,
            selectedDateObj = state.selectedDateObj,
            midAutumnText = state.midAutumnText,
            shiftNotice = state.sunsetShiftNotice,
            onOpenLocationDateSheet = state::openLocationDateSheet,
            onModeChange = state::switchPredictMode,
            onOpenMoonScience = state::onOpenMoonScience,
            onShare = { state.showShareSheet = true },
            onReset = state::resetState,
        )
    }
}

/** 日出结果：低分走日出低分视图，否则走日出结果视图。 */
@Composable
private fun HomeSunriseResult(state: HomeState) {
    // Mirrors the sunset branch with the sunrise result, flag and shift notice. Unlike the sunset
    // result view, the high-score sunrise view gets no mid-autumn callbacks.
    if (state.isSunriseLowScore) {
        SunriseLowScoreView(
            evaluateResult = state.sunriseEvaluateResult,
            addressCity = state.addressCity,
            addressDistrict = state.addressDistrict,
            addressPlace = state.addressPlace,
            address = state.address,
            selectedDateObj = state.selectedDateObj,
            shiftNotice = state.sunriseShiftNotice,
            onModeChange = state::switchPredictMode,
            onOpenLocationDateSheet = state::openLocationDateSheet,
            onShare = { state.showShareSheet = true },
            onReset = state::resetState,
            onCheckFuture = { date ->
                state.lowScoreTempDate = date
                state.showLowScoreDatePicker = true
            },

            onNearbySpots = state::getLocationRecommendations,
            onReviewTips = state::openPhotoTipsSheet,
        )
    } else {
        SunriseResultView(
            evaluateResult = state.sunriseEvaluateResult,
            addressCity = state.addressCity,
            addressDistrict = state.addressDistrict,
            addressPlace = state.addressPlace,
            address = state.address,
            selectedDateObj = state.selectedDateObj,
            shiftNotice = state.sunriseShiftNotice,
            onOpenLocationDateSheet = state::openLocationDateSheet,
            onModeChange = state::switchPredictMode,
            onShare = { state.showShareSheet = true },
            onReset = state::resetState,
        )
    }
}

/** 结果底栏：气象详情、拍照技巧、推荐拍摄地（加载中或无记录时不可点）与 AI 建议。 */
@Composable
private fun HomeFloatingBar(state: HomeState, modifier: Modifier) {
    val colors = AppTheme.colors
    // The smaller horizontal padding lets four weighted buttons fit in one row.
    val compact = PaddingValues(horizontal = AppDimensions.spacingSm)
    Row(
        modifier = modifier
            .fillMaxWidth()
            .background(colors.card)
            .padding(horizontal = AppDimensions.spacingMd, vertical = AppDimensions.spacingSm),
        horizontalArrangement = Arrangement.spacedBy(AppDimensions.spacingXs),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        OutlinedButton(onClick = state::navigateToDetailMetrics, modifier = Modifier.weight(1f), contentPadding = compact) {
            Text("气象详情", fontSize = AppDimensions.fontSm)
        }
        OutlinedButton(onClick = state::openPhotoTipsSheet, modifier = Modifier.weight(1f), contentPadding = compact) {
            Text("拍照技巧", fontSize = AppDimensions.fontSm)
        }
        // Whether this button can be tapped comes from floatingSecondaryEnabled; the other three
        // buttons are always enabled.
        OutlinedButton(
            onClick = state::getLocationRecommendations,
            modifier = Modifier.weight(1f),
            enabled = state.floatingSecondaryEnabled(),
            contentPadding = compact,
        ) {
            // The label switches while the recommendation lookup runs, and the same state call
            // serves the low-score views' nearby-spot action.
            Text(if (state.isLocationLoading) "查找中…" else "推荐机位", fontSize = AppDimensions.fontSm)
        }
        Button(
            onClick = state::onAiButtonClick,
            modifier = Modifier.weight(1f),
            colors = ButtonDefaults.buttonColors(containerColor = colors.primary),
            contentPadding = compact,
        ) {
            Text("AI 建议", fontSize = AppDimensions.fontSm, fontWeight = FontWeight.Medium)
        }
    }
}
