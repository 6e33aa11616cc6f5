/*
 * Renders the sunrise section of the prediction detail page as a set of Compose panels. Each panel
 * reads the nullable sunriseEvalResult from a PredictionDetailState and wraps its content in
 * PanelShell, with a badge and, usually, a closing PanelDesc. Most nested result fields are read
 * through safe calls with a default: 0.0, an empty string, or a fixed Chinese fallback sentence.
 * As a result, a missing result still lays out fully, showing zeros and placeholders. Private
 * RowScope cells each lay out one metric and share their row's width by weight. The plain helpers
 * at the end derive badge texts, swatch colours, time ranges and one-decimal number strings from
 * the same state.
 */
package com.jaltara.snapwhen.ui.page.prediction

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.jaltara.snapwhen.domain.util.buildSunriseCoverageNoticeView
import com.jaltara.snapwhen.domain.util.describeColorPalette
import com.jaltara.snapwhen.domain.util.getSunriseBurnScore
import com.jaltara.snapwhen.domain.util.getSunriseClarityScore
import com.jaltara.snapwhen.domain.util.getSunriseCloudConditionScore
import com.jaltara.snapwhen.domain.util.probabilityLevelColor
import com.jaltara.snapwhen.domain.util.probabilityLevelText
import com.jaltara.snapwhen.domain.util.probabilityPercent
import com.jaltara.snapwhen.ui.component.ComponentPalette
import com.jaltara.snapwhen.ui.component.ComponentScrim
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme
import androidx.compose.foundation.layout.RowScope
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.ui.theme.ScoreLevel
import com.jaltara.snapwhen.domain.util.buildSunriseDecisionReason
import com.jaltara.snapwhen.domain.util.buildSunriseVerdict
import com.jaltara.snapwhen.domain.util.getWakeUpAdviceColor
import com.jaltara.snapwhen.ui.component.angledGradientBackground
import androidx.compose.ui.text.style.TextOverflow
import com.jaltara.snapwhen.domain.util.getMistRiskBgColor
import com.jaltara.snapwhen.domain.util.getMistRiskColor
import com.jaltara.snapwhen.domain.util.getMistRiskEmoji
import androidx.compose.foundation.layout.height
import kotlin.collections.listOf
import kotlin.ranges.coerceIn
import androidx.compose.ui.graphics.Color
import com.jaltara.snapwhen.domain.util.colorNameToHex
import com.jaltara.snapwhen.ui.theme.AppColors
import com.jaltara.snapwhen.domain.util.SunriseRiskItem
import com.jaltara.snapwhen.domain.util.getSunriseMorningRiskItems
import com.jaltara.snapwhen.ui.theme.SnapwhenTheme

