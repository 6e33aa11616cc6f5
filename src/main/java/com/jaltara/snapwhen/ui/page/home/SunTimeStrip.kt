/*
 * Shows a card with two cells, today's sunset and tomorrow's sunrise, side by side. Each cell has
 * a time and a hint text. SunTimeStrip picks each time: it uses the passed string when
 * isValidSunTime accepts it, and otherwise an estimate from estimateSunTimes. It passes a clock
 * moment down to both TimeCell calls. That moment advances on a fixed tick, so the hints recompose
 * without reading the system clock again.
 */
package com.jaltara.snapwhen.ui.page.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.jaltara.snapwhen.domain.util.estimateSunTimes
import com.jaltara.snapwhen.domain.util.formatTimeHint
import com.jaltara.snapwhen.domain.util.isValidSunTime
import com.jaltara.snapwhen.domain.util.getTomorrowDate
import com.jaltara.snapwhen.ui.component.ComponentShadows
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme
import com.jaltara.snapwhen.ui.theme.SnapwhenTheme

import java.util.Date

import kotlinx.coroutines.delay

/**
 * One value sets both the delay between ticks and the amount each tick adds to the displayed
 * moment, so the two stay in step.
 */
private const val HINT_TICK_MS = 30_000L

/**
 * 顶部日出/日落胶囊卡。每 30 秒推进一次当前时刻，用于刷新时间提示。
 * 缓存值无效时按当前经纬度估算。
 */
@Composable
fun SunTimeStrip(
    sunsetTime: String = "",
    sunriseTime: String = "",
    latitude: Double = 0.0,
    longitude: Double = 0.0,
) {
    val colors = AppTheme.colors
    // Captured once per composition entry. Later moments are derived from this value and are not
    // re-read from the clock.
    val baseTimestamp = remember { System.currentTimeMillis() }
    // Reading intValue below ties this composable to the counter, so each increment triggers a
    // recomposition.
    val tick = remember { mutableIntStateOf(0) }
    // The Unit key starts the loop once. Leaving the composition cancels it at the suspended
    // delay, which ends the endless loop.
    LaunchedEffect(Unit) {
        while (true) {
            delay(HINT_TICK_MS)
            tick.intValue++
        }
    }
    // The Int counter times the Long interval gives a Long. After 3 ticks, now is baseTimestamp +
    // 90,000 ms.
    val now = Date(baseTimestamp + tick.intValue * HINT_TICK_MS)
    // The sunset estimate uses the ticking moment, so it is recomputed for the current day on each
    // tick.
    val sunset = if (isValidSunTime(sunsetTime)) sunsetTime else estimateSunTimes(now, latitude, longitude).sunset
    // The sunrise estimate is computed from getTomorrowDate(), not from now.
    val sunrise = if (isValidSunTime(sunriseTime)) sunriseTime else estimateSunTimes(getTomorrowDate(), latitude, longitude).sunrise
    // The flags come from the same validity checks that chose the values, so the badge appears
    // exactly when a time was estimated.
    val sunsetEstimated = !isValidSunTime(sunsetTime)
    val sunriseEstimated = !isValidSunTime(sunriseTime)

    // The outer padding comes before shadow and background, so the card sits inset from the edges.
    // The final 6 dp padding spaces the cells inside the card.
    Row(
        Modifier
            .fillMaxWidth()
            .padding(
                start = AppDimensions.spacingLg,
                top = 8.dp,
                end = AppDimensions.spacingLg,
                bottom = 0.dp
            )
            .shadow(
                elevation = 6.dp,
                shape = RoundedCornerShape(14.dp),
                spotColor = ComponentShadows.cardSoft,
                ambientColor = ComponentShadows.cardSoft
            )
            .background(colors.card, RoundedCornerShape(14.dp))
            .padding(6.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        TimeCell(
            cellMode = "sunset",
            time = sunset,
            estimated = sunsetEstimated,
            currentMoment = now
        )
        // An empty 1 dp wide, 38 dp tall column acts as the vertical divider between the two
        // cells.
        Column(
            Modifier
                .width(1.dp)
                .height(38.dp)
                .background(colors.borderLight)
        ) { }
        TimeCell(
            cellMode = "sunrise",
            time = sunrise,
            estimated = sunriseEstimated,
            currentMoment = now
        )
    }
}

/**
 * Weight(1f) on each cell splits the row's remaining width equally between sunset and sunrise
 * after the divider.
 */
@Composable
private fun RowScope.TimeCell(
    cellMode: String,
    time: String,
    estimated: Boolean,
    currentMoment: Date,
) {
    val colors = AppTheme.colors
    Column(
        Modifier
            .weight(1f)
            .padding(horizontal = 8.dp, vertical = 4.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = if (cellMode == "sunset") "🌇" else "🌅",
                fontSize = AppDimensions.fontSm
            )
            Text(
                text = if (cellMode == "sunset") "今日日落" else "明日日出",
                Modifier.padding(start = 4.dp),
                color = colors.textSecondary,
                fontSize = 11.sp
            )
            // The "预计" badge marks a time that came from estimateSunTimes rather than from the
            // caller.
            if (estimated) {
                Text(
                    text = "预计",
                    Modifier
                        .padding(start = 5.dp)
                        .background(
                            colors.primaryLighter,
                            RoundedCornerShape(AppDimensions.radiusSm)
                        )
                        .padding(horizontal = 4.dp, vertical = 1.dp),
                    color = colors.textOrange,
                    fontSize = 9.sp
                )
            }
        }
        // The time string is shown exactly as chosen by SunTimeStrip, with no reformatting.
        Text(
            text = time,
            Modifier.padding(top = 2.dp),
            color = colors.textPrimary,
            fontSize = AppDimensions.fontLg,
            fontWeight = FontWeight.Bold,
            letterSpacing = 0.5.sp
        )
        // Any mode other than "sunset" draws the sunrise icon and label, but nextDay is true
        // only for exactly "sunrise", which counts the hint to the next day.

        Text(
            text = formatTimeHint(time, currentMoment, nextDay = cellMode == "sunrise")
,
            Modifier.padding(top = 2.dp),
            color = colors.textOrange,
            fontSize = AppDimensions.fontXs
        )
    }
}

/**
 * The preview leaves latitude and longitude at 0.0. Any estimate triggered here would use those
 * coordinates.
 */
@Preview(showBackground = true, name = "SunTimeStrip")
@Composable
private fun SunTimeStripPreview() {
    SnapwhenTheme {
        // Fixed strings are passed so that the preview does not depend on location. The badge
        // shows only if isValidSunTime rejects them.
        SunTimeStrip(sunsetTime = "18:42", sunriseTime = "05:48")
    }
}
