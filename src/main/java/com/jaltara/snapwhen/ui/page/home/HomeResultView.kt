/*
 * Renders the sunset result screen in Jetpack Compose from one nullable SunsetEvaluateResult plus
 * address, date and banner strings supplied by the caller. HomeResultView stacks the header
 * pieces, then DecisionLayer (decision card, coverage notice, timeliness bar, late-glow bar,
 * action timeline), then ExplainLayer (three fold cards). The private composables read result
 * fields with fallbacks such as 0 scores, "--:--" and empty strings. Domain util builders return
 * views with hex color strings, and hexToColor turns those into Compose colors. No state is held
 * here: every callback is only forwarded to the child that raises it.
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
import com.jaltara.snapwhen.data.model.SunsetEvaluateResult
import com.jaltara.snapwhen.ui.component.ComponentScrim
import com.jaltara.snapwhen.ui.component.MidAutumnBanner
import com.jaltara.snapwhen.ui.component.PredictModeToggle
import com.jaltara.snapwhen.ui.component.ShiftNoticeBar
import com.jaltara.snapwhen.ui.theme.AppColors
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme
import java.util.Date
import com.jaltara.snapwhen.domain.util.buildCoverageNoticeView
import com.jaltara.snapwhen.domain.util.buildLateGlowView
import com.jaltara.snapwhen.domain.util.buildTimelinessView
import com.jaltara.snapwhen.ui.component.LateGlowBar
import com.jaltara.snapwhen.ui.component.LateGlowView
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
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.domain.util.buildSunsetPositionTip
import com.jaltara.snapwhen.domain.util.countdownLabel
import com.jaltara.snapwhen.domain.util.isDateToday
import com.jaltara.snapwhen.domain.util.probabilityPercent
import com.jaltara.snapwhen.domain.util.resolveSunsetArriveBy
import com.jaltara.snapwhen.domain.util.sunsetDayLabel
import com.jaltara.snapwhen.ui.component.ComponentShadows
import com.jaltara.snapwhen.ui.component.ScoreRing
import com.jaltara.snapwhen.ui.component.angledGradientBackground
import com.jaltara.snapwhen.ui.theme.ScoreLevel
import kotlin.math.roundToInt
import androidx.compose.ui.graphics.Color
import com.jaltara.snapwhen.domain.util.probabilityGradient
import com.jaltara.snapwhen.domain.util.probabilityLevelColor
import com.jaltara.snapwhen.domain.util.probabilityLevelText
import kotlin.math.min
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import com.jaltara.snapwhen.domain.util.TimelinessView
import com.jaltara.snapwhen.domain.util.CoverageNoticeView
import com.jaltara.snapwhen.domain.util.buildSunsetTimeline
import com.jaltara.snapwhen.ui.component.ActionTimeline
import com.jaltara.snapwhen.ui.component.ComponentPalette
import com.jaltara.snapwhen.ui.component.FoldSummaryCard
import androidx.compose.foundation.border
import com.jaltara.snapwhen.domain.util.describeColorPalette
import com.jaltara.snapwhen.domain.util.colorNameToHex
import com.jaltara.snapwhen.domain.util.getBestSceneScore
import com.jaltara.snapwhen.domain.util.getSceneName
import androidx.compose.ui.tooling.preview.Preview
import com.jaltara.snapwhen.data.model.Wind
import com.jaltara.snapwhen.domain.util.getConfidenceLevelText
import com.jaltara.snapwhen.domain.util.getRiskLevelText
import com.jaltara.snapwhen.domain.util.getWindDesc
import com.jaltara.snapwhen.domain.util.getWindScale
import com.jaltara.snapwhen.ui.theme.SnapwhenTheme
import java.util.Locale
import kotlin.math.abs
import kotlin.math.floor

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
    // Theme colors are read once here and used only for the date badge text color of the location
    // header.
    val colors = AppTheme.colors

    // The Column stacks children top to bottom in call order, so the order of the calls below is
    // the on-screen order. statusBarsPadding keeps the first child below the system status bar.
    Column(
            modifier = Modifier.fillMaxWidth().statusBarsPadding(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
    ) {
        // An empty string hides the banner entirely. A tap on the banner goes straight to
        // onOpenMoonScience.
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
                    onClickBanner = onOpenMoonScience
            )
        }
        // The arguments are positional, so their order must match PredictModeToggle's parameter
        // list. The mode string chosen by the user is handed to onModeChange unchanged.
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
                dateBadgeTextColor = colors.textOrange,
                dateBadgeBg = ComponentScrim.warmSurface,
                showShare = evaluateResult != null,
                onOpenLocationDateSheet = onOpenLocationDateSheet,
                onShare = onShare,
                onReset = onReset
        )

        // 换月顺延提示
        if (shiftNotice.isNotEmpty()) {
            // The notice appears only when the caller passes non-empty text, directly under the
            // location header.
            ShiftNoticeBar(
                    text = shiftNotice,
                    accentColor = AppColors.primaryDark,
                    icon = "\u23ea"
            )
        }
        // Both layers get the same possibly-null result. Before an evaluation exists they draw
        // placeholders, and the header's share button is hidden because showShare is false.
        DecisionLayer(evaluateResult, selectedDateObj)
        // The fold cards come after the whole decision layer, so all explanation content sits
        // below the timeline card.
        ExplainLayer(evaluateResult)
    }
}

/** 决策信息展示层 */