// Sunrise glow panel: lays out the morning probability, the sub-metrics,
// the burn intensity, and the colour palette inside a shared panel shell.
@Composable
fun SunriseGlowPanel(state: PredictionDetailState) {
    // prob stays null when there is no result or no morning probability. It is passed unchanged to
    // the level text, level colour and percent helpers, so those helpers decide how a missing
    // value looks.
    val colors = AppTheme.colors
    val dark = AppTheme.isDark
    val r = state.sunriseEvalResult
    val warm = ComponentScrim.warmSurface
    val ink = ComponentPalette.sunriseDetailInk
    val prob = r?.morningProbability?.overall

    PanelShell(
        title    = "晨光预测简报",
        icon     = "🌅",
        iconBg   = warm,
        iconColor = ink,
        badge    = probabilityLevelText(prob),
        badgeColor = cssColor(probabilityLevelColor(prob)),
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(top = AppDimensions.spacingMd),
            verticalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm),
        ) {
            // hero
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text("朝霞概率", modifier = Modifier.weight(1f),
                    color = colors.textSecondary, fontSize = AppDimensions.fontSm)
                Text("${probabilityPercent(prob)}%", color = ink,
                    fontSize = AppDimensions.fontLg, fontWeight = FontWeight.Bold)
            }

            // sub-metrics
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                listOf(
                    "云层条件" to getSunriseCloudConditionScore(r),
                    "近地通透" to getSunriseClarityScore(r),
                    "朝霞强度" to getSunriseBurnScore(r).toDouble(),
                ).forEach { (label, score) -> SunriseSubMetricCell(label, score) }
            }

            // burnsky
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text("朝霞强度", modifier = Modifier.width(52.dp),
                    color = colors.textSecondary, fontSize = AppDimensions.fontXs)
                // A null or empty intensity name falls back to the no-obvious-glow text. The
                // duration estimate on the next line falls back the same way to a no-estimate
                // text, so the row never shows a blank value.
                Text(r?.burnskyIntensity?.name?.takeIf { it.isNotEmpty() } ?: "无明显朝霞",
                    color = colors.textPrimary, fontSize = AppDimensions.fontXs,
                    fontWeight = FontWeight.Medium)
                Text(" · 满色约 ${r?.burnskyIntensity?.durationEstimate?.takeIf { it.isNotEmpty() } ?: "暂无预估"}",
                    color = colors.textTertiary, fontSize = AppDimensions.fontXs)
            }

            // main colour
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text("主色", modifier = Modifier.width(52.dp),
                    color = colors.textSecondary, fontSize = AppDimensions.fontXs)
                Row(
                    modifier = Modifier.weight(1f),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Every swatch after the first gets 6.dp of start padding, which gives even
                    // gaps with no leading gap. The helper supplies at most four colours, or three
                    // fixed theme colours when no names are given.
                    sunriseColorSwatches(r?.colorPrediction?.primaryColors).forEachIndexed { idx, c ->
                        Box(modifier = Modifier
                            .padding(start = if (idx == 0) 0.dp else 6.dp)
                            .size(24.dp)
                            .clip(RoundedCornerShape(AppDimensions.radiusSm))
                            .background(c)
                        )
                    }
                }
                Text(describeColorPalette(r?.colorPrediction?.primaryColors),
                    color = ink, fontSize = AppDimensions.fontXs)
            }
        }

        PanelDesc("朝霞概率由云层条件、近地通透度与朝霞强度共同决定；满色时长为后端预估，非固定值。")

        // Coverage notice for the sunrise result.
        CoverageNoticeNote(buildSunriseCoverageNoticeView(r, dark))
    }
}

/**
 * Shows one sub-metric as a truncated whole number above a small label, coloured by ScoreLevel for
 * the current theme. The first padding sits outside the clipped rounded background and acts as a
 * gap between neighbouring cells. The padding after background insets the content instead, so
 * reordering these modifiers changes both the spacing and what gets clipped.
 */
@Composable
private fun RowScope.SunriseSubMetricCell(label: String, score: Double) {
    val scoreInt = score.toInt()
    Column(
        modifier = Modifier
            .weight(1f)
            .padding(horizontal = 3.dp, vertical = 8.dp)
            .clip(RoundedCornerShape(AppDimensions.radiusMd))
            .background(AppTheme.colors.backgroundSecondary)
            .padding(vertical = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            "$scoreInt",
            fontSize = AppDimensions.fontBase,
            fontWeight = FontWeight.Bold,
            color = ScoreLevel.color(scoreInt, AppTheme.isDark),
        )
        Text(
            label,
            fontSize = 10.sp,
            color = AppTheme.colors.textTertiary,
            modifier = Modifier.padding(top = 2.dp),
        )
    }
}

