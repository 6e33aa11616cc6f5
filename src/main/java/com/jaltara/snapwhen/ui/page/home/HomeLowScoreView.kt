/*
 * Shows the low-score screen for sunset mode by turning an optional SunsetEvaluateResult into the
 * inputs of the shared LowScoreResultView. Score, probability, coverage notice and constraint
 * factors come from the result through the domain helpers, while the headline, warning and plan
 * texts are fixed sunset wording. All callbacks pass through unchanged, so the caller handles
 * navigation and sharing.
 */
package com.jaltara.snapwhen.ui.page.home

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import com.jaltara.snapwhen.data.model.SunsetEvaluateResult
import com.jaltara.snapwhen.domain.util.buildCoverageNoticeView
import com.jaltara.snapwhen.domain.util.getConstraintFactors
import com.jaltara.snapwhen.domain.util.getSunsetConstraintHeadline
import com.jaltara.snapwhen.domain.util.probabilityPercent
import com.jaltara.snapwhen.ui.component.ComponentScrim
import com.jaltara.snapwhen.ui.theme.AppColors
import com.jaltara.snapwhen.ui.theme.AppTheme
import com.jaltara.snapwhen.ui.theme.SnapwhenTheme
import java.util.Date
import kotlin.math.roundToInt

/**
 * Every parameter has a default, so the view can be built with no result. Missing address parts
 * become empty strings, and the date defaults to the current time.
 */
@Composable
fun HomeLowScoreView(
    evaluateResult: SunsetEvaluateResult? = null,
    addressCity: String = "",
    addressDistrict: String = "",
    addressPlace: String = "",
    address: String = "",
    selectedDateObj: Date = Date(),
    shiftNotice: String = "",
    onModeChange: (String) -> Unit = {},
    onOpenLocationDateSheet: () -> Unit = {},
    onShare: () -> Unit = {},
    onReset: () -> Unit = {},
    onCheckFuture: (Date) -> Unit = {},
    onNearbySpots: () -> Unit = {},
    onReviewTips: () -> Unit = {}
) {
    val dark = AppTheme.isDark
    // The notice may be null, for example when there is no result. Its title and content then
    // become empty strings through orEmpty below.
    val notice = buildCoverageNoticeView(evaluateResult, dark)
    // A null result counts as a score of 0. roundToInt then turns 22.4 into 22 for display.
    val score = evaluateResult?.score ?: 0.0
    LowScoreResultView(
        addressCity = addressCity,
        addressDistrict = addressDistrict,
        addressPlace = addressPlace,
        address = address,
        selectedDateObj = selectedDateObj,
        shiftNotice = shiftNotice,
        mode = "sunset",
        accentColor = AppColors.primaryDark,
        dateBadgeTextColor = AppTheme.colors.textOrange,
        dateBadgeBg = ComponentScrim.warmSurface,
        score = score.roundToInt(),
        warnText = "今日不建议拍摄",
        headline = "今天别白跑一趟",
        subline = "西向被厚云封死，晚霞与圆盘都难出彩",
        probabilityLabel = "晚霞概率",
        probabilityEmoji = "🌇",
        probability = probabilityPercent(evaluateResult?.sunsetProbability?.overall),
        coverageNoticeTitle = notice?.title.orEmpty(),
        coverageNoticeContent = notice?.content.orEmpty(),
        constraintSectionTitle = "今日主要制约",
        constraintHeadline = getSunsetConstraintHeadline(evaluateResult),
        factors = getConstraintFactors(evaluateResult),
        planDateDesc = "换个日子，晚霞或许有惊喜",
        planSpotDesc = "厚云下换开阔水岸，剪影更好拍",
        planTipsDesc = "复习蓝调曝光与剪影构图",
        onModeChange = onModeChange,
        onOpenLocationDateSheet = onOpenLocationDateSheet,
        onShare = onShare,
        onReset = onReset,
        onCheckFuture = onCheckFuture,
        onNearbySpots = onNearbySpots,
        onReviewTips = onReviewTips
    )
}

/**
 * The preview sets only a score of 22 and a place name, so the helper outputs show what a nearly
 * empty result produces.
 */
@Preview(showBackground = true)
@Composable
private fun HomeLowScoreViewPreview() {
    // SnapwhenTheme wraps the view, which reads AppTheme values for the dark flag and the date
    // badge color.
    SnapwhenTheme {
        HomeLowScoreView(
            evaluateResult = SunsetEvaluateResult(score = 22.0),

            addressPlace = "示例水岸"
        )
    }
}
