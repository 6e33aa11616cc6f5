/*
 * Renders a sunrise result page with fixed low-score copy. SunriseLowScoreView reduces a nullable
 * SunriseEvaluateResult to a score, a probability, a coverage notice and a list of constraint
 * factors. It then stacks an optional shift notice, the mode toggle, the location header and three
 * cards in one Column. The private cards hold no state. The only local state, whether every
 * constraint factor is listed, lives in SunriseLowScoreView and reaches SunriseConstraintCard as a
 * flag plus a toggle callback. No user action is handled here; each goes back to the caller
 * through the on* callbacks, and the two helpers at the end serve the factor rows and the
 * probability badge.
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

/**
 * Every parameter has a default, so the view can be composed with no arguments; a null
 * evaluateResult then yields score 0, probability 0.0, no coverage notice and whatever factors and
 * headline the domain helpers return for null.
 */
@Composable
fun SunriseLowScoreView(
    evaluateResult: SunriseEvaluateResult? = null,
    addressCity: String = "",
    addressDistrict: String = "",
    addressPlace: String = "",
    address: String = "",
    selectedDateObj: Date? = Date(),
    shiftNotice: String = "",
    onModeChange: (String) -> Unit = {},
    onOpenLocationDateSheet: () -> Unit = {},
    onShare: () -> Unit = {},
    onReset: () -> Unit = {},
    onCheckFuture: (Date) -> Unit = {},
    onNearbySpots: () -> Unit = {},
    onReviewTips: () -> Unit = {},
) {
    val dark = AppTheme.isDark
    val sunriseAccentDark = HeroTheme.sunrise.accentDark
    // Uses remember, not rememberSaveable, so the expanded flag survives recomposition but resets
    // to collapsed when the composition is recreated, for example on a configuration change.
    var factorsExpanded by remember { mutableStateOf(false) }

    val result = evaluateResult
    // Both a null result and a null score give 0. Zero matters downstream because
    // LocationHeaderBar only offers sharing when score > 0, so an empty result can never be
    // shared.
    val score = result?.score?.toInt() ?: 0
    // A missing result or missing morningProbability falls back to 0.0, which the probability bar
    // then formats and levels like any real value.
    val probability = result?.morningProbability?.overall ?: 0.0
    // A null view leaves coverageNoticeTitle as an empty string further down, and
    // SunriseCoverageNoticeBlock draws nothing for an empty title, so no notice appears.
    val coverageNoticeView = buildSunriseCoverageNoticeView(result = evaluateResult, dark = dark)
    // Computed once per recomposition; the full list is passed down, and the collapsed or expanded
    // slicing happens inside SunriseConstraintCard.
    val factors = getSunriseConstraintFactors(result)

    Column(
        modifier = Modifier.fillMaxWidth().statusBarsPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The notice bar is composed only for a non-empty string, so the default "" leaves no gap
        // above the toggle.
        if (shiftNotice.isNotEmpty()) {
            ShiftNoticeBar(
                text = shiftNotice,
                accentColor = sunriseAccentDark,
                icon = "⏪",
            )
        }

        // The mode is fixed to sunrise here. A tap on the other mode only reaches onModeChange, so
        // the caller must swap this view out for the change to show.
        PredictModeToggle(
            mode = "sunrise",
            variant = "page",
            sunriseEnabled = true,
            onModeChange = onModeChange,
            modifier = Modifier.padding(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 8.dp),
        )

        // A null selectedDateObj is replaced by a fresh Date() on every recomposition, so the
        // badge then shows the current moment rather than a stored date.
        LocationHeaderBar(
            addressCity = addressCity,
            addressDistrict = addressDistrict,
            addressPlace = addressPlace,
            address = address,
            selectedDateObj = selectedDateObj ?: Date(),
            dateBadgeTextColor = sunriseAccentDark,
            dateBadgeBg = ComponentScrim.warmSurface,
            showShare = score > 0,
            onOpenLocationDateSheet = onOpenLocationDateSheet,
            onShare = onShare,
            onReset = onReset,
        )

        // The warning, headline, subline and probability label are fixed strings, so only the
        // ring, the percentage, the level badge and the coverage notice vary with the result.
        SunriseScoreCard(
            score = score,
            warnText = "明早条件一般",
            headline = "不必勉强起早",
            subline = "天公不作美，强行早起大概率扑空",
            probabilityLabel = "朝霞概率",
            probabilityEmoji = "🌅",
            probability = probability,
            coverageNoticeTitle = coverageNoticeView?.title ?: "",
            coverageNoticeContent = coverageNoticeView?.content ?: "",
        )

        // Read inside the Column during composition, so it is recomputed on each recomposition,
        // including those triggered only by toggling factorsExpanded.
        val constraintHeadline = getSunriseConstraintHeadline(result)
        // The lambda flips state owned by the enclosing view; the card recomposes with the new
        // flag and also starts its arrow animation from it.
        SunriseConstraintCard(
            constraintSectionTitle = "明早主要制约",
            constraintHeadline = constraintHeadline,
            factors = factors,
            factorsExpanded = factorsExpanded,
            onToggleExpand = { factorsExpanded = !factorsExpanded },
        )

        // The three descriptions are fixed text, while each callback is forwarded unchanged, apart
        // from onCheckFuture, which the plan card wraps to supply a date.
        SunrisePlanCard(
            planDateDesc = "换个日子，朝霞或许有惊喜",
            planSpotDesc = "换东向开阔水岸，日出更好拍",
            planTipsDesc = "复习云海机位与蓝调构图",
            onCheckFuture = onCheckFuture,
            onNearbySpots = onNearbySpots,
            onReviewTips = onReviewTips,
        )
    }
}