@Composable
private fun DecisionLayer(evaluateResult: SunsetEvaluateResult?, selectedDateObj: Date) {
    // The dark flag goes to every view builder so each one can choose hex colors for the current
    // theme. The builders return colors as strings, not Compose colors.
    val dark = AppTheme.isDark

    // 决策卡
    DecisionCard(evaluateResult, selectedDateObj)

    // 顺序：coverageNotice → timeliness → lateGlow → timeline
    CoverageNoticeBar(buildCoverageNoticeView(evaluateResult, dark))
    // A builder that returns null draws nothing, because both bars return early on null and hold
    // their own outer padding. The late-glow view below is rebuilt with its three hex colors
    // converted through hexToColor, because LateGlowBar takes Compose colors.
    TimelinessBar(buildTimelinessView(evaluateResult, dark))

    // 延迟观赏提示
    buildLateGlowView(evaluateResult, dark)?.let { glowView ->
        LateGlowBar(
            view = LateGlowView(
                glowView.type,
                glowView.icon,
                glowView.title,
                glowView.reason,
                glowView.untilText,
                hexToColor(glowView.textColor),
                hexToColor(glowView.bgColor),
                hexToColor(glowView.accentColor)
            ),
            marginH = AppDimensions.spacingLg,
            marginTop = AppDimensions.spacingSm
        )
    }

    // 日落时间线
    TimelineCard(evaluateResult)
}

/**
 * The three folds render in a fixed order: scene fitness, burn-sky intensity and risks. Each one
 * derives its own summary line from the result.
 */
@Composable
private fun ExplainLayer(evaluateResult: SunsetEvaluateResult?) {
    // 场景适配度折叠块
    SceneFitnessFold(evaluateResult)
    // 燃烧日落折叠块
    BurnskyFold(evaluateResult)
    // 风险折叠块
    RiskFold(evaluateResult)
}

/**
 * 结果决策卡片
 * 分数环 + 等级标签、日落时间 + 倒计时、建议到达时间、落日位置提示、概率与成功率
 */
@Composable
private fun DecisionCard(
    evaluateResult: SunsetEvaluateResult?,
    selectedDateObj: Date,
) {
    // Both the theme colors and the dark flag are needed because the level color depends on the
    // theme.
    val colors = AppTheme.colors
    val dark = AppTheme.isDark

    // A null result gives 0. roundToInt rounds halves upward, so 55.5 becomes 56 and takes the
    // check-mark branch further down.
    val score = (evaluateResult?.score ?: 0.0).roundToInt()
    // One band color drives both the 12% tinted disc behind the ring and the level label text, so
    // the two always match.
    val levelColor = ScoreLevel.color(score, dark)
    // The same shape is passed to shadow, clip and gradient so their rounded corners line up.
    val shape = RoundedCornerShape(AppDimensions.radiusLg)

    // Modifier order sets the layout. The first padding is the outer margin. The shadow comes
    // before clip so it is not cut off. The 135° gradient runs from the card color to
    // tipCardBgEnd. The final 14dp padding insets the content.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = AppDimensions.spacingLg,
                top = AppDimensions.spacingSm,
                end = AppDimensions.spacingLg,
                bottom = 0.dp,
            )
            .shadow(
                elevation = 6.dp,
                shape = shape,
                spotColor = ComponentShadows.cardSoft,
                ambientColor = ComponentShadows.cardSoft,
            )
            .clip(shape)
            .angledGradientBackground(
                135f,
                listOf(
                    colors.card to 0f,
                    colors.tipCardBgEnd to 1f,
                ),
                shape,
            )
            .padding(14.dp),
    ) {
        // 主体（左右并排）
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // 圆：96 × 96，环本身 8dp 粗
            Box(
                modifier = Modifier.size(96.dp),
                contentAlignment = Alignment.Center,
            ) {
                // 环背后的浅色背景
                Box(
                    modifier = Modifier
                        .size(96.dp)
                        .background(levelColor.copy(alpha = 0.12f), CircleShape),
                )
                // The ring and the tinted disc share one 96dp centered Box, so the ring is drawn
                // over the disc.
                ScoreRing(
                    score = score,
                    ringSize = 96.dp,
                    strokeWidth = 8.dp,
                )
            }

            // 文字堆：垂直排列
            Column(
                modifier = Modifier
                    .weight(1f)
                    .padding(start = AppDimensions.spacingLg),
                horizontalAlignment = Alignment.Start,
            ) {
                // 行 1：等级标签（带 emoji）
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Scores of 56 and above get the check mark; anything lower, including the 0
                    // used for a null result, gets the warning sign.
                    Text(
                        text = if (score >= 56) "✅" else "⚠️",
                        fontSize = AppDimensions.iconSm.value.sp,
                    )
                    // The label comes from the same rounded score as the ring and the color, so
                    // all three agree.
                    Text(
                        text = ScoreLevel.level(score),
                        modifier = Modifier.padding(start = AppDimensions.spacingXs),
                        color = levelColor,
                        fontSize = AppDimensions.fontSm,
                        fontWeight = FontWeight.Bold,
                    )
                }

                // 行 2：日落时间 + 今/明日 + 倒计时
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 4.dp),
                    verticalAlignment = Alignment.Bottom,
                ) {
                    // A null time and an empty time both show "--:--".
                    Text(
                        text = evaluateResult?.sunsetTime?.takeIf { it.isNotEmpty() } ?: "--:--",
                        color = colors.textOrange,
                        fontSize = 30.sp,
                        fontWeight = FontWeight.Bold,
                    )
                    // The today/tomorrow label comes from the selected date, not from the sunset
                    // time string.
                    Text(
                        text = sunsetDayLabel(selectedDateObj),
                        modifier = Modifier.padding(start = AppDimensions.spacingXs),
                        color = colors.textSecondary,
                        fontSize = AppDimensions.fontXs,
                    )
                    // countdownLabel gets the raw and possibly null sunset time plus whether the
                    // selected date is today. weight(1f) with TextAlign.End pushes it to the right
                    // edge. The row's Bottom alignment lines the small text up with the base of
                    // the 30sp time.
                    Text(
                        text = countdownLabel(
                            evaluateResult?.sunsetTime,
                            isDateToday(selectedDateObj),
                        ),
                        modifier = Modifier.weight(1f),
                        color = colors.textTertiary,
                        fontSize = AppDimensions.fontXs,
                        textAlign = TextAlign.End,
                    )
                }

                // 行 3：摄影建议（建议到达时间）
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 5.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The leading label stays in the secondary color, and the time that follows is
                    // bold.
                    Text(
                        text = "⏰ 建议 ",
                        color = colors.textSecondary,
                        fontSize = AppDimensions.fontXs,
                    )
                    // resolveSunsetArriveBy is also called by TimelineCard, so the card and the
                    // timeline show the same arrive-by time.
                    Text(
                        text = "${resolveSunsetArriveBy(evaluateResult)} 前到达",
                        color = colors.textPrimary,
                        fontSize = AppDimensions.fontXs,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }
        }

        // 落日位置提示（单行灰底）
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = AppDimensions.spacingSm)
                .background(
                    colors.backgroundSecondary,
                    RoundedCornerShape(AppDimensions.radiusMd),
                )
                .padding(horizontal = AppDimensions.spacingSm, vertical = 6.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The pin keeps the top line because the row aligns to Top when the tip wraps.
            Text(text = "📍", fontSize = AppDimensions.fontXs)
            // Long position tips are cut to two lines with an ellipsis. weight(1f) lets the tip
            // take all the width left after the pin.
            Text(
                text = buildSunsetPositionTip(evaluateResult),
                modifier = Modifier
                    .weight(1f)
                    .padding(start = AppDimensions.spacingXs),
                color = colors.textSecondary,
                fontSize = AppDimensions.fontXs,
                lineHeight = 16.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
            )
        }

        // 概率 + 成功率并排（两个等大卡片）
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = AppDimensions.spacingMd),
            verticalAlignment = Alignment.Top,
        ) {
            // probabilityPercent turns the overall probability into the integer percent that the
            // cell works with.
            ProbabilityCell(
                overall = probabilityPercent(evaluateResult?.sunsetProbability?.overall),
                modifier = Modifier.weight(1f),
            )
            // Both cells have weight(1f), so they share the row width equally. The gap between
            // them comes from SuccessCell's own start padding.
            SuccessCell(
                evaluateResult = evaluateResult,
                modifier = Modifier.weight(1f),
            )
        }
    }
}

