package com.jaltara.snapwhen.ui.page.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.jaltara.snapwhen.domain.util.ConstraintFactor
import com.jaltara.snapwhen.ui.theme.AppColors
import com.jaltara.snapwhen.ui.theme.AppTheme
import java.util.Date

// Low-score result screen: header band, score card, constraint card and plan card.
@Composable
fun LowScoreResultView(
    addressCity: String = "",
    addressDistrict: String = "",
    addressPlace: String = "",
    address: String = "",
    selectedDateObj: Date = Date(),
    shiftNotice: String = "",
    mode: String = "sunset",
    accentColor: Color = AppColors.primaryDark,
    dateBadgeTextColor: Color = AppTheme.colors.textOrange,
    dateBadgeBg: Color = AppTheme.colors.primaryLighter,
    
    score: Int = 0,
    warnText: String = "今日不建议拍摄",
    headline: String = "",
    subline: String = "",
    
    probabilityLabel: String = "晚霞概率",
    probabilityEmoji: String = "🌇",
    probability: Int = 0,
    
    coverageNoticeTitle: String = "",
    coverageNoticeContent: String = "",
    
    constraintSectionTitle: String = "今日主要制约",
    constraintHeadline: String = "",
    factors: List<ConstraintFactor> = emptyList(),
    
    planDateDesc: String = "换个日子，或许有惊喜",
    planSpotDesc: String = "换个开阔机位，构图更好",
    planTipsDesc: String = "为下次出片做准备",
    
    onModeChange: (String) -> Unit = {},
    onOpenLocationDateSheet: () -> Unit = {},
    onShare: () -> Unit = {},
    onReset: () -> Unit = {},
    onCheckFuture: (Date) -> Unit = {},
    onNearbySpots: () -> Unit = {},
    onReviewTips: () -> Unit = {}
) {
    // Expansion state lives here rather than in ConstraintCard. It starts collapsed, survives
    // recomposition, and resets to collapsed whenever this view leaves composition.
    var factorsExpanded by remember { mutableStateOf(false) }

    // statusBarsPadding keeps the header band out from under the status bar. Children stack top to
    // bottom in call order, so reordering the calls reorders the screen.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .statusBarsPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Receives the same score as ScoreCard, so both read from one value.
        TopBand(
            addressCity = addressCity,
            addressDistrict = addressDistrict,
            addressPlace = addressPlace,
            address = address,
            selectedDateObj = selectedDateObj,
            shiftNotice = shiftNotice,
            mode = mode,
            accentColor = accentColor,
            dateBadgeTextColor = dateBadgeTextColor,
            dateBadgeBg = dateBadgeBg,
            score = score,
            onModeChange = onModeChange,
            onOpenLocationDateSheet = onOpenLocationDateSheet,
            onShare = onShare,
            onReset = onReset
        )

        ScoreCard(
            score = score,
            warnText = warnText,
            headline = headline,
            subline = subline,
            probabilityLabel = probabilityLabel,
            probabilityEmoji = probabilityEmoji,
            probability = probability,
            coverageNoticeTitle = coverageNoticeTitle,
            coverageNoticeContent = coverageNoticeContent
        )

        // The toggle flips the flag owned above, and the new value flows back in through
        // factorsExpanded on recomposition.
        ConstraintCard(
            constraintSectionTitle = constraintSectionTitle,
            constraintHeadline = constraintHeadline,
            factors = factors,
            factorsExpanded = factorsExpanded,
            onToggleExpand = { factorsExpanded = !factorsExpanded }
        )

        // All callbacks default to empty lambdas, so a tap does nothing unless the caller supplies
        // a handler.
        PlanCard(
            planDateDesc = planDateDesc,
            planSpotDesc = planSpotDesc,
            planTipsDesc = planTipsDesc,
            onCheckFuture = onCheckFuture,
            onNearbySpots = onNearbySpots,
            onReviewTips = onReviewTips
        )
    }
}