// Card with the score ring, the warning line, the headline, the subline,
// the probability bar and the coverage notice.
@Composable
private fun SunriseScoreCard(
    score: Int,
    warnText: String,
    headline: String,
    subline: String,
    probabilityLabel: String,
    probabilityEmoji: String,
    probability: Double,
    coverageNoticeTitle: String,
    coverageNoticeContent: String
) {
    // Padding is applied before shadow and clip, so the 16dp-style side gap lies outside the card
    // and the shadow is drawn around the rounded shape rather than the full width.
    val colors = AppTheme.colors
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = AppDimensions.spacingLg, top = AppDimensions.spacingSm, end = AppDimensions.spacingLg)
            .shadow(
                elevation = 6.dp,
                shape = RoundedCornerShape(AppDimensions.radiusLg),
                ambientColor = ComponentShadows.soft,
                spotColor = ComponentShadows.soft
            )
            .clip(RoundedCornerShape(AppDimensions.radiusLg))
            .background(colors.card)
            .padding(14.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // The ring column is a fixed 96dp, and the text column takes weight(1f), so all width left
        // after the ring and its start padding goes to the text.
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Box stacks its children in declaration order, so the tinted disc is drawn first and
            // the ring is painted over it at the same 96dp size.
            Box(
                modifier = Modifier.size(96.dp),
                contentAlignment = Alignment.Center
            ) {
                // A circle filled with the danger colour at 14% alpha, giving the ring a faint red
                // backing.
                Box(
                    modifier = Modifier
                        .size(96.dp)
                        .background(colors.danger.copy(alpha = 0.14f), CircleShape)
                )
                ScoreRing(
                    score = score,
                    ringSize = 96.dp,
                    strokeWidth = 8.dp,
                    showLabel = true

                )
            }

            // Holds the warning, headline, subline, probability bar and coverage notice in that
            // order; the last two add their own top padding, so spacing stays correct when the
            // notice is absent.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .padding(start = AppDimensions.spacingLg),
                horizontalAlignment = Alignment.Start
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("⚠️", fontSize = AppDimensions.fontSm)
                    Text(
                        text = warnText,
                        modifier = Modifier.padding(start = AppDimensions.spacingXs),
                        color = colors.danger,
                        fontSize = AppDimensions.fontSm,
                        fontWeight = FontWeight.Bold
                    )
                }
                Text(
                    text = headline,
                    modifier = Modifier.padding(top = 4.dp),
                    color = colors.textPrimary,
                    fontSize = AppDimensions.fontLg,
                    fontWeight = FontWeight.Bold
                )
                // Capped at two lines with an ellipsis, so longer sublines cannot push the
                // probability bar down further.
                Text(
                    text = subline,
                    modifier = Modifier.padding(top = 3.dp),
                    color = colors.textTertiary,
                    fontSize = AppDimensions.fontXs,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
                SunriseProbabilityBar(
                    probabilityLabel = probabilityLabel,
                    probabilityEmoji = probabilityEmoji,
                    probability = probability
                )
                SunriseCoverageNoticeBlock(
                    coverageNoticeTitle = coverageNoticeTitle,
                    coverageNoticeContent = coverageNoticeContent
                )
            }
        }

    }
}