// ── 概率格 ──────────────────────────────────

@Composable
private fun ProbabilityCell(overall: Int, modifier: Modifier = Modifier) {
    // Theme colors are used only for the label text. The number and the badge take their color
    // from the probability level.
    val colors = AppTheme.colors
    // The percent is turned back into a fraction for the domain helpers. For example, 73 becomes
    // 0.73, which picks the level color, the gradient and the level text.
    val probColor = hexToColor(probabilityLevelColor(overall / 100.0))
    val cellShape = RoundedCornerShape(AppDimensions.radiusMd)
    // Each (hex, stop) pair becomes a (Color, Float) pair, as angledGradientBackground expects.
    val gradientStops = probabilityGradient(overall / 100.0).map { (hex, stop) ->
        hexToColor(hex) to stop.toFloat()
    }
    // The clip runs before the gradient so the gradient fills only the rounded cell.
    Row(
        modifier = modifier
            .clip(cellShape)
            .angledGradientBackground(angleDeg = 90f, stops = gradientStops, shape = cellShape)
            .padding(
                start = AppDimensions.spacingMd,
                end = AppDimensions.spacingMd,
                top = AppDimensions.spacingSm,
                bottom = AppDimensions.spacingSm
            ),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon size converts a Dp dimension to sp through its raw value.
        Text(
            text = "🌇",
            fontSize = AppDimensions.iconMd.value.sp
        )
        // weight(1f) on the label pushes the percent and the badge to the right end.
        Text(
            text = "晚霞概率",
            fontSize = AppDimensions.fontSm,
            fontWeight = FontWeight.Bold,
            color = colors.textPrimary,
            modifier = Modifier.weight(1f).padding(start = AppDimensions.spacingXs)
        )
        // The percent is shown as an integer with a "%" suffix, in the level color.
        Text(
            text = "$overall%",
            fontSize = AppDimensions.fontLg,
            fontWeight = FontWeight.Bold,
            color = probColor
        )
        // The level text is white on a pill filled with the same level color as the percent.
        Text(
            text = probabilityLevelText(overall / 100.0),
            fontSize = AppDimensions.fontXs,
            color = Color.White,
            modifier = Modifier
                .padding(start = AppDimensions.spacingXs)
                .background(probColor, RoundedCornerShape(AppDimensions.radiusFull))
                .padding(start = 6.dp, end = 6.dp, top = 2.dp, bottom = 2.dp)
        )
    }
}