@Composable
fun SunriseWakeUpPanel(state: PredictionDetailState) {
    val colors = AppTheme.colors
    val dark = AppTheme.isDark
    val result = state.sunriseEvalResult
    // Missing advice yields 0.0. The raw Double drives the badge colour, while the large number
    // below is truncated with toInt, so 64.8 is shown as 64 but coloured as 64.8.
    val score = result?.wakeUpAdvice?.worthGettingUpScore ?: 0.0
    PanelShell(
        title = "值得早起吗",
        icon = "⏰",
        iconBg = ComponentScrim.warmSurface,
        iconColor = ComponentPalette.sunriseDetailInk,
        badge = buildSunriseVerdict(result),
        badgeColor = cssColor(getWakeUpAdviceColor(score, dark)),
    ) {
        // A null or empty reason is replaced by a fixed no-basis text.
        val reason = result?.wakeUpAdvice?.reason?.takeIf { it.isNotEmpty() } ?: "暂无判断依据"
        // 分数与依据
        Column(
            modifier = Modifier.fillMaxWidth().padding(top = AppDimensions.spacingMd),
            verticalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm),
            horizontalAlignment = Alignment.Start,
        ) {
            Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
                // The fixed 72.dp column keeps the index and its caption stacked and centred,
                // while the reason text takes the rest of the row.
                Column(modifier = Modifier.width(72.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(
                        text = score.toInt().toString(),
                        color = ComponentPalette.sunriseDetailInk,
                        fontSize = AppDimensions.fontLg,
                        fontWeight = FontWeight.Bold,
                    )
                    Text(
                        text = "早起指数",
                        color = colors.textTertiary,
                        fontSize = 10.sp,
                        modifier = Modifier.padding(top = 2.dp),
                    )
                }
                Column(
                    modifier = Modifier.weight(1f).padding(start = AppDimensions.spacingMd),
                    horizontalAlignment = Alignment.Start,
                ) {
                    Text(
                        text = reason,
                        color = colors.textSecondary,
                        fontSize = AppDimensions.fontXs,
                        lineHeight = 17.sp,
                    )
                }
            }

            // The 90-degree gradient runs from sunriseActionFrom to sunriseActionTo. The same
            // rounded shape is given to both clip and the gradient, so the fill follows the
            // clipped corners. The three time cells below split the row equally by weight.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(AppDimensions.radiusMd))
                    .angledGradientBackground(
                        90f,
                        listOf(
                            ComponentPalette.sunriseActionFrom to 0f,
                            ComponentPalette.sunriseActionTo to 1f,
                        ),
                        RoundedCornerShape(AppDimensions.radiusMd),
                    )
                    .padding(vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // This caption carries the wake-up time when one is known; otherwise it is an
                // alarm reminder.
                SunriseTimeCell(
                    label = "出发",
                    value = result?.wakeUpAdvice?.departBefore,
                    sub = sunriseWakeUpAtText(state),
                )
                SunriseTimeCell(
                    label = "到达",
                    value = result?.wakeUpAdvice?.arriveBy,
                    sub = "提前架机",
                )
                // The sunrise caption names a separate visible time only when one differs from
                // sunriseTime.
                SunriseTimeCell(
                    label = "日出",
                    value = result?.sunriseTime,
                    sub = sunriseVisibleText(state),
                )
            }
        }

        // 详细说明卡片
        PanelDesc(buildSunriseDecisionReason(result))
    }
}

/**
 * Stacks a label, a bold time value and a caption inside an equal share of the row. The caption is
 * limited to one line and cut with an ellipsis, so a long caption cannot push the three cells to
 * different heights.
 */
