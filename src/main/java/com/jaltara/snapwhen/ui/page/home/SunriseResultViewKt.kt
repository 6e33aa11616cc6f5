package com.jaltara.snapwhen.ui.page.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.data.model.SunriseEvaluateResult
import com.jaltara.snapwhen.ui.component.FoldSummaryCard
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

// Morning-conditions fold card: humidity, dew point spread and visibility, then the risk rows.
@Composable
private fun MorningConditionFold(evaluateResult: SunriseEvaluateResult?) {
    val colors = AppTheme.colors
    val clarity = evaluateResult?.nearGroundClarity
    val riskItems = sunriseRiskItems(evaluateResult)

    // The card is highlighted only when at least one risk item exists. A null result therefore
    // shows the card unhighlighted.
    FoldSummaryCard(
        title = "晨间条件与体感",
        icon = "🌤️",
        summary = morningConditionSummary(evaluateResult),
        highlighted = riskItems.isNotEmpty()
    ) {
        Column(modifier = Modifier.fillMaxWidth()) {
            // A null result or missing clarity skips this row entirely, leaving only the risk
            // rows, or nothing.
            if (clarity != null) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = AppDimensions.spacingSm),
                    verticalAlignment = Alignment.Top
                ) {
                    // Math.round rounds half up, e.g. 67.5 shows as "68%".
                    ClarityMini("相对湿度", "${Math.round(clarity.relativeHumidity)}%")
                    ClarityMini("露点差", "${fixed1(clarity.dewPointSpread)}℃")
                    ClarityMini("能见度", "${fixed1(clarity.visibilityKm)}km")
                }
            }
            // The first risk row gets no top padding so it sits flush under the clarity row or the
            // card top. Later rows are spaced by spacingSm. Warning items use the warning
            // background.
            riskItems.forEachIndexed { index, item ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = if (index == 0) 0.dp else AppDimensions.spacingSm)
                        .background(
                            if (item.warn) colors.warningBg else colors.skyLighter,
                            RoundedCornerShape(AppDimensions.radiusMd)
                        )
                        .padding(horizontal = AppDimensions.spacingSm, vertical = 7.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    Text(item.icon, fontSize = AppDimensions.fontSm)
                    // weight(1f) gives the text the width left after the icon, so long text wraps
                    // instead of pushing the icon out.
                    Text(
                        text = item.text,
                        modifier = Modifier
                            .weight(1f)
                            .padding(start = AppDimensions.spacingXs),
                        color = colors.textSecondary,
                        fontSize = AppDimensions.fontXs,
                        lineHeight = 16.sp
                    )
                }
            }
        }
    }
}
