package com.jaltara.snapwhen.ui.page.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.jaltara.snapwhen.data.model.SunsetEvaluateResult
import com.jaltara.snapwhen.ui.component.ComponentScrim
import com.jaltara.snapwhen.ui.component.MidAutumnBanner
import com.jaltara.snapwhen.ui.component.PredictModeToggle
import com.jaltara.snapwhen.ui.component.ShiftNoticeBar
import com.jaltara.snapwhen.ui.theme.AppColors
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme
import java.util.Date

// Lays out the home result screen: banner, mode toggle, location header, shift notice and the
// decision and explanation sections.
@Composable
fun HomeResultView(
        evaluateResult: SunsetEvaluateResult? = null,
        addressCity: String = "",
        addressDistrict: String = "",
        addressPlace: String = "",
        address: String = "",
        selectedDateObj: Date = Date(),
        midAutumnText: String = "",
        shiftNotice: String = "",
        onOpenLocationDateSheet: () -> Unit = {},
        onModeChange: (String) -> Unit = {},
        onOpenMoonScience: () -> Unit = {},
        onShare: () -> Unit = {},
        onReset: () -> Unit = {},
) {
    // Read from the theme so the header accent follows the active color scheme.
    val colors = AppTheme.colors

    // statusBarsPadding keeps the banner and toggle from drawing under the system status bar.
    Column(
            modifier = Modifier.fillMaxWidth().statusBarsPadding(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
    ) {
        // An empty text hides the banner entirely, including its top spacing.
        if (midAutumnText.isNotEmpty()) {
            MidAutumnBanner(
                    text = midAutumnText,
                    modifier =
                            Modifier.padding(
                                    start = AppDimensions.spacingLg,
                                    end = AppDimensions.spacingLg,
                                    top = AppDimensions.spacingSm
                            ),
                    variant = "page",
                    onClick = onOpenMoonScience
            )
        }
        // These arguments are positional, so their order must match PredictModeToggle's parameter
        // order. The mode string is fixed to "sunset" here, and changes go up through
        // onModeChange.
        PredictModeToggle(
                "sunset",
                Modifier.padding(
                        start = AppDimensions.spacingLg,
                        end = AppDimensions.spacingLg,
                        top = AppDimensions.spacingSm,
                        bottom = AppDimensions.spacingSm
                ),
                "page",
                true,
                onModeChange
        )

        // 位置 + 日期一行
        LocationHeaderBar(
                addressCity = addressCity,
                addressDistrict = addressDistrict,
                addressPlace = addressPlace,
                address = address,
                selectedDateObj = selectedDateObj,
                accentColor = colors.textOrange,
                surface = ComponentScrim.warmSurface,
                showTrailing = evaluateResult != null,
                onLocationClick = onOpenLocationDateSheet,
                onShare = onShare,
                onReset = onReset
        )

        // 换月顺延提示
        if (shiftNotice.isNotEmpty()) {
            // Shown only for a non-empty notice, so an empty string adds no row between the header
            // and the decision layer.
            ShiftNoticeBar(
                    text = shiftNotice,
                    color = AppColors.primaryDark,
                    icon = "\u23ea"
            )
        }
        // Both layers are called even before a result exists, so each must accept a null
        // evaluateResult. They come last so they sit below the header and any shift notice.
        DecisionLayer(evaluateResult, selectedDateObj)
        ExplainLayer(evaluateResult)
    }
}

/** 决策信息展示层 */