@Composable
private fun RowScope.SunriseTimeCell(label: String, value: String?, sub: String) {
    val colors = AppTheme.colors
    Column(
        modifier = Modifier.weight(1f),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(text = label, color = colors.textSecondary, fontSize = 10.sp)
        // An empty or missing value shows "--:--", so the cell keeps its layout when no time is
        // known.
        Text(
            text = value.orEmpty().ifEmpty { "--:--" },
            modifier = Modifier.padding(top = 2.dp),
            color = ComponentPalette.sunriseDetailInk,
            fontSize = AppDimensions.fontMd,
            fontWeight = FontWeight.Bold,
        )
        Text(
            text = sub,
            modifier = Modifier.padding(top = 1.dp),
            color = colors.textTertiary,
            fontSize = 9.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * Shows the blue hour, golden hour, shooting window and mist burn-off window as a two-by-two grid
 * of TimeCells. The blue and golden hour ranges come from helpers that prefer the dawn analysis
 * and fall back to the result's own hour fields. The two windows pass their start and end straight
 * to state.formatTimeRange. badgeColor is not passed here, so PanelShell's default applies.
 */
@Composable
internal fun SunriseDawnPanel(
    state: PredictionDetailState
) {
    val colors = AppTheme.colors
    val result = state.sunriseEvalResult
    PanelShell(
        title = "晨光时段",
        icon = "\uD83C\uDF04",
        iconBg = ComponentScrim.warmSurface,
        iconColor = ComponentPalette.sunriseDetailInk,
        badge = sunriseDawnBadge(state)
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = AppDimensions.spacingMd),
            verticalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm),
                verticalAlignment = Alignment.Top
            ) {
                // Each cell is wrapped in a Box with weight 1f, so the two TimeCells in a row get
                // equal halves whatever their content.
                Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                    TimeCell(
                        "蓝调时刻",
                        sunriseDawnBlueHour(state),
                        colors.sky
                    )
                }
                Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                    TimeCell(
                        "黄金时刻",
                        sunriseDawnGoldenHour(state),
                        colors.warning
                    )
                }
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm),
                verticalAlignment = Alignment.Top
            ) {
                Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                    TimeCell(
                        "拍摄窗口",
                        state.formatTimeRange(
                            result?.dawnAnalysis?.shootingWindow?.start,
                            result?.dawnAnalysis?.shootingWindow?.end
                        ),
                        ComponentPalette.sunriseDetailInk
                    )
                }
                Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                    TimeCell(
                        "雾散窗口",
                        state.formatTimeRange(
                            result?.peakMoment?.mistBurnOff?.start,
                            result?.peakMoment?.mistBurnOff?.end
                        ),
                        ComponentPalette.mistInk
                    )
                }
            }
            // A null or empty backend description is replaced by a fixed sentence on how the blue
            // and golden hours differ.
            val dawnDesc = result?.dawnAnalysis?.description?.takeIf { it.isNotEmpty() }
                ?: "蓝调时刻先于日出出现，黄金时刻紧随日出之后，两者构图思路不同。"
            PanelDesc(dawnDesc)
        }
    }
}

/** 场景适配 */
@Composable
fun SunriseSceneFitnessPanel(state: PredictionDetailState) {
    val colors = AppTheme.colors
    val r = state.sunriseEvalResult
    val f = r?.sceneFitness
    // The badge comes from sunriseBestSceneText. That helper includes the sea-of-clouds score in
    // its maximum under the same isSunriseMistApplicable check that hides that bar here, so the
    // badge score is always taken from a bar that is shown.
    PanelShell(
        "场景适配",
        "🎯",
        ComponentScrim.warmSurface,
        ComponentPalette.sunriseDetailInk,
        sunriseBestSceneText(state),
        ComponentPalette.sunriseDetailInk
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = AppDimensions.spacingMd),
            verticalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm)
        ) {
            // Each missing score becomes 0, and each present score is truncated with toInt, so
            // 88.7 draws as 88. Every bar takes its own pair of colours.
            SceneBarRow("朝霞", (f?.fireCloudScore ?: 0.0).toInt(), colors.danger, ComponentPalette.warmAmber)
            SceneBarRow("日出圆盘", (f?.sunDiscScore ?: 0.0).toInt(), ComponentPalette.sunGoldLight, ComponentPalette.sunriseAccent)
            // The mist row only appears where sunrise mist can occur
            if (state.isSunriseMistApplicable()) {
                SceneBarRow("云海晨雾", (f?.seaOfCloudsScore ?: 0.0).toInt(), ComponentPalette.mistInk, ComponentPalette.mistLight)
            }
            SceneBarRow("剪影", (f?.silhouetteScore ?: 0.0).toInt(), ComponentPalette.warmAmber, ComponentPalette.sceneSilhouetteEnd)
            SceneBarRow("延时", (f?.timelapseScore ?: 0.0).toInt(), ComponentPalette.sunGoldLight, ComponentPalette.warmAmber)
        }
        // Non-empty backend advice replaces the fixed sentence about scoring scenes by their light
        // around sunrise.
        PanelDesc(
            f?.advice?.takeIf { it.isNotEmpty() }
                ?: "各场景按日出前后的光线特征打分，分数越高越适合优先拍摄。"
        )
    }
}

/**
 * Shows morning mist as a probability badge, an optional verdict strip tinted by risk, and three
 * factor bars for water vapour, stability and cooling. The badge treats probability as a fraction,
 * multiplies it by 100 and rounds half up, so 0.456 becomes 46%. A missing probability shows 0%.
 */