// ── 成功率格 ──────────────────────────────────

@Composable
private fun SuccessCell(evaluateResult: SunsetEvaluateResult?, modifier: Modifier = Modifier) {
    // The dark flag is needed because the rate color comes from ScoreLevel, which depends on the
    // theme.
    val colors = AppTheme.colors
    val isDark = AppTheme.isDark
    // The rate is capped at 100 before rounding, and null becomes 0. For example, 112.4 becomes
    // 100 and 87.6 becomes 88. There is no lower bound.
    val rate = min(
        evaluateResult?.shootingSuccess?.successRate ?: 0.0,
        100.0
    ).roundToInt()
    // The start padding comes before the background, so the gap to the probability cell stays
    // outside the tinted area.
    Row(
        modifier = modifier
            .padding(start = AppDimensions.spacingSm)
            .background(colors.infoBg, RoundedCornerShape(AppDimensions.radiusMd))
            .padding(
                start = AppDimensions.spacingMd,
                end = AppDimensions.spacingMd,
                top = AppDimensions.spacingSm,
                bottom = AppDimensions.spacingSm
            ),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon size again uses the raw value of a Dp dimension as sp.
        Text(
            text = "🎯",
            fontSize = AppDimensions.iconMd.value.sp
        )
        // weight(1f) on the label pushes the rate to the right end.
        Text(
            text = "拍摄成功率",
            fontSize = AppDimensions.fontSm,
            fontWeight = FontWeight.Bold,
            color = colors.textPrimary,
            modifier = Modifier.weight(1f).padding(start = AppDimensions.spacingXs)
        )
        // The rate is colored with the same score bands as the main ring, as if it were a 0–100
        // score.
        Text(
            text = "$rate%",
            fontSize = AppDimensions.fontLg,
            fontWeight = FontWeight.Bold,
            color = ScoreLevel.color(rate, isDark)
        )
    }
}

// Draws one timeliness row with an accent bar, an icon, a title and an optional subtitle.
// Nothing is drawn when there is no timeliness view.
@Composable
private fun TimelinessBar(view: TimelinessView?) {
    // Returning early emits nothing, so a hidden bar also leaves no margin.
    if (view == null) return
    val shape = RoundedCornerShape(AppDimensions.radiusMd)
    // height(IntrinsicSize.Min) gives the Row the height of its content, so that the accent
    // strip's fillMaxHeight stretches to exactly the text column's height.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = AppDimensions.spacingLg, top = AppDimensions.spacingSm, end = AppDimensions.spacingLg)
            .clip(shape)
            .background(hexToColor(view.bgColor))
            .height(IntrinsicSize.Min),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // 左侧色条
        Box(
            modifier = Modifier
                .width(3.dp)
                .fillMaxHeight()
                .background(hexToColor(view.accentColor))
        )
        // The inner column holds the title row and the optional subtitle, inset from the accent
        // strip.
        Column(
            modifier = Modifier.padding(horizontal = AppDimensions.spacingMd, vertical = 8.dp)
        ) {
            // The title row fills the width so the title's weight(1f) can take all the space after
            // the icon.
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The icon comes from the view and uses the same size as the title.
                Text(
                    text = view.icon,
                    fontSize = AppDimensions.fontSm
                )
                // The highlight flag picks Bold; otherwise the weight is Medium. The text color
                // comes from the view, not from the theme.
                Text(
                    text = view.title,
                    modifier = Modifier
                        .weight(1f)
                        .padding(start = AppDimensions.spacingXs),
                    color = hexToColor(view.textColor),
                    fontSize = AppDimensions.fontSm,
                    fontWeight = if (view.highlight) FontWeight.Bold else FontWeight.Medium
                )
            }
            // An empty subtitle is skipped, so the bar collapses to one line.
            if (view.subtitle.isNotEmpty()) {
                Text(
                    text = view.subtitle,
                    modifier = Modifier.padding(top = 2.dp),
                    color = hexToColor(view.subTextColor),
                    fontSize = AppDimensions.fontXs,
                    lineHeight = 16.sp
                )
            }
        }
    }
}

// Coverage notice bar: a colored card with an accent strip, a title and an optional content line.
@Composable
private fun CoverageNoticeBar(view: CoverageNoticeView?) {
    // A null view draws nothing, and no margin is left behind.
    if (view == null) return
    // Only the content line uses the theme color; the title uses the view's color.
    val colors = AppTheme.colors
    // One shape for clip and background keeps the rounded corners consistent.
    val shape = RoundedCornerShape(AppDimensions.radiusMd)
    // As in TimelinessBar, the intrinsic minimum height lets the 3dp accent strip match the text
    // height.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = AppDimensions.spacingLg,
                top = AppDimensions.spacingSm,
                end = AppDimensions.spacingLg
            )
            .clip(shape)
            .background(hexToColor(view.bgColor))
            .height(IntrinsicSize.Min),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Accent strip on the left edge
        Box(
            modifier = Modifier
                .width(3.dp)
                .fillMaxHeight()
                .background(hexToColor(view.accentColor))
        )
        // Equal top and bottom insets of 8dp center the text vertically in the card.
        Column(
            modifier = Modifier.padding(
                start = AppDimensions.spacingMd,
                top = 8.dp,
                end = AppDimensions.spacingMd,
                bottom = 8.dp
            )
        ) {
            // The title fills the width and is colored by the view's textColor.
            Text(
                text = view.title,
                modifier = Modifier.fillMaxWidth(),
                color = hexToColor(view.textColor),
                fontSize = AppDimensions.fontXs,
                fontWeight = FontWeight.Medium
            )
            // An empty content string leaves only the title. Content is drawn in theme
            // textSecondary, not a view color.
            if (view.content.isNotEmpty()) {
                Text(
                    text = view.content,
                    modifier = Modifier.padding(top = 3.dp),
                    color = colors.textSecondary,
                    fontSize = AppDimensions.fontXs,
                    lineHeight = 16.sp
                )
            }
        }
    }
}

