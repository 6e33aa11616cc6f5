package com.jaltara.snapwhen.ui.page.home

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.data.model.SunriseEvaluateResult
import com.jaltara.snapwhen.ui.component.FoldSummaryCard
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme
import com.jaltara.snapwhen.ui.theme.HeroTheme

/** Burnsky / color fold: main swatches + tone + duration + description + advice. */
@Composable
private fun BurnskyFold(evaluateResult: SunriseEvaluateResult?) {
    val colors = AppTheme.colors
    val hero = HeroTheme.sunrise
    val burnsky = evaluateResult?.burnskyIntensity
    // An empty string hides the "满色" row below, so the card still renders with only the swatch
    // line.
    val durationValue = colorDurationValue(evaluateResult)
    // Empty strings become null so that a blank description or advice hides its row rather than
    // leaving padded empty space. A null result also gives null here.
    val description = burnsky?.description?.takeIf { it.isNotEmpty() }
    val advice = burnsky?.photographyAdvice?.takeIf { it.isNotEmpty() }

    FoldSummaryCard(
        title = "朝霞强度与色彩",
        emoji = "🔥",
        summary = burnskySummary(evaluateResult),
        accent = hero.accentDark,
    ) {
        Column(modifier = Modifier.fillMaxWidth()) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The fixed 40dp label width matches the "满色" label below, so the values in both
                // rows start at the same x.
                Text("主色", modifier = Modifier.width(40.dp), fontSize = AppDimensions.fontXs, color = colors.textSecondary)
                // The 1f weight fills the remaining width, which pins the tone text to the right
                // edge whatever the swatch count.
                Row(
                    modifier = Modifier.weight(1f).padding(start = AppDimensions.spacingXs),
                ) {
                    // The first swatch gets no leading gap and later ones get 6dp, so the row
                    // starts flush after the label's spacing.
                    colorSwatches(evaluateResult).forEachIndexed { index, color ->
                        Box(
                            modifier = Modifier
                                .padding(start = if (index == 0) 0.dp else 6.dp)
                                .size(30.dp)
                                .background(color, RoundedCornerShape(AppDimensions.radiusMd))
                                .border(1.dp, colors.border, RoundedCornerShape(AppDimensions.radiusMd)),
                        )
                    }
                }
                Text(colorToneText(evaluateResult), color = hero.accentDark, fontSize = AppDimensions.fontXs)
            }
            if (durationValue.isNotEmpty()) {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(top = AppDimensions.spacingSm),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text("满色", modifier = Modifier.width(40.dp), fontSize = AppDimensions.fontXs, color = colors.textSecondary)
                    Text(durationValue, fontSize = AppDimensions.fontXs, color = colors.textPrimary, fontWeight = FontWeight.Bold)
                }
            }
            if (description != null) {
                Text(
                    description,
                    modifier = Modifier.padding(top = AppDimensions.spacingSm),
                    fontSize = AppDimensions.fontXs,
                    color = colors.textTertiary,
                    lineHeight = 16.sp,
                )
            }
            // A smaller top gap than the description keeps the advice visually attached to it.
            if (advice != null) {
                Text(
                    "💡 $advice",
                    modifier = Modifier.padding(top = 4.dp),
                    fontSize = AppDimensions.fontXs,
                    color = colors.textSecondary,
                    lineHeight = 16.sp,
                )
            }
        }
    }
}