@Composable
fun SunriseMistPanel(state: PredictionDetailState) {
    val palette = ComponentPalette
    val c = AppTheme.colors
    val isDark = AppTheme.isDark
    val r = state.sunriseEvalResult
    val mist = r?.morningMist

    PanelShell(
        title = "云海与晨雾",
        icon = "☁️",
        iconBg = palette.mistSurface,
        iconColor = palette.mistInk,
        badge = "概率 ${Math.round((mist?.probability ?: 0.0) * 100)}%",
        badgeColor = palette.mistInk,
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(top = AppDimensions.spacingMd),
            verticalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm),
        ) {
            val verdict = mist?.verdict
            // The verdict strip is skipped entirely when the verdict is null or empty. Its
            // background, text colour and emoji all come from the same mist risk value for the
            // current theme.
            if (!verdict.isNullOrEmpty()) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(AppDimensions.radiusMd))
                        .background(cssColor(getMistRiskBgColor(mist?.risk, isDark)))
                        .padding(horizontal = 10.dp, vertical = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(AppDimensions.spacingXs),
                    verticalAlignment = Alignment.Top,
                ) {
                    Text(getMistRiskEmoji(mist?.risk), fontSize = AppDimensions.fontSm)
                    Text(
                        verdict,
                        modifier = Modifier.weight(1f),
                        color = cssColor(getMistRiskColor(mist?.risk, isDark)),
                        fontSize = AppDimensions.fontXs,
                        fontWeight = FontWeight.Bold,
                        lineHeight = 17.sp,
                    )
                }
            }
            // Each missing factor score becomes 0.0, which draws an empty gauge with a 0 label.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                SunriseMistFactorBar("水汽", mist?.waterVaporScore ?: 0.0)
                SunriseMistFactorBar("静稳", mist?.stabilityScore ?: 0.0)
                SunriseMistFactorBar("冷却", mist?.coolingScore ?: 0.0)
            }
        }
        PanelDesc(mist?.advice?.takeIf { it.isNotEmpty() } ?: "云海形成依赖充足水汽、静稳层结与夜间辐射冷却三个条件同时成立。")
    }
}

// Mist factor bar: a label and rounded score above a gauge track whose
// filled portion follows the score.

@Composable
private fun RowScope.SunriseMistFactorBar(label: String, score: Double) {
    val colors = AppTheme.colors
    Column(
        modifier = Modifier
            .weight(1f)
            .padding(horizontal = 4.dp),
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.Top
    ) {
        Row(modifier = Modifier.padding(bottom = 3.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            Text(text = label, fontSize = AppDimensions.fontXs, color = colors.textSecondary)
            // The label shows the rounded, unclamped score, while the fill below is clamped. A
            // score of 130 therefore reads 130 with a full bar.
            Text(
                text = Math.round(score).toString(),
                modifier = Modifier.padding(start = 4.dp),
                fontSize = AppDimensions.fontXs,
                color = ComponentPalette.mistInk,
                fontWeight = FontWeight.Bold
            )
        }
        Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(6.dp)
                    .clip(RoundedCornerShape(AppDimensions.radiusFull))
                    .background(colors.gaugeTrack)
            )
            // This fill is drawn after the track in the same Box, so it sits on top of it. Its
            // width fraction clamps the score to 0..100 and divides by 100: 42.0 fills 0.42 of the
            // width and -5.0 fills none.
            Box(
                modifier = Modifier
                    .fillMaxWidth(fraction = (score.coerceIn(0.0, 100.0) / 100.0).toFloat())
                    .height(6.dp)
                    .clip(RoundedCornerShape(AppDimensions.radiusFull))
                    .angledGradientBackground(
                        angleDeg = 90f,
                        stops = listOf(
                            ComponentPalette.mistInk to 0f,
                            ComponentPalette.mistLight to 1f
                        ),
                        shape = RoundedCornerShape(AppDimensions.radiusFull)
                    )
            )
        }
    }
}