// Timeline card of the home result view: a header row and the sunset action
// timeline inside a padded, shadowed card.
@Composable
private fun TimelineCard(evaluateResult: SunsetEvaluateResult?) {
    // The card uses theme colors for its surface and border ring.
    val colors = AppTheme.colors
    // The same shape is used for the shadow and the background.
    val cardShape = RoundedCornerShape(AppDimensions.radiusLg)
    // The shadow comes before the background and there is no clip, so the shadow surrounds the
    // rounded card.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = AppDimensions.spacingLg,
                end = AppDimensions.spacingLg,
                top = AppDimensions.spacingSm
            )
            .shadow(
                elevation = 6.dp,
                shape = cardShape,
                ambientColor = ComponentShadows.soft,
                spotColor = ComponentShadows.soft
            )
            .background(colors.card, cardShape)
            .padding(14.dp)
    ) {
        // The header row holds the icon and the title.
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The icon size again converts a Dp dimension to sp through its raw value.
            Text("⏰", fontSize = AppDimensions.iconSm.value.sp)
            // The header is titled "行动时间轴" ("action timeline").
            Text("行动时间轴", modifier = Modifier.padding(start = AppDimensions.spacingXs), color = colors.textPrimary, fontSize = AppDimensions.fontSm, fontWeight = FontWeight.Bold)
        }
        // Nodes are built from the result and from the same arrive-by time shown in the decision
        // card. The rest of the timeline display is left to ActionTimeline.
        ActionTimeline(
            nodes = buildSunsetTimeline(evaluateResult, resolveSunsetArriveBy(evaluateResult)),
            collapsedCount = 3,
            hollowRingColor = colors.border
        )
    }
}

// Fold card listing the per-scene fitness scores; missing scores show as 0.
@Composable
private fun SceneFitnessFold(result: SunsetEvaluateResult?) {
    // The short name c holds the theme palette that the four bar rows below use.
    val c = AppTheme.colors
    // This fold passes no initiallyExpanded, so it uses FoldSummaryCard's default. The other two
    // folds pass false.
    FoldSummaryCard(
        title = "场景适配评分",
        icon = "🎯",
        summary = sceneFitnessSummary(result),
        summaryColor = c.textOrange
    ) {
        // The four bars stack in a fixed order with the same label width, so the bars line up.
        Column(
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top,
            modifier = Modifier.fillMaxWidth()
        ) {
            // Each missing score shows as a 0 bar. Each scene gets its own pair of gradient end
            // colors.
            SceneBarRow("火烧云", result?.sceneFitness?.fireCloudScore ?: 0.0, c.danger, c.primary)
            // The sun-disc bar uses the same 0 fallback and its own gradient pair.
            SceneBarRow("落日圆盘", result?.sceneFitness?.sunDiscScore ?: 0.0, c.primaryLight, c.primaryDark)
            // The silhouette bar ends on a fixed palette color instead of a theme color.
            SceneBarRow("剪影", result?.sceneFitness?.silhouetteScore ?: 0.0, c.primary, ComponentPalette.sceneSilhouetteEnd)
            // The timelapse bar follows the same pattern as the others.
            SceneBarRow("延时", result?.sceneFitness?.timelapseScore ?: 0.0, c.primaryLight, c.primary)
        }
    }
}

/**
 * The fold shows burn-sky intensity and color prediction: color swatches with a tone text, then
 * optional duration, description and advice lines.
 */
