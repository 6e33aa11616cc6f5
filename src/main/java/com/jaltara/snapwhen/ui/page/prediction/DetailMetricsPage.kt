package com.jaltara.snapwhen.ui.page.prediction

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.jaltara.snapwhen.data.model.SunriseEvaluateResult
import com.jaltara.snapwhen.data.model.SunsetEvaluateResult
import com.jaltara.snapwhen.ui.nav.AppNav
import com.jaltara.snapwhen.ui.page.ScaffoldBackground
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

/**
 * Both results default to null and are passed through unchanged with the mode and date; back
 * navigation pops the app stack unless a handler is given.
 */
@Composable
fun DetailMetricsPage(
    predictMode: String,
    sunsetResult: SunsetEvaluateResult? = null,
    sunriseResult: SunriseEvaluateResult? = null,
    selectedDate: String = "",
    onBack: () -> Unit = { AppNav.pop() },
) {
    val c = AppTheme.colors
    ScaffoldBackground {
        // The background comes after systemBarsPadding, so it fills only the inset area, not
        // behind the system bars.
        Column(
            Modifier
                .fillMaxSize()
                .systemBarsPadding()
                .widthIn(max = AppDimensions.contentMaxWidth)
                .background(c.background),
        ) {
            MetricsNavHeader(onBack = onBack)
            // weight(1f) gives the panel all height left below the header.
            DetailMetricsPanel(
                predictMode = predictMode,
                sunsetResult = sunsetResult,
                sunriseResult = sunriseResult,
                selectedDate = selectedDate,
                modifier = Modifier.weight(1f),
            )
        }
    }
}