// Morning panel of the sunrise section: near-ground clarity metrics followed by
// the list of sunrise risk items.
@Composable
fun SunriseMorningPanel(state: PredictionDetailState) {
    val colors = AppTheme.colors
    // c is null when the result or its clarity block is missing. Each metric then shows zero, as
    // 0%, 0.0℃ and 0.0km.
    val c = state.sunriseEvalResult?.nearGroundClarity
    PanelShell(
        title = "晨间条件与体感",
        icon = "🌤️",
        iconBg = ComponentPalette.morningBlueSurface,
        iconColor = ComponentPalette.morningBlueInk,
        badge = sunriseMorningBadge(state),
        badgeColor = ComponentPalette.morningBlueInk
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(top = AppDimensions.spacingMd),
            verticalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm),
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier.fillMaxWidth()
                    .clip(RoundedCornerShape(AppDimensions.radiusMd))
                    .background(colors.backgroundSecondary).padding(vertical = 8.dp),
                horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top
            ) {
                // Humidity is rounded half up to a whole percent. Dew-point spread and visibility
                // go through fmt1 for one decimal, so 2.46 becomes 2.5.
                SunriseMetricMini("相对湿度", "${Math.round(c?.relativeHumidity ?: 0.0)}%")
                SunriseMetricMini("露点差", "${fmt1(c?.dewPointSpread ?: 0.0)}℃")
                SunriseMetricMini("能见度", "${fmt1(c?.visibilityKm ?: 0.0)}km")
            }
            // Only items after the first get top padding, which adds to the Column's spacedBy gap.
            // Warn items use the warning background and the others the light sky background.
            sunriseRiskItems(state).forEachIndexed { i, item ->
                Row(
                    modifier = Modifier.fillMaxWidth().padding(top = if (i == 0) 0.dp else AppDimensions.spacingSm)
                        .clip(RoundedCornerShape(AppDimensions.radiusMd))
                        .background(if (item.warn) colors.warningBg else colors.skyLighter)
                        .padding(horizontal = 10.dp, vertical = 8.dp),
                    horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top
                ) {
                    Text(text = item.icon, fontSize = AppDimensions.fontSm)
                    Text(
                        text = item.text,
                        modifier = Modifier.weight(1f).padding(start = AppDimensions.spacingXs),
                        color = colors.textSecondary, fontSize = AppDimensions.fontXs, lineHeight = 17.sp
                    )
                }
            }
        }
        PanelDesc("露点差小于 2℃ 时镜头极易结露；低温会显著缩短电池续航，凌晨出行请提前备好保暖与备用电源。")
    }
}

/**
 * Badges the rounded low-cloud percentage, coloured by sunriseLowCloudColor. The body pairs a
 * donut chart of high, mid and low cloud with a legend using the same three colours.
 */
@Composable
fun SunriseCloudPanel(state: PredictionDetailState) {
    val colors = AppTheme.colors
    val r = state.sunriseEvalResult
    val cloud = r?.cloudAnalysis
    PanelShell("云层分析", "☁️", colors.skyLighter, colors.sky, "低云 ${Math.round(cloud?.low ?: 0.0)}%", sunriseLowCloudColor(state)) {
        Column(modifier = Modifier.fillMaxWidth().padding(top = AppDimensions.spacingMd), verticalArrangement = Arrangement.spacedBy(AppDimensions.spacingMd)) {
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(AppDimensions.spacingLg), verticalAlignment = Alignment.CenterVertically) {
                // The donut receives each layer as a fraction, its percent divided by 100, so a
                // low cloud of 45 becomes 0.45. The total is passed unchanged, and the legend
                // shows the layers as whole percents.
                CloudDonutChart((cloud?.high ?: 0.0) / 100.0, (cloud?.mid ?: 0.0) / 100.0, (cloud?.low ?: 0.0) / 100.0, cloud?.total ?: 0.0)
                Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm), horizontalAlignment = Alignment.Start) {
                    SunriseCloudLegend("高云", cloud?.high ?: 0.0, colors.sky)
                    SunriseCloudLegend("中云", cloud?.mid ?: 0.0, colors.primary)
                    SunriseCloudLegend("低云", cloud?.low ?: 0.0, colors.skyLight)
                }
            }
            val verdict = cloud?.verdict
            // The verdict line is omitted when the verdict is null or empty.
            if (!verdict.isNullOrEmpty()) {
                Text(text = verdict, modifier = Modifier.fillMaxWidth(), color = colors.textSecondary, fontSize = AppDimensions.fontSm)
            }
        }
        PanelDesc("低云直接决定东方地平线是否被压制：低云越少，朝霞与日出圆盘越有机会；高云适量则有利于染红。")
    }
}