@Composable
private fun BurnskyFold(evaluateResult: SunsetEvaluateResult?) {
    // Theme colors are used for labels, the swatch borders and the summary color.
    val colors = AppTheme.colors
    // The fold starts collapsed. Its summary joins the intensity name and the palette description.
    FoldSummaryCard(
        title = "烧天强度与色彩",
        summary = burnskySummary(evaluateResult),
        summaryColor = colors.textOrange,
        icon = "🔥",
        initiallyExpanded = false
    ) {
        // Each optional row below is added only when its string is non-empty, so a sparse result
        // shows just the swatch row.
        Column(modifier = Modifier.fillMaxWidth()) {
            // The first row is always present: label, swatches and tone text.
            Row(
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier.fillMaxWidth()
            ) {
                // The fixed 40dp label width lines this row up with the duration row below.
                Text(
                    text = "主色",
                    modifier = Modifier.width(40.dp),
                    fontSize = AppDimensions.fontXs,
                    color = colors.textSecondary
                )
                // weight(1f) gives the swatches all the width left between the label and the tone
                // text.
                Row(
                    modifier = Modifier
                        .weight(1f)
                        .padding(start = AppDimensions.spacingXs),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Swatches after the first are spaced 6dp apart
                    colorSwatches(evaluateResult).forEachIndexed { index, color ->
                        Box(
                            modifier = Modifier
                                .padding(start = if (index == 0) 0.dp else 6.dp)
                                .size(30.dp)
                                .clip(RoundedCornerShape(AppDimensions.radiusMd))
                                .background(color)
                                .border(
                                    1.dp,
                                    colors.border,
                                    RoundedCornerShape(AppDimensions.radiusMd)
                                )
                        )
                    }
                }
                // The tone text is the same palette description that follows the summary's dot.
                Text(
                    text = colorToneText(evaluateResult),
                    fontSize = AppDimensions.fontXs,
                    color = colors.textOrange
                )
            }

            // Null intensity and null duration both become empty and hide the row.
            val duration = evaluateResult?.burnskyIntensity?.durationEstimate.orEmpty()
            if (duration.isNotEmpty()) {
                // This row repeats the 40dp label layout of the swatch row.
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = AppDimensions.spacingSm)
                ) {
                    // The 40dp label matches the one in the swatch row above.
                    Text(
                        text = "满色",
                        modifier = Modifier.width(40.dp),
                        fontSize = AppDimensions.fontXs,
                        color = colors.textSecondary
                    )
                    // The duration text comes from the result unchanged and is shown in bold.
                    Text(
                        text = duration,
                        fontSize = AppDimensions.fontXs,
                        fontWeight = FontWeight.Bold,
                        color = colors.textPrimary
                    )
                }
            }

            // A missing description gives an empty string and no text.
            val description = evaluateResult?.burnskyIntensity?.description.orEmpty()
            if (description.isNotEmpty()) {
                // The description is drawn in the tertiary color below the rows.
                Text(
                    text = description,
                    fontSize = AppDimensions.fontXs,
                    color = colors.textTertiary,
                    lineHeight = 16.sp,
                    modifier = Modifier.padding(top = AppDimensions.spacingSm)
                )
            }

            // The advice line appears only when the advice is non-empty.
            val advice = evaluateResult?.burnskyIntensity?.photographyAdvice.orEmpty()
            if (advice.isNotEmpty()) {
                // The advice gets a light-bulb prefix and the secondary color.
                Text(
                    text = "💡 $advice",
                    fontSize = AppDimensions.fontXs,
                    color = colors.textSecondary,
                    lineHeight = 16.sp,
                    modifier = Modifier.padding(top = 4.dp)
                )
            }
        }
    }
}

// Builds the pre-shoot risk fold card and lists each risk item as a row.
@Composable
private fun RiskFold(evaluateResult: SunsetEvaluateResult?) {
    // Theme colors are used for the row backgrounds and the text.
    val colors = AppTheme.colors
    // The dark flag is passed into riskItems for the confidence text.
    val dark = AppTheme.isDark
    // The list is built once; its size drives the summary count and the same list draws the rows.
    val risks = riskItems(evaluateResult, dark)
    // An empty list gives the "无特别风险" ("no special risk") summary without the warn style.
    // Otherwise the summary shows the item count, for example "⚠ 2 项注意" ("2 items to note").
    FoldSummaryCard(
        title = "拍摄前提与风险",
        icon = "⚠️",
        summary = if (risks.isNotEmpty()) "⚠ ${risks.size} 项注意" else "无特别风险",
        summaryWarn = risks.isNotEmpty(),
        initiallyExpanded = false,
    ) {
        // The rows stack at the top, aligned to the start.
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The first row has no top gap. A warn item gets the warning background, and the
            // others get skyLighter.
            risks.forEachIndexed { index, risk ->
                Row(
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .padding(top = if (index == 0) 0.dp else AppDimensions.spacingSm)
                            .background(
                                if (risk.warn) colors.warningBg else colors.skyLighter,
                                RoundedCornerShape(
                                    AppDimensions.radiusMd,
                                ),
                            )
                            .padding(
                                start = AppDimensions.spacingSm,
                                top = 7.dp,
                                end = AppDimensions.spacingSm,
                                bottom = 7.dp,
                            ),
                    verticalAlignment = Alignment.Top,
                ) {
                    // The row's icon comes from the risk item.
                    Text(risk.icon, fontSize = AppDimensions.fontSm)
                    // weight(1f) lets the text wrap within the space after the icon.
                    Text(
                        text = risk.text,
                        modifier = Modifier.weight(1f).padding(start = AppDimensions.spacingXs),
                        color = colors.textSecondary,
                        fontSize = AppDimensions.fontXs,
                        lineHeight = 16.sp,
                    )
                }
            }
        }
    }
}

/**
 * Draws one labeled horizontal bar: a full-width track, a gradient fill sized by the score, and
 * the score text.
 */