/*
 * Draws the sunrise probability bar: gradient background, emoji, label,
 * percentage and a coloured level badge.
 */
@Composable
private fun SunriseProbabilityBar(
    probabilityLabel: String,
    probabilityEmoji: String,
    probability: Double
) {
    // Each SunriseProbabilityBar row reads its colours from AppTheme, so the label, percentage and
    // badge follow the light or dark palette while the bar gradient comes from fixed
    // ComponentPalette colours.
    val colors = AppTheme.colors

    // Two colour stops at positions 0 and 1, so the gradient runs across the full length from
    // lowScoreBarFrom to lowScoreBarTo.
    val barGradient = listOf(
        ComponentPalette.lowScoreBarFrom to 0f,
        ComponentPalette.lowScoreBarTo to 1f
    )

    // The first padding sits outside the gradient and separates the bar from the subline; the
    // second sits inside it and insets the text from the rounded edges.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = AppDimensions.spacingSm)
            .angledGradientBackground(90f, barGradient, RoundedCornerShape(AppDimensions.radiusMd))
            .padding(horizontal = AppDimensions.spacingMd, vertical = AppDimensions.spacingSm),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = probabilityEmoji,
            fontSize = 15.sp
        )
        // The label takes weight(1f), so it absorbs the free width and pushes the percentage and
        // level badge to the row's end.
        Text(
            text = probabilityLabel,
            modifier = Modifier
                .weight(1f)
                .padding(start = AppDimensions.spacingXs),
            color = colors.textPrimary,
            fontSize = AppDimensions.fontSm,
            fontWeight = FontWeight.Bold
        )
        // The number comes from probabilityPercent and the percent sign is appended here, so the
        // helper must return the bare number.
        Text(
            text = "${probabilityPercent(probability)}%",
            color = colors.danger,
            fontSize = AppDimensions.fontLg,
            fontWeight = FontWeight.Bold
        )
        // Background is applied before the last padding, so the 6dp by 2dp inset lies inside the
        // pill. The pill colour comes from a string that hexToColor must be able to parse.
        Text(
            text = probabilityLevelText(probability),
            modifier = Modifier
                .padding(start = AppDimensions.spacingXs)
                .background(
                    hexToColor(probabilityLevelColor(probability)),
                    RoundedCornerShape(AppDimensions.radiusFull)
                )
                .padding(horizontal = 6.dp, vertical = 2.dp),
            color = Color.White,
            fontSize = 10.sp
        )
    }
}

// Coverage notice block: a rounded column with a left accent bar that shows the title and
// optional content. Nothing is drawn when the title is empty.
@Composable
private fun SunriseCoverageNoticeBlock(
    coverageNoticeTitle: String,
    coverageNoticeContent: String
) {
    // Returns before reading the theme or emitting any layout, so an empty title also suppresses a
    // non-empty content string.
    if (coverageNoticeTitle.isEmpty()) return

    val colors = AppTheme.colors
    // The background is drawn first and drawBehind draws the accent bar on top of it; both sit
    // under the text. The bar is 3dp wide and uses the full element height, which includes the
    // inner padding applied afterwards.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = AppDimensions.spacingSm)
            .background(
                color = colors.backgroundSecondary,
                shape = RoundedCornerShape(AppDimensions.radiusSm)
            )
            // Left accent bar, 3dp wide, full height
            .drawBehind {
                drawRect(
                    color = colors.border,
                    size = Size(3.dp.toPx(), size.height)
                )
            }
            .padding(horizontal = AppDimensions.spacingMd, vertical = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = coverageNoticeTitle,
            color = colors.textSecondary,
            fontSize = AppDimensions.fontXs,
            fontWeight = FontWeight.Medium,
            modifier = Modifier.fillMaxWidth()
        )
        // Content is optional; when it is empty, only the title line shows and no extra 3dp gap is
        // added.
        if (coverageNoticeContent.isNotEmpty()) {
            Text(
                text = coverageNoticeContent,
                color = colors.textSecondary,
                fontSize = AppDimensions.fontXs,
                lineHeight = 16.sp,
                modifier = Modifier.padding(top = 3.dp)
            )
        }
    }
}