/**
 * Draws one legend row: a small rounded colour dot, a label that takes the remaining width, and
 * the value as a whole percent.
 */
@Composable
private fun SunriseCloudLegend(
    label: String,
    value: Double,
    color: Color
) {
    val colors = AppTheme.colors

    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier
                .size(10.dp)
                .clip(RoundedCornerShape(5.dp))
                .background(color)
        )

        Text(
            text = label,
            modifier = Modifier
                .weight(1f)
                .padding(start = 6.dp),
            color = colors.textSecondary,
            fontSize = AppDimensions.fontSm
        )

        // Math.round rounds to a whole percent, halves up. For example, value 37.456 is shown as
        // "37%" and 37.6 as "38%", the same as the low-cloud badge.
        Text(
            text = Math.round(value).toString() + "%",
            color = colors.textPrimary,
            fontSize = AppDimensions.fontSm,
            fontWeight = FontWeight.Medium
        )
    }
}

/**
 * Maps at most the first four colour names through colorNameToHex and cssColor. A null or empty
 * list gives three fixed theme colours instead, so the swatch row is never empty.
 */
private fun sunriseColorSwatches(primaryColors: List<String>?): List<Color> {
    val names = primaryColors ?: emptyList()
    if (names.isNotEmpty()) {
        return names.take(4).map { cssColor(colorNameToHex(it)) }
    }

    return listOf(
        AppColors.danger,
        AppColors.primary,
        ComponentPalette.warmYellow
    )
}

/**
 * An empty or missing wake-up time yields a set-your-alarm reminder instead of a time.
 */
private fun sunriseWakeUpAtText(state: PredictionDetailState): String {
    val wakeUpAt = state.sunriseEvalResult?.wakeUpAdvice?.wakeUpAt ?: ""
    return if (wakeUpAt.isNotEmpty()) "起床 $wakeUpAt" else "提前设好闹钟"
}

/**
 * The visible time is shown only when it is non-empty and differs from sunriseTime: visible 06:12
 * against sunrise 06:05 gives the visible caption. Equal or empty values fall back to the
 * clearing-the-horizon text.
 */
private fun sunriseVisibleText(state: PredictionDetailState): String {
    val visibleSunriseTime = state.sunriseEvalResult?.visibleSunriseTime ?: ""
    val sunriseTime = state.sunriseEvalResult?.sunriseTime ?: ""
    return if (visibleSunriseTime.isNotEmpty() && visibleSunriseTime != sunriseTime) {
        "可见 $visibleSunriseTime"
    } else {
        "跃出地平线"
    }
}

/**
 * Start and end fall back independently. Each takes the dawn analysis value when it is non-null
 * and otherwise the result's blueHour value, so a range can mix an analysis start with a blueHour
 * end.
 */
private fun sunriseDawnBlueHour(state: PredictionDetailState): String {
    val r = state.sunriseEvalResult
    val analysis = r?.dawnAnalysis?.blueHour
    val peak = r?.blueHour
    val s = analysis?.start ?: peak?.start
    val e = analysis?.end ?: peak?.end
    return state.formatTimeRange(s, e)
}

/**
 * Uses the same independent per-field fallback as the blue hour, from dawnAnalysis.goldenHour to
 * the result's goldenHour.
 */
private fun sunriseDawnGoldenHour(state: PredictionDetailState): String {
    val r = state.sunriseEvalResult
    val analysis = r?.dawnAnalysis?.goldenHour
    val peak = r?.goldenHour
    val s = analysis?.start ?: peak?.start
    val e = analysis?.end ?: peak?.end
    return state.formatTimeRange(s, e)
}