@Composable
private fun SceneBarRow(label: String, score: Double, colorStart: Color, colorEnd: Color) {
    // Theme colors are used for the label, the track and the score text.
    val palette = AppTheme.colors
    // A fully rounded shape gives the track and the fill pill ends.
    val barShape = RoundedCornerShape(AppDimensions.radiusFull)
    // Scores are treated as 0–100 and clamped. For example, 72 gives 0.72, 135 gives 1.0 and -5
    // gives 0.
    val fraction = (score / 100.0).toFloat().coerceIn(0f, 1f)

    // Each row adds 6dp above itself, including the first one.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 6.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A fixed 60dp label width keeps every bar starting at the same x.
        Text(
            text = label,
            modifier = Modifier.width(60.dp),
            color = palette.textSecondary,
            fontSize = AppDimensions.fontSm
        )
        // The Box overlays the fill on the track, both aligned to the start.
        Box(
            modifier = Modifier
                .weight(1f)
                .padding(start = AppDimensions.spacingXs, end = AppDimensions.spacingXs),
            contentAlignment = Alignment.CenterStart
        ) {
            // The track always spans the full bar width.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(10.dp)
                    .clip(barShape)
                    .background(palette.gaugeTrack)
            )
            // fillMaxWidth(fraction) sizes the fill. A zero fraction gives no visible fill.
            Box(
                modifier = Modifier
                    .fillMaxWidth(fraction)
                    .height(10.dp)
                    .clip(barShape)
                    .angledGradientBackground(
                        angleDeg = 90f,
                        stops = listOf(colorStart to 0f, colorEnd to 1f),
                        shape = barShape
                    )
            )
        }
        // scoreText drops the ".0", so 80.0 shows "80分" while 72.5 shows "72.5分". The text is
        // right-aligned in 32dp.
        Text(
            text = "${scoreText(score)}分",
            modifier = Modifier.width(32.dp),
            color = palette.textSecondary,
            fontSize = AppDimensions.fontSm,
            textAlign = TextAlign.End
        )
    }
}

/**
 * A null result and a missing or empty best scene give the same "暂无适配场景" ("no fitting scene yet")
 * text.
 */
private fun sceneFitnessSummary(result: SunsetEvaluateResult?): String {
    // Returning early means the helpers below only ever see a non-null result.
    if (result == null) return "暂无适配场景"
    // bestScene is read through a null-safe call, so a missing sceneFitness also counts as no best
    // scene.
    val bestScene = result.sceneFitness?.bestScene
    // isNullOrEmpty covers both null and "".
    if (bestScene.isNullOrEmpty()) return "暂无适配场景"
    // The scene key is shown through getSceneName, and the score is formatted with scoreText like
    // the bars.
    return "最适配 ${getSceneName(bestScene)} ${scoreText(getBestSceneScore(result))}分"
}

/**
 * Builds the burn-sky fold summary from the intensity name and the palette description.
 */
private fun burnskySummary(result: SunsetEvaluateResult?): String {
    // A missing or empty name becomes "无明显烧天" ("no notable burn").
    val intensity = result?.burnskyIntensity?.name.orEmpty().ifEmpty { "无明显烧天" }
    // The palette description receives the possibly null color list directly.
    val hueText = describeColorPalette(result?.colorPrediction?.primaryColors)
    // The dot separator is added only when a hue description exists.
    return if (hueText.isEmpty()) intensity else "$intensity · $hueText"
}

/**
 * Returns the swatch colors for the burn-sky fold.
 */
private fun colorSwatches(result: SunsetEvaluateResult?): List<Color> {
    // null and an empty list both lead to the fallback below.
    val primaryColors = result?.colorPrediction?.primaryColors.orEmpty()
    // Predicted colors, when present, take priority over the fixed fallback swatches.
    if (primaryColors.isNotEmpty()) {
        // At most the first four names are used. Each name goes through colorNameToHex and
        // hexToColor, so a name that yields no "#"-prefixed hex shows as a transparent swatch.
        return primaryColors.take(4).map { name -> hexToColor(colorNameToHex(name)) }
    }
    // The three fixed swatches are shown when no primary colors are predicted.
    return listOf(AppColors.danger, AppColors.primary, ComponentPalette.warmYellow)
}

/**
 * Gives the tone text shown after the swatches.
 */
private fun colorToneText(result: SunsetEvaluateResult?): String {
    // This is the same call burnskySummary uses, so the swatch row and the summary tail always
    // agree.
    return describeColorPalette(result?.colorPrediction?.primaryColors)
}

// ── Risk tags（折叠内）─────────────────────────────────────────────────

