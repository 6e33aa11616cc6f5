package com.jaltara.snapwhen.ui.page.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.data.model.SunriseEvaluateResult
import com.jaltara.snapwhen.data.model.WakeUpAdvice
import com.jaltara.snapwhen.domain.util.buildSunriseDecisionReason
import com.jaltara.snapwhen.domain.util.buildSunriseVerdict
import com.jaltara.snapwhen.domain.util.probabilityGradient
import com.jaltara.snapwhen.domain.util.probabilityLevelColor
import com.jaltara.snapwhen.domain.util.probabilityLevelText
import com.jaltara.snapwhen.domain.util.probabilityPercent
import com.jaltara.snapwhen.ui.component.ComponentPalette
import com.jaltara.snapwhen.ui.component.ComponentShadows
import com.jaltara.snapwhen.ui.component.ScoreRing
import com.jaltara.snapwhen.ui.component.angledGradientBackground
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme
import com.jaltara.snapwhen.ui.theme.HeroTheme
import com.jaltara.snapwhen.ui.theme.ScoreLevel

@Composable
fun SunriseResultView(
    evaluateResult: SunriseEvaluateResult?,
    bestViewPoint: ViewPoint?,
    viewDistance: Int,
    selectedDirection: ViewDirectionOption?,
    evaluating: Boolean,
    onQuery: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = AppTheme.colors
    val dark = AppTheme.isDark
    val accentColor = HeroTheme.sunrise.accentColor(dark)
    val score = evaluateResult?.score ?: 0.0
    val scoreInt = score.toInt()

    val topListState = rememberForeverLazyListState(key = "sunriseResultTop")
    LazyColumn(
        modifier = modifier.fillMaxWidth(),
        state = topListState,
        contentPadding = PaddingValues(
            top = AppDimensions.spacingLg,
            bottom = AppDimensions.homeBottomPadding,
        ),
        verticalArrangement = Arrangement.spacedBy(AppDimensions.spacingMd),
    ) {
        // Stable keys let the list keep item state and scroll position when the conditional items
        // below appear or disappear.
        item(key = "result_fixed_header") {
            Column(modifier = Modifier.fillMaxWidth()) {
                // 位置胶囊
                evaluateResult?.let {
                    LocationResultHeader(it)
                }
            }
        }

        // 瞬时价值警告
        if (evaluateResult?.showFlashValueWarning == true) {
            item(key = "result_flash_value_warning") {
                FlashValueWarning(result = evaluateResult)
            }
        }

        // 验证标记
        if (evaluateResult?.validated == true) {
            item(key = "result_validated") {
                ValidatedBadge(result = evaluateResult)
            }
        }

        // ── 决策卡：评分 + 朝霞概率 + 行动条 ──
        item(key = "result_decision_card") {
            // The card is always added, even without a result. It then shows a zero score and "--"
            // placeholders.
            DecisionCard(
                evaluateResult = evaluateResult,
            )
        }
    }
}

/**
 * The RowScope receiver allows weight(1f), so the three cells split the strip width equally. A
 * null value shows "--". A null sub leaves out the third line.
 */
@Composable
private fun RowScope.ActionStripCell(label: String, value: String?, sub: String?) {
    val colors = AppTheme.colors
    Column(
        modifier = Modifier.weight(1f),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(text = label, color = colors.textTertiary, fontSize = 9.sp, maxLines = 1)
        Text(
            text = value ?: "--",
            modifier = Modifier.padding(top = 2.dp),
            color = colors.textPrimary,
            fontSize = AppDimensions.fontSm,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
        )
        if (sub != null) {
            Text(text = sub, color = colors.textTertiary, fontSize = 9.sp, maxLines = 1)
        }
    }
}

/**
 * Thresholds are checked from high to low on the unrounded score, and the first match wins. For
 * example, 59.9 gives 🌥️ and 60.0 gives 🌤️. Negative or NaN scores fall through to 🌧️.
 */
private fun levelEmoji(score: Double): String = when {
    score >= 75 -> "🌈"
    score >= 60 -> "🌤️"
    score >= 45 -> "🌥️"
    score >= 30 -> "🌫️"
    else -> "🌧️"
}

/**
 * Arrival text comes first, then the departure text, then the overall text. If all are null the
 * sub line is not drawn.
 */
private fun wakeUpAtText(result: SunriseEvaluateResult?): String? =
    result?.wakeUpArrivalTimeText
        ?: result?.wakeUpAdvice?.departText
        ?: result?.wakeUpAdvice?.totalGoChillText

/**
 * A sunrise that has already passed overrides every time field with "已结束". Otherwise the most
 * specific text is used first. A null result gives null, which hides the cell's sub line.
 */
private fun visibleSunriseText(result: SunriseEvaluateResult?): String? =
    if (result?.isAfterSunrise == true) "已结束"
    else result?.visibleSunriseText
        ?: result?.visibleSunriseTime
        ?: result?.sunriseTime

/**
 * Spaces are stripped before matching, so phrases still match however the text is spaced.
 * totalGoChillText wins over departText. The checks run in order and the first match decides. A
 * missing or empty text gets the alarm clock.
 */
private fun wakeUpEmoji(advice: WakeUpAdvice?): String {
    val text = (advice?.totalGoChillText ?: advice?.departText ?: "--").replace(" ", "")
    return when {
        text == "--" || text.isEmpty() -> "⏰"
        text.contains("几乎不用动") || text.contains("几乎不用立即") -> "😴"
        text.contains("可以赖床") -> "🛏️"
        text.contains("不早于") -> "🛡️"
        else -> "⏰"
    }
}

private fun wakeUpColor(advice: WakeUpAdvice?, dark: Boolean): Color {
    val hex = advice?.timingColor
    return if (hex != null) hexToColor(hex) else ScoreLevel.dimColor(dark)
}

/**
 * Reads the form "#RRGGBB": the first character is skipped and only the next six are parsed as
 * red, green and blue at full opacity. For example, "#FF8800" gives 255, 136, 0. A string that is
 * too short or not hex throws, and that becomes white.
 */
private fun hexToColor(hex: String): Color {
    return try {
        val r = hex.substring(1, 3).toInt(16)
        val g = hex.substring(3, 5).toInt(16)
        val b = hex.substring(5, 7).toInt(16)
        Color(r, g, b)
    } catch (e: Exception) {
        Color.White
    }
}