/**
 * Shows the section title, a fixed danger box holding constraintHeadline, then the factor rows.
 * The card is stateless: the caller owns factorsExpanded and changes it through onToggleExpand.
 */
@Composable
private fun SunriseConstraintCard(
    constraintSectionTitle: String,
    constraintHeadline: String,
    factors: List<ConstraintFactor>,
    factorsExpanded: Boolean,
    onToggleExpand: () -> Unit,
) {
    val colors = AppTheme.colors
    // Collapsed shows at most the first two factors; take(2) on a shorter list returns all of it,
    // so one or zero factors display unchanged.
    val visibleFactors = if (factorsExpanded) factors else factors.take(2)
    // Counts the factors hidden when collapsed, never below zero: 5 factors give 3 and show the
    // toggle, 2 give 0 and hide it, and an empty list gives 0.
    val extraFactorCount = (factors.size - 2).coerceAtLeast(0)

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = AppDimensions.spacingLg, top = AppDimensions.spacingSm, end = AppDimensions.spacingLg)
            .shadow(
                elevation = 6.dp,
                shape = RoundedCornerShape(AppDimensions.radiusLg),
                ambientColor = ComponentShadows.soft,
                spotColor = ComponentShadows.soft,
            )
            .clip(RoundedCornerShape(AppDimensions.radiusLg))
            .background(colors.card)
            .padding(14.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(text = "📌", fontSize = AppDimensions.fontSm)
            Text(
                text = constraintSectionTitle,
                modifier = Modifier.padding(start = AppDimensions.spacingXs),
                color = colors.textPrimary,
                fontSize = AppDimensions.fontSm,
                fontWeight = FontWeight.Bold,
            )
        }

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = AppDimensions.spacingSm)
                .background(colors.backgroundSecondary, RoundedCornerShape(AppDimensions.radiusMd))
                .padding(start = AppDimensions.spacingMd, top = AppDimensions.spacingMd, end = AppDimensions.spacingMd, bottom = AppDimensions.spacingXs),
        ) {
            // The danger box always renders, even when the factor list is empty, with a fixed
            // label above constraintHeadline.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(colors.dangerBg, RoundedCornerShape(AppDimensions.radiusMd))
                    .padding(start = AppDimensions.spacingSm, top = 8.dp, end = AppDimensions.spacingSm, bottom = 8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                Text(text = "⛔", fontSize = AppDimensions.fontSm)
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .padding(start = AppDimensions.spacingSm),
                ) {
                    Text(
                        text = "评分封顶原因",
                        color = colors.danger,
                        fontSize = AppDimensions.fontXs,
                        fontWeight = FontWeight.Bold,
                    )
                    Text(
                        text = constraintHeadline,
                        modifier = Modifier.padding(top = 2.dp),
                        color = colors.danger,
                        fontSize = AppDimensions.fontXs,
                        lineHeight = 16.sp,
                    )
                }
            }

            // The index is taken within visibleFactors, so only the first visible row lacks the
            // dashed separator, whether the list is collapsed or expanded.
            visibleFactors.forEachIndexed { index, factor ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .dashedTopBorder(colors.border, show = index != 0)
                        .padding(top = 7.dp, bottom = 7.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // The fixed 18dp width keeps factor texts aligned even when icons differ in
                    // width.
                    Text(
                        text = factor.icon,
                        modifier = Modifier.width(18.dp),
                        fontSize = AppDimensions.fontSm,
                        textAlign = TextAlign.Center,
                    )
                    Text(
                        text = factor.text,
                        modifier = Modifier
                            .weight(1f)
                            .padding(start = AppDimensions.spacingSm),
                        color = colors.textSecondary,
                        fontSize = AppDimensions.fontSm,
                        lineHeight = 19.sp,
                    )
                    // The metric column is only added when non-empty, so the factor text then
                    // extends to the row's end.
                    if (factor.metric.isNotEmpty()) {
                        Text(
                            text = factor.metric,
                            modifier = Modifier.padding(start = AppDimensions.spacingSm),
                            color = colors.textPrimary,
                            fontSize = AppDimensions.fontXs,
                            fontWeight = FontWeight.Bold,
                        )
                    }
                }
            }

            // The toggle row exists only when more than two factors exist, so short lists can
            // never be collapsed or expanded.
            if (extraFactorCount > 0) {
                // Animates the arrow between 0 and 180 degrees over 200ms whenever factorsExpanded
                // changes. Because it sits inside the if, its state is discarded whenever the
                // toggle row disappears.
                val arrowAngle by animateFloatAsState(
                    targetValue = if (factorsExpanded) 180f else 0f,
                    animationSpec = tween(durationMillis = 200),
                    label = "sunriseFactorsExpandArrow",
                )
                // The whole 32dp-high row is the tap target; the dashed line separates it from the
                // last visible factor.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(32.dp)
                        .dashedTopBorder(colors.border, show = true)
                        .clickable(onClick = onToggleExpand),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The expand label shows the total factors.size, not the hidden count: with 5
                    // factors it reads 5, although only 3 are hidden.
                    Text(
                        text = if (factorsExpanded) "收起" else "展开全部（${factors.size} 条）",
                        color = colors.textOrange,
                        fontSize = AppDimensions.fontXs,
                        fontWeight = FontWeight.Bold,
                    )
                    Text(
                        text = "▼",
                        modifier = Modifier
                            .padding(start = AppDimensions.spacingXs)
                            .rotate(arrowAngle),
                        color = colors.textOrange,
                        fontSize = 9.sp,
                    )
                }
            }
        }
    }
}