private fun riskItems(r: SunsetEvaluateResult?, isDark: Boolean): List<SunsetRiskItem> {
    // Rows are appended in a fixed order: confidence, wind, convection, low cloud. That order is
    // the display order in RiskFold.
    val rows = mutableListOf<SunsetRiskItem>()
    // A null result yields an empty list, so the fold reads as having no special risk.
    if (r == null) return rows

    // 预测可信度
    val confidence = r?.uncertainty?.confidenceLevel ?: ""
    // Missing confidence or risk levels become empty strings.
    val risk       = r?.uncertainty?.riskLevel ?: ""
    // The confidence row appears if either level is present.
    if (confidence.isNotEmpty() || risk.isNotEmpty()) {
        // A missing recommendation becomes an empty string.
        val rec = r?.uncertainty?.recommendation ?: ""
        // The head always wraps the confidence text in 「」.
        val head = buildString {
            // The head opens with the "预测可信度" ("forecast confidence") label.
            append("预测可信度「")
            // The confidence text depends on the dark flag.
            append(getConfidenceLevelText(confidence, isDark))
            // This closes the bracket around the confidence text.
            append("」")
            // The risk suffix is added only when a risk level exists.
            if (risk.isNotEmpty()) append("· 风险${getRiskLevelText(risk)}")
        }
        // The recommendation follows a double dash only when it is non-empty.
        val body = head + (if (rec.isNotEmpty()) " —— $rec" else "")
        // Only the exact strings "HIGH" and "EXTREME" mark this row as a warning.
        rows += SunsetRiskItem(
            icon = "🔍",
            text = body,
            warn = 
risk == "HIGH" || risk == "EXTREME",
        )
    }

    // 关键风力
    r?.wind?.let { wi: Wind ->
        val s = getWindScale(wi)
        // A non-empty direction is added as a third item inside the brackets.
        val dirDesc = wi.windDirectionDesc
        // A null impact text becomes empty and is then left out.
        val impact = wi.windowImpactDesc ?: ""
        // Example: speed 8.34 at scale 5 with direction "西南风" gives "窗口期风力 8.3 m/s（<desc>，5
        // 级，西南风）".
        var windDetail = "（${getWindDesc(wi.windSpeed)}，${s} 级"
        // Either branch closes the bracket opened on the previous line, with or without the
        // direction.
        if (dirDesc.isNotEmpty()) windDetail += "，$dirDesc）" else windDetail += "）"
        // The body is the speed, then the bracketed detail, then the optional impact.
        val body = buildString {
            // Locale.US forces a "." decimal separator whatever the device locale, and "%.1f"
            // keeps one decimal.
            append("窗口期风力 ${"%.1f".format(Locale.US, wi.windSpeed)} m/s")
            append(windDetail)
            // The impact follows a double dash only when non-empty.
            if (impact.isNotEmpty()) append(" —— $impact")
        }
        // The wind row is added whenever wind data exists. Scale 5 and above marks it as a
        // warning.
        rows += SunsetRiskItem(
            icon = "🌬",
            text = body,
            warn = 
s >= 5,
        )
    }

    // 雷暴 / 对流
    r?.convectiveStability?.let { cs ->
        if (cs.level != "stable") {
            // An empty level name falls back to "大气活跃" ("active atmosphere").
            val levelName = cs.levelName.ifEmpty { "大气活跃" }
            // An empty description falls back to a default advice text.
            val description = cs.description.ifEmpty { "云层演变较快，出发前建议复查雷达图" }
            // Any level other than "stable" adds a row. Only "active" and "very_active" make it a
            // warning.
            rows += SunsetRiskItem(
                icon = "⛈",
                text = "$levelName：$description",
                warn = 
cs.level == "active" ||
                    cs.level == "very_active",
            )
        }
    }

    // 低云
    val low = r.cloudAnalysis.low
    // Low cloud above 40 adds a row, and above 60 makes it a warning. For example, 45 adds a plain
    // row, while 72.5 is shown as "低云 73%" and warns, because Math.round rounds halves up.
    if (low > 40) {
        // The rounded cloud percent is the only value placed into this fixed text.
        rows += SunsetRiskItem(
            icon = "☁️",
            text = "低云 ${Math.round(low)}% —— 西向地平线可能被遮挡，圆盘露出时间会推迟",
            warn = 
low > 60,
        )
    }

    // The returned list may be empty. RiskFold handles an empty list through its summary text.
    return rows
}

// ── Shared helpers ────────────────────────────────────────────────────

// Whole numbers print without a decimal part; NaN and infinities print as Double does.
private fun scoreText(value: Double): String {
    // NaN and the infinities return the same text Double.toString gives.
    if (value.isNaN()) return "NaN"
    // Positive infinity prints "Infinity" and negative prints "-Infinity".
    if (value.isInfinite()) return if (value > 0.0) "Infinity" else "-Infinity"
    // Whole values below 1E15 print as integers, so 88.0 gives "88". Fractions and very large
    // values use Double's own format, so 88.5 gives "88.5" and 1E16 gives "1.0E16".
    return if (value == floor(value) && abs(value) < 1E15) value.toLong().toString() else value.toString()
}

/**
 * Turns a "#RRGGBB" or "#AARRGGBB" string into a Compose Color.
 */
private fun hexToColor(hex: String): Color {
    // Surrounding whitespace is removed before parsing.
    val s = hex.trim()
    // Anything without a leading "#", including an empty string, becomes transparent.
    if (!s.startsWith("#")) return Color.Transparent
    // core holds the hex digits after the "#".
    val core = s.substring(1)
    // Only 6 or 8 hex digits are parsed. Any other length becomes transparent.
    return when (core.length) {
        // Six digits get an "FF" alpha in front, so "#FFA500" parses as 0xFFFFA500, fully opaque.
        6 -> Color("FF$core".toLong(16))
        // Eight digits are taken as ARGB, so "#80FFFFFF" is white at about half alpha.
        8 -> Color(core.toLong(16))
        else -> Color.Transparent
    }
}

// ── Previews ──────────────────────────────────────────────────────────

@Preview(showBackground = true, backgroundColor = 0xFFF5F5F7, widthDp = 400)
@Composable
private fun HomeResultViewPreview() {
    // The theme wrapper is needed because the composables read AppTheme.colors and
    // AppTheme.isDark.
    SnapwhenTheme {
        // The preview passes a null result, empty strings and no-op callbacks positionally to show
        // the placeholder state.
        HomeResultView(null, "", "", "", "", Date(), "", "", {}, {}, {}, {}, {})
    }
}
