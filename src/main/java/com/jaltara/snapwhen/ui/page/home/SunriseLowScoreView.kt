package com.jaltara.snapwhen.ui.page.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.jaltara.snapwhen.data.model.SunriseEvaluateResult
import com.jaltara.snapwhen.domain.util.buildSunriseCoverageNoticeView
import com.jaltara.snapwhen.domain.util.getSunriseConstraintFactors
import com.jaltara.snapwhen.domain.util.getSunriseConstraintHeadline
import com.jaltara.snapwhen.ui.component.ComponentScrim
import com.jaltara.snapwhen.ui.component.PredictModeToggle
import com.jaltara.snapwhen.ui.component.ShiftNoticeBar
import com.jaltara.snapwhen.ui.theme.AppTheme
import com.jaltara.snapwhen.ui.theme.HeroTheme
import java.util.Date

/**
 * Every parameter has a default, so this view can be composed with no result at all.
 */
@Composable
fun SunriseLowScoreView(
    evaluateResult: SunriseEvaluateResult? = null,
    addressCity: String = "",
    addressDistrict: String = "",
    addressPlace: String = "",
    address: String = "",
    selectedDateObj: Date? = Date(),
    shiftNotice: String = "",
    onModeChange: (String) -> Unit = {},
    onOpenLocationDateSheet: () -> Unit = {},
    onShare: () -> Unit = {},
    onReset: () -> Unit = {},
    onCheckFuture: (Date) -> Unit = {},
    onNearbySpots: () -> Unit = {},
    onReviewTips: () -> Unit = {},
) {
    val dark = AppTheme.isDark()
    val sunriseAccentDark = HeroTheme.sunrise.accentDark
    // The factor list starts collapsed, and remember keeps it open or closed across
    // recompositions.
    var factorsExpanded by remember { mutableStateOf(false) }

    val result = evaluateResult
    // A missing result gives 0, and toInt() drops the fraction, so 0.9 also becomes 0. Both count
    // as no data at the header.
    val score = result?.score?.toInt() ?: 0
    // This falls back to 0.0 when either the result or its morning probability is missing.
    val probability = result?.morningProbability?.overall ?: 0.0
    val coverageNoticeView = buildSunriseCoverageNoticeView(evaluateResult = evaluateResult, dark = dark)
    val factors = getSunriseConstraintFactors(result)

    Column(
        modifier = Modifier.fillMaxWidth().statusBarsPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The notice bar is shown only for a non-empty message, so an empty string adds no row.
        if (shiftNotice.isNotEmpty()) {
            ShiftNoticeBar(
                message = shiftNotice,
                accent = sunriseAccentDark,
                emoji = "⏪",
            )
        }

        PredictModeToggle(
            activeMode = "sunrise",
            defaultMode = "page",
            locked = true,
            onModeChange = onModeChange,
            modifier = Modifier.padding(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 8.dp),
        )

        LocationHeaderBar(
            city = addressCity,
            district = addressDistrict,
            place = addressPlace,
            addressFallback = address,
            selectedDateObj = selectedDateObj,
            accent = sunriseAccentDark,
            warmSurface = ComponentScrim.warmSurface,
            hasData = score > 0,
            onOpenLocationDateSheet = onOpenLocationDateSheet,
            onShare = onShare,
            onReset = onReset,
        )

        // The warning, headline and subline are fixed text, so they read the same whatever the
        // score.
        SunriseScoreCard(
            score = score,
            warnText = "明早条件一般",
            headline = "不必勉强起早",
            subline = "天公不作美，强行早起大概率扑空",
            probabilityLabel = "朝霞概率",
            probabilityEmoji = "🌅",
            probability = probability,
            coverageNoticeTitle = coverageNoticeView?.title ?: "",
            coverageNoticeContent = coverageNoticeView?.content ?: "",
        )

        val constraintHeadline = getSunriseConstraintHeadline(result)
        SunriseConstraintCard(
            constraintSectionTitle = "明早主要制约",
            constraintHeadline = constraintHeadline,
            factors = factors,
            factorsExpanded = factorsExpanded,
            onToggleExpand = { factorsExpanded = !factorsExpanded },
        )

        SunrisePlanCard(
            checkSunriseTitle = "换个日子，朝霞或许有惊喜",
            checkSunriseDesc = "换东向开阔水岸，日出更好拍",
            checkSunriseBtn = "复习云海机位与蓝调构图",
            onCheckSunrise = onCheckFuture,
            onNearbySpotsClick = onNearbySpots,
            onNorth = onReviewTips,
        )
    }
}