/** 低分卡底部应对方案三件套卡片——
 *  换日子→查未来、换机位→看周边、攒经验→学技巧。 */
@Composable
private fun SunrisePlanCard(
    planDateDesc: String,
    planSpotDesc: String,
    planTipsDesc: String,
    onCheckFuture: (Date) -> Unit,
    onNearbySpots: () -> Unit,
    onReviewTips: () -> Unit,
) {
    // The shadow is given clip = false and clipping is done by the separate clip after it, so the
    // shadow stays outside the rounded corners while the content is cut to them.
    val colors = AppTheme.colors
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = AppDimensions.spacingLg, top = AppDimensions.spacingSm, end = AppDimensions.spacingLg, bottom = 0.dp)
            .shadow(
                elevation = 6.dp,
                shape = RoundedCornerShape(AppDimensions.radiusLg),
                clip = false,
                ambientColor = ComponentShadows.soft,
                spotColor = ComponentShadows.soft
            )
            .clip(RoundedCornerShape(AppDimensions.radiusLg))
            .background(colors.card)
            .padding(14.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = "🧭",
                fontSize = AppDimensions.fontSm
            )
            Text(
                text = "不如换个计划",
                modifier = Modifier.padding(start = AppDimensions.spacingXs),
                color = colors.textPrimary,
                fontSize = AppDimensions.fontSm,
                fontWeight = FontWeight.Bold
            )
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = AppDimensions.spacingSm),
            verticalAlignment = Alignment.Top
        ) {
            // remember keyed on onCheckFuture keeps the same lambda until the callback changes.
            // The date is computed inside the lambda, so it is tomorrow relative to the moment of
            // the tap, not the moment of composition.
            SunrisePlanCell(
                index = 0, icon = "📅", title = "换日子",
                desc = planDateDesc, arrow = "查未来 ›",
                action = remember(onCheckFuture) {
                    // 以明天的日期查询
                    { val calendar = Calendar.getInstance()
                        // Calendar.add rolls into the next month or year as needed, for example
                        // from the last day of a month to the first day of the next, and keeps the
                        // current time of day in the default time zone.
                        calendar.add(Calendar.DATE, 1)
                        onCheckFuture(calendar.time) }
                }
            )
            // Passed through unchanged; the cell only calls it on tap.
            SunrisePlanCell(
                index = 1, icon = "📍", title = "换机位",
                desc = planSpotDesc, arrow = "拍摄地 ›",
                action = onNearbySpots
            )
            // The index 2 only affects the leading gap, which is 9dp for every cell except index
            // 0.
            SunrisePlanCell(
                index = 2, icon = "📖", title = "攒经验",
                desc = planTipsDesc, arrow = "学技巧 ›",
                action = onReviewTips
            )
        }
    }
}