/**
 * The best-peak text needs both start and end to be non-empty. Otherwise the badge is the
 * suggest-shooting text only when worthShooting is true, and an empty string in every other case,
 * including a missing result.
 */
private fun sunriseDawnBadge(state: PredictionDetailState): String {
    val peak = state.sunriseEvalResult?.peakMoment?.overallPeak
    if (!peak?.start.isNullOrEmpty() && !peak?.end.isNullOrEmpty()) {
        return "最佳 ${peak?.start}-${peak?.end}"
    }
    return if (state.sunriseEvalResult?.dawnAnalysis?.worthShooting == true) "建议拍摄" else ""
}

/**
 * The name prefers bestSceneName, then bestScene; a missing sceneFitness or an empty name returns
 * an empty badge. The score is the highest of the bar scores, truncated. With fire 72.4, disc
 * 85.9, silhouette 40 and timelapse 60 and no mist, it reads 85.
 */
private fun sunriseBestSceneText(state: PredictionDetailState): String {
    val sf = state.sunriseEvalResult?.sceneFitness ?: return ""
    val name = (sf.bestSceneName ?: "").ifEmpty { sf.bestScene ?: "" }
    if (name.isEmpty()) return ""
    val scores = mutableListOf(sf.fireCloudScore, sf.sunDiscScore, sf.silhouetteScore, sf.timelapseScore)
    if (state.isSunriseMistApplicable()) scores.add(sf.seaOfCloudsScore)
    val best = scores.maxOrNull() ?: 0.0
    return "最适配 $name ${best.toInt()}分"
}

/**
 * Once visibility is known, the badge shows it with one decimal, so 12.34 becomes 12.3km, and the
 * risk count is ignored. Without visibility it shows the number of risk items, or the no-risk text
 * when there are none.
 */
private fun sunriseMorningBadge(state: PredictionDetailState): String {
    val r = state.sunriseEvalResult
    val vis = r?.nearGroundClarity?.visibilityKm
    val risks = sunriseRiskItems(state).size
    return when {
        vis == null && risks > 0 -> "$risks 项注意"
        vis == null -> "无风险提示"
        else -> "通透 ${fmt1(vis)}km"
    }
}

/**
 * Both the morning badge and the panel body call this, so the domain helper runs once for each.
 */
private fun sunriseRiskItems(state: PredictionDetailState): List<SunriseRiskItem> {
    // 统一使用 domain 层工具方法
    return getSunriseMorningRiskItems(state.sunriseEvalResult)
}

// ===== Common Helpers =====

@Composable
private fun sunriseLowCloudColor(state: PredictionDetailState): Color {
    // This function is composable only so it can read AppTheme.colors. Low cloud above 60 is
    // danger and above 30 is warning. Exactly 60 therefore gives warning, while exactly 30, or a
    // missing value read as 0, gives success.
    val t = AppTheme.colors
    val r = state.sunriseEvalResult
    val low = r?.cloudAnalysis?.low ?: 0.0
    return when {
        low > 60.0 -> t.danger
        low > 30.0 -> t.warning
        else -> t.success
    }
}

/**
 * Rounds to one decimal, then prints the whole part and the single rounded tenth separately. For
 * 2.96, r is 3.0, intPart 3 and fracPart 0, giving "3.0", so whole numbers still show one decimal
 * place.
 */
private fun fmt1(v: Double): String {
    val r = Math.round(v * 10.0) / 10.0
    var intPart = r.toLong()
    val fracPart = Math.round((r - intPart) * 10)
    return "$intPart.$fracPart"
}

// Draws one labelled sunrise metric: a bold value with a smaller, dimmed caption
// beneath it, sharing a row's width.
@Composable
private fun RowScope.SunriseMetricMini(label: String, value: String) {
    val c = AppTheme.colors
    Column(
        modifier = Modifier.weight(1f),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top,
    ) {
        Text(
            text = value,
            color = c.textPrimary,
            fontSize = AppDimensions.fontSm,
            fontWeight = FontWeight.Bold,
        )
        Text(
            text = label,
            modifier = Modifier.padding(top = 2.dp),
            color = c.textTertiary,
            fontSize = 10.sp,
        )
    }
}
