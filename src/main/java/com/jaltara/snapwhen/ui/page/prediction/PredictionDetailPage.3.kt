package com.jaltara.snapwhen.ui.page.prediction

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.jaltara.snapwhen.domain.util.buildLateGlowView
import com.jaltara.snapwhen.ui.component.LateGlowBar
import com.jaltara.snapwhen.ui.theme.AppColors
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

@Composable
private fun DetailContent(
    state:    PredictionDetailState,
    modifier: Modifier = Modifier
) {
    // Scroll comes before padding, so the horizontal inset lies inside the scrollable area.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = AppDimensions.spacingLg),
        verticalArrangement = Arrangement.spacedBy(AppDimensions.spacingMd)
    ) {
        HeroSection(state)
        // The sunrise layout wins when the record is flagged sunrise and has its sunrise result; a
        // sunrise record without that result falls through to the general branch, and with neither
        // result only the shared sections below appear.
        if (state.isSunriseRecord && state.sunriseEvalResult != null) {
            SunriseGlowPanel(state)
            SunriseWakeUpPanel(state)
            SunriseDawnPanel(state)
            SunriseSceneFitnessPanel(state)
            if (isSunriseMistApplicable(state)) SunriseMistPanel(state)
            SunriseMorningPanel(state)
            SunriseCloudPanel(state)
            AirQualityPanel(state)
        } else if (state.evalResult != null) {
            TimeWindowPanel(state)
            SceneBestTimePanel(state)
            DetailLateGlowBar(state)
            SceneFitnessPanel(state)
            SunsetProbabilityPanel(state)
            CloudAnalysisPanel(state)
            AirQualityPanel(state)
            BurnskyPanel(state)
            if (state.locations.isNotEmpty()) LocationPanel(state)
        }
        PhotoSection(state)
        PhotoRejectCard(state) { requestReplacePhoto(state) }
        AiAdviceSection(state)
        // Shown only for a detail in "created" status with no photos; a null detail hides it.
        if (state.detail?.status == "created" && state.photos.isEmpty()) {
            InfoTipCard(state)
        }
        DisclaimerCard(state)
        // Keeps the last card off the bottom edge when scrolled to the end.
        Spacer(Modifier.height(AppDimensions.spacing2xl))
    }
}

@Composable
private fun DetailLateGlowBar(state: PredictionDetailState) {
    val dark = AppTheme.colors.isDark
    // Nothing is shown when the evaluation yields no late glow.
    val lateGlow = buildLateGlowView(state.evalResult, dark) ?: return
    // Zero padding because the enclosing Column already insets and spaces its children.
    LateGlowBar(
        com.jaltara.snapwhen.ui.component.LateGlowView(
            type = lateGlow.type, icon = lateGlow.icon, title = lateGlow.title,
            reason = lateGlow.reason, untilText = lateGlow.untilText,
            textColor = parseHexColor(lateGlow.textColor, AppTheme.colors.textOrange),
            bgColor = parseHexColor(lateGlow.bgColor, AppTheme.colors.primaryLighter),
            accentColor = parseHexColor(lateGlow.accentColor, AppColors.primary)
        ),
        horizontalPadding = 0.dp,
        verticalPadding = 0.dp
    )
}