// Draws one sunrise plan cell: an icon and title row, a description and an
// arrow label, all inside a clickable, clipped and tinted box.
@Composable
private fun RowScope.SunrisePlanCell(
    index: Int,
    icon: String,
    title: String,
    desc: String,
    arrow: String,
    action: () -> Unit
) {
    // The RowScope receiver is what allows weight(1f), so the three cells share the row width
    // equally. The start gap is applied before clip and background, so it stays outside the tinted
    // area.
    val colors = AppTheme.colors
    Column(
        modifier = Modifier
            .weight(1f)
            .height(112.dp)
            .padding(start = if (index == 0) 0.dp else 9.dp)
            .clip(RoundedCornerShape(AppDimensions.radiusLg))
            .background(colors.primaryLighter)
            .padding(start = 10.dp, top = AppDimensions.spacingMd, end = 10.dp, bottom = AppDimensions.spacingMd)
            .clickable(onClick = action),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(text = icon, fontSize = AppDimensions.fontXs)
            Text(
                text = title,
                modifier = Modifier.padding(start = 4.dp),
                color = colors.textOrange,
                fontSize = AppDimensions.fontXs,
                fontWeight = FontWeight.Bold
            )
        }
        // weight(1f) inside the fixed 112dp Column makes the description fill the leftover height,
        // which pins the arrow label to the bottom of every cell regardless of text length.
        Text(
            text = desc,
            modifier = Modifier
                .weight(1f)
                .padding(top = 4.dp),
            color = colors.textTertiary,
            fontSize = 10.sp,
            lineHeight = 16.sp,
            maxLines = 3,
            overflow = TextOverflow.Ellipsis
        )
        // Shows the arrow string given by the caller, such as "查未来 ›", in the same orange as the
        // title.
        Text(
            text = arrow,
            modifier = Modifier.padding(top = AppDimensions.spacingSm),
            color = colors.textOrange,
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold
        )
    }
}

/**
 * The line is centred half a stroke below the top, so the full 1dp stroke stays inside the bounds.
 * Dashes and gaps are 4dp each with phase 0; at density 3 that is a 3px stroke at y = 1.5px with
 * 12px dashes and 12px gaps. With show false, nothing is drawn.
 */
private fun Modifier.dashedTopBorder(color: Color, show: Boolean): Modifier =
    this.drawBehind {
        if (!show) return@drawBehind
        val strokeWidth = 1.dp.toPx()
        val y = strokeWidth / 2
        val dashWidth = 4.dp.toPx()
        val gapWidth = 4.dp.toPx()
        val pathEffect = androidx.compose.ui.graphics.PathEffect.dashPathEffect(floatArrayOf(dashWidth, gapWidth), 0f)
        drawLine(
            color = color,
            start = androidx.compose.ui.geometry.Offset(0f, y),
            end = androidx.compose.ui.geometry.Offset(size.width, y),
            strokeWidth = strokeWidth,
            pathEffect = pathEffect,
        )
    }

// ── Color helper ─────────────────────────────────────────────────────────

private fun hexToColor(hex: String): Color =
    Color(android.graphics.Color.parseColor(hex))
