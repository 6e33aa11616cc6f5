/*
 * Renders SunriseLowScoreView at design time from a hand-built SunriseEvaluateResult, so the
 * low-score layout can be checked without live data. The preview shows the full device frame and a
 * background. It wraps the view in SnapwhenTheme so theme lookups resolve. Every callback is an
 * empty lambda, so taps in an interactive preview do nothing.
 */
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
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import com.jaltara.snapwhen.ui.component.ComponentShadows
import com.jaltara.snapwhen.ui.component.ScoreRing
import com.jaltara.snapwhen.ui.theme.AppDimensions
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.domain.util.probabilityLevelColor
import com.jaltara.snapwhen.domain.util.probabilityLevelText
import com.jaltara.snapwhen.domain.util.probabilityPercent
import com.jaltara.snapwhen.ui.component.ComponentPalette
import com.jaltara.snapwhen.ui.component.angledGradientBackground
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Size
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.text.style.TextAlign
import com.jaltara.snapwhen.domain.util.ConstraintFactor
import java.util.Calendar
import androidx.compose.foundation.layout.RowScope
import androidx.compose.ui.tooling.preview.Preview
import com.jaltara.snapwhen.ui.theme.SnapwhenTheme

// ── Preview ───────────────────────────────────────────────────────────────

@Preview(showBackground = true, showSystemUi = true)
@Composable
private fun SunriseLowScoreViewPreview() {
    // The theme wrapper lets theme colours and typography resolve in the preview.
    SnapwhenTheme {
        // The sample sets score 67 with level "marginal" and decision "shoot". It has three
        // constraint factors, one each at "high", "mid" and "low", so all three factor levels
        // appear together. The headline and subline arguments repeat claudeHeadline and
        // claudeSubline from the result, so the text is the same whichever source the view reads.
        // date is Date(), so any date-based text follows the machine clock and changes between
        // runs. The capture plan, suggested EV 0.7 with source "manual" and a 3.5-second EV0
        // exposure give the capture fields non-empty values.
        SunriseLowScoreView(
            result = SunriseEvaluateResult(
                score = 67, level = "marginal",
                claudeDecision = "shoot", claudeHeadline = "日出概率一般，建议去观测",
                claudeSubline = "600px 可见有机会",
                constraintFactors = listOf(
                    ConstraintFactor("🌑", "云层遮挡 75%", "仍有约 30–60s 红暖光可尝试", "high"),
                    ConstraintFactor("💨", "AQI 高 161", "雾霾略削弱色彩", "mid"),
                    ConstraintFactor("🌡️", "露点差 3.3°/1.2°", "近地雾气偏浓，压低仰角策略", "low"),
                ),
                capturePlan = CapturePlanInfo("85%", "约 3.5 秒", "600/800 ≈ 1.25"),
                suggestedEV = 0.7,
                evSource = "manual",
                ev0ExposureSeconds = 3.5,
            ),
            headline = "日出概率一般，建议去观测",
            subline = "600px 可见有机会",
            probabilityLabel = "概率一般",
            probabilityEmoji = "🟡",
            date = Date(),
            coverageNoticeTitle = "📷 包围曝光提示",
            onClick = {}, onAction1 = {}, onAction2 = {},
            onAction3 = {}, onAction4 = {}, onAction5 = {}, onAction6 = {},
        )
    }
}
