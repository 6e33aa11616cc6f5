/*
 * Builds a sample sunrise evaluation for one spot and renders it through SunriseResultView inside
 * SnapwhenTheme for the IDE preview pane. Data flows one way: the view gets a finished
 * SunriseEvaluateResult, and nothing in the preview changes it afterwards, so the preview is
 * static. The nested model objects cover weather timeline, wake-up advice, scene fitness, burnsky
 * intensity, morning mist, near-ground clarity and colour prediction. This gives the parts of the
 * view that read them non-null data to draw.
 */
package com.jaltara.snapwhen.ui.page.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.jaltara.snapwhen.data.model.SunriseEvaluateResult
import com.jaltara.snapwhen.ui.component.ComponentScrim
import com.jaltara.snapwhen.ui.component.PredictModeToggle
import com.jaltara.snapwhen.ui.component.ShiftNoticeBar
import com.jaltara.snapwhen.ui.theme.HeroTheme
import java.util.Date
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme
import androidx.compose.foundation.layout.RowScope
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import com.jaltara.snapwhen.domain.util.buildSunriseTimeline
import com.jaltara.snapwhen.ui.component.ComponentShadows
import com.jaltara.snapwhen.domain.util.getSunriseSceneTagEmoji
import com.jaltara.snapwhen.domain.util.getSunriseSceneTagName
import com.jaltara.snapwhen.ui.component.ComponentPalette
import com.jaltara.snapwhen.ui.component.FoldSummaryCard
import com.jaltara.snapwhen.ui.theme.AppColors
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import com.jaltara.snapwhen.domain.util.getMistRiskBgColor
import com.jaltara.snapwhen.domain.util.getMistRiskColor
import com.jaltara.snapwhen.domain.util.getMistRiskEmoji
import androidx.compose.foundation.layout.height
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import com.jaltara.snapwhen.ui.component.angledGradientBackground
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.PathEffect
import com.jaltara.snapwhen.data.model.MorningMistAssessment
import kotlin.math.abs
import androidx.compose.ui.tooling.preview.Preview
import com.jaltara.snapwhen.data.model.BurnskyIntensity
import com.jaltara.snapwhen.data.model.ColorPrediction
import com.jaltara.snapwhen.data.model.NearGroundClarity
import com.jaltara.snapwhen.data.model.SunriseSceneFitness
import com.jaltara.snapwhen.data.model.TimelineInfo
import com.jaltara.snapwhen.data.model.WakeUpAdvice
import com.jaltara.snapwhen.data.model.WeatherTimeline
import com.jaltara.snapwhen.domain.util.colorNameToHex
import com.jaltara.snapwhen.domain.util.describeColorPalette
import com.jaltara.snapwhen.domain.util.getSunriseMorningRiskItems
import com.jaltara.snapwhen.domain.util.getWakeUpAdviceColor
import com.jaltara.snapwhen.domain.util.SunriseRiskItem
import com.jaltara.snapwhen.ui.theme.SnapwhenTheme
import java.util.Locale
import kotlin.math.floor
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import com.jaltara.snapwhen.domain.util.buildSunriseDecisionReason
import com.jaltara.snapwhen.domain.util.buildSunriseVerdict
import com.jaltara.snapwhen.domain.util.probabilityGradient
import com.jaltara.snapwhen.domain.util.probabilityLevelColor
import com.jaltara.snapwhen.domain.util.probabilityLevelText
import com.jaltara.snapwhen.domain.util.probabilityPercent
import com.jaltara.snapwhen.ui.component.ScoreRing
import com.jaltara.snapwhen.ui.theme.ScoreLevel

/**
 * showBackground draws a plain backdrop behind the content. No system UI frame is requested,
 * unlike the low-score preview.
 */
@Preview(showBackground = true)
@Composable
private fun SunriseResultViewPreview() {
    // Only some constructor fields are named, and the rest take their declared defaults. Times are
    // strings in HH:mm:ss form, with visibleSunriseTime (06:48) 33 minutes after sunriseTime
    // (06:15). morningMist.probability is a fraction, 0.55. worthGettingUpScore 72.0,
    // fireCloudScore 78.0 and the clarity score 75.0 are given on a larger scale.
    val result = SunriseEvaluateResult(
        spotName = "富国海底世界",
        sunriseTime = "06:15:00",
        visibleSunriseTime = "06:48:00",
        stars = 4.4,
        weatherTimeline = WeatherTimeline(
            current = TimelineInfo(
                weatherCode = "3",
                weatherPhrase = "多云",
                windDir = "东北风",
                windSpeed = "2级",
                temperature = "27°C",
            ),
        ),
        wakeUpAdvice = WakeUpAdvice(
            wakeUpAt = "07:16:00",
            worthGettingUpScore = 72.0,
            reasons = listOf("预计有朝霞", "能见度良好"),
        ),
        sceneFitness = SunriseSceneFitness(
            bestScene = "morning_glow",
            bestSceneName = "朝霞",
            fireCloudScore = 78.0,
        ),
        burnskyIntensity = BurnskyIntensity(
            name = "有明显朝霞",
            durationEstimate = "约18分钟",
        ),
        morningMist = MorningMistAssessment(probability = 0.55, reason = "昨夜短暂降雨后较容易起雾"),
        nearGroundClarity = NearGroundClarity(score = 75.0, visibilityKm = 9.5),
        colorPrediction = ColorPrediction(primaryColors = listOf("赭黄", "橙红")),
    )
    // SnapwhenTheme supplies the theme that the view's colour lookups read.
    SnapwhenTheme {
        // Only the prebuilt result is supplied, so the preview needs no location, network or
        // loading state.
        SunriseResultView(result)
    }
}
