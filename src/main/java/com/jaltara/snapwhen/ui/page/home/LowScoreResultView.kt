/*
 * Renders the result screen for a low shooting score as a stateless column of four private
 * sections: a top band, a score card, a constraint card and a plan card. LowScoreResultView takes
 * every text, color and callback as parameters and forwards each to the section that uses it. The
 * screen keeps one piece of state, the expanded flag of the constraint list, and passes it down to
 * ConstraintCard together with a toggle lambda. User actions leave through the callbacks, and the
 * date plan works out tomorrow's date before calling out. Two helpers at the end, dashedTopBorder
 * and hexToColor, draw the list separators and turn level color strings into Compose colors.
 */
package com.jaltara.snapwhen.ui.page.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.jaltara.snapwhen.domain.util.ConstraintFactor
import com.jaltara.snapwhen.ui.theme.AppColors
import com.jaltara.snapwhen.ui.theme.AppTheme
import java.util.Date
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp
import com.jaltara.snapwhen.ui.component.PredictModeToggle
import com.jaltara.snapwhen.ui.component.ShiftNoticeBar
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import com.jaltara.snapwhen.ui.component.ComponentShadows
import com.jaltara.snapwhen.ui.component.ScoreRing
import com.jaltara.snapwhen.ui.theme.AppDimensions
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.domain.util.probabilityLevelColor
import com.jaltara.snapwhen.domain.util.probabilityLevelText
import com.jaltara.snapwhen.domain.util.probabilityPercent
import com.jaltara.snapwhen.ui.component.ComponentPalette
import com.jaltara.snapwhen.ui.component.angledGradientBackground
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Size
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.text.style.TextAlign
import java.util.Calendar
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.tooling.preview.Preview
import com.jaltara.snapwhen.ui.theme.SnapwhenTheme

// Low-score result screen: header band, score card, constraint card and plan card.
@Composable
fun LowScoreResultView(
    addressCity: String = "",
    addressDistrict: String = "",
    addressPlace: String = "",
    address: String = "",
    selectedDateObj: Date = Date(),
    shiftNotice: String = "",
    mode: String = "sunset",
    accentColor: Color = AppColors.primaryDark,
    dateBadgeTextColor: Color = AppTheme.colors.textOrange,
    dateBadgeBg: Color = AppTheme.colors.primaryLighter,
    
    score: Int = 0,
    warnText: String = "今日不建议拍摄",
    headline: String = "",
    subline: String = "",
    
    probabilityLabel: String = "晚霞概率",
    probabilityEmoji: String = "🌇",
    probability: Int = 0,
    
    coverageNoticeTitle: String = "",
    coverageNoticeContent: String = "",
    
    constraintSectionTitle: String = "今日主要制约",
    constraintHeadline: String = "",
    factors: List<ConstraintFactor> = emptyList(),
    
    planDateDesc: String = "换个日子，或许有惊喜",
    planSpotDesc: String = "换个开阔机位，构图更好",
    planTipsDesc: String = "为下次出片做准备",
    
    onModeChange: (String) -> Unit = {},
    onOpenLocationDateSheet: () -> Unit = {},
    onShare: () -> Unit = {},
    onReset: () -> Unit = {},
    onCheckFuture: (Date) -> Unit = {},
    onNearbySpots: () -> Unit = {},
    onReviewTips: () -> Unit = {}
) {
    // Starts collapsed and is held with remember, not a saveable holder, so it returns to
    // collapsed when the view leaves composition or the activity is recreated. It is not keyed on
    // factors, so a new factor list keeps whatever expanded state is current.
    var factorsExpanded by remember { mutableStateOf(false) }

    // The sections stack top to bottom in a fixed order, and no scroll modifier is applied here,
    // so any scrolling must come from the caller's container. statusBarsPadding keeps the top band
    // below the system status bar.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .statusBarsPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Location, date, mode and badge colors pass straight through; score is passed only so the
        // header can decide whether to offer sharing.
        TopBand(
            addressCity = addressCity,
            addressDistrict = addressDistrict,
            addressPlace = addressPlace,
            address = address,
            selectedDateObj = selectedDateObj,
            shiftNotice = shiftNotice,
            mode = mode,
            accentColor = accentColor,
            dateBadgeTextColor = dateBadgeTextColor,
            dateBadgeBg = dateBadgeBg,
            score = score,
            onModeChange = onModeChange,
            onOpenLocationDateSheet = onOpenLocationDateSheet,
            onShare = onShare,
            onReset = onReset
        )

        // Coverage title and content are forwarded as given; the block below the probability bar
        // disappears downstream when the title is empty.
        ScoreCard(
            score = score,
            warnText = warnText,
            headline = headline,
            subline = subline,
            probabilityLabel = probabilityLabel,
            probabilityEmoji = probabilityEmoji,
            probability = probability,
            coverageNoticeTitle = coverageNoticeTitle,
            coverageNoticeContent = coverageNoticeContent
        )

        // The toggle lambda flips the parent's flag, which recomposes this card with either the
        // full factor list or only its first two entries.
        ConstraintCard(
            constraintSectionTitle = constraintSectionTitle,
            constraintHeadline = constraintHeadline,
            factors = factors,
            factorsExpanded = factorsExpanded,
            onToggleExpand = { factorsExpanded = !factorsExpanded }
        )

        // All three plan actions leave the screen through callbacks, and only the date action adds
        // its own step by computing tomorrow first.
        PlanCard(
            planDateDesc = planDateDesc,
            planSpotDesc = planSpotDesc,
            planTipsDesc = planTipsDesc,
            onCheckFuture = onCheckFuture,
            onNearbySpots = onNearbySpots,
            onReviewTips = onReviewTips
        )
    }
}

private fun isFactorsExpanded(factorsExpanded: MutableState<Boolean>): Boolean = factorsExpanded.value
private fun setFactorsExpanded(factorsExpanded: MutableState<Boolean>, value: Boolean) { factorsExpanded.value = value }

// Top band of the low score result view: the shift notice (if any), the prediction mode toggle
// and the location header.
@Composable
private fun TopBand(
    addressCity: String, addressDistrict: String, addressPlace: String, address: String,
    selectedDateObj: Date, shiftNotice: String, mode: String,
    accentColor: Color, dateBadgeTextColor: Color, dateBadgeBg: Color,
    score: Int,
    onModeChange: (String) -> Unit,
    onOpenLocationDateSheet: () -> Unit,
    onShare: () -> Unit,
    onReset: () -> Unit,
) {
    // An empty notice produces no bar at all, so the mode toggle becomes the first row of the band
    // instead of sitting under a blank gap.
    if (shiftNotice.isNotEmpty()) {
        ShiftNoticeBar(shiftNotice, accentColor = accentColor, icon = "⏪")
    }

    // The toggle gets 16dp side and 8dp vertical padding, receives the current mode string, and
    // reports a new choice through onModeChange.
    PredictModeToggle(mode, Modifier.padding(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 8.dp), "page", true, onModeChange)

    // showShare is true only for a score above zero, so a zero or negative score shows the
    // header without its share button.

    LocationHeaderBar(
        addressCity = addressCity, addressDistrict = addressDistrict, addressPlace = addressPlace,
        address = address, selectedDateObj = selectedDateObj,
        dateBadgeTextColor = dateBadgeTextColor, dateBadgeBg = dateBadgeBg,
        showShare = score > 0,
        onOpenLocationDateSheet = onOpenLocationDateSheet,
        onShare = onShare, onReset = onReset,
    )
}

// The low-score card: draws the score ring, the warning line, the headline and subline,
// and the probability and coverage blocks.
@Composable
private fun ScoreCard(
    score: Int,
    warnText: String,
    headline: String,
    subline: String,
    probabilityLabel: String,
    probabilityEmoji: String,
    probability: Int,
    coverageNoticeTitle: String,
    coverageNoticeContent: String,
) {
    // Theme colors are read once per composition and reused for the card, the tinted disc and
    // every text color below.
    val colors = AppTheme.colors
    // Modifier order sets the layout: the first padding makes the outer margin, shadow and
    // background share one rounded shape so the shadow follows the card corners, and the final
    // 14dp padding insets the content inside the card.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = AppDimensions.spacingLg,
                top = AppDimensions.spacingSm,
                end = AppDimensions.spacingLg,
            )
            .shadow(
                elevation = 6.dp,
                shape = RoundedCornerShape(AppDimensions.radiusLg),
                ambientColor = ComponentShadows.soft,
                spotColor = ComponentShadows.soft,
            )
            .background(colors.card, RoundedCornerShape(AppDimensions.radiusLg))
            .padding(14.dp),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Both children are 96dp and centered, so the tinted disc lies exactly behind the
            // score ring.
            Box(
                modifier = Modifier.size(96.dp),
                contentAlignment = Alignment.Center,
            ) {
                // The danger color at 14% alpha gives a faint disc under the ring, tying the
                // card's tone to the warning color used in the text.
                Box(
                    modifier = Modifier
                        .size(96.dp)
                        .background(colors.danger.copy(alpha = 0.14f), CircleShape),
                )
                ScoreRing(
                    score = score,
                    ringSize = 96.dp,
                    strokeWidth = 8.dp,
                    animated = true,

                )
            }
            // weight(1f) gives the text column all the width left after the fixed 96dp ring, so
            // long headlines wrap instead of squeezing the ring.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .padding(start = AppDimensions.spacingLg),
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(text = "⚠️", fontSize = AppDimensions.fontSm)
                    Text(
                        text = warnText,
                        modifier = Modifier.padding(start = AppDimensions.spacingXs),
                        color = colors.danger,
                        fontSize = AppDimensions.fontSm,
                        fontWeight = FontWeight.Bold,
                    )
                }
                Text(
                    text = headline,
                    modifier = Modifier.padding(top = 4.dp),
                    color = colors.textPrimary,
                    fontSize = AppDimensions.fontLg,
                    fontWeight = FontWeight.Bold,
                )
                // The subline is capped at two lines with an ellipsis, so a long explanation
                // cannot stretch the card's height.
                Text(
                    text = subline,
                    modifier = Modifier.padding(top = 3.dp),
                    color = colors.textTertiary,
                    fontSize = AppDimensions.fontXs,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
                ProbabilityBar(
                    probabilityLabel = probabilityLabel,
                    probabilityEmoji = probabilityEmoji,
                    probability = probability,
                )
                // When the coverage title is empty this call emits nothing, and the probability
                // bar is the last item in the column.
                CoverageNoticeBlock(
                    coverageNoticeTitle = coverageNoticeTitle,
                    coverageNoticeContent = coverageNoticeContent,
                )
            }
        }
    }
}

// Probability bar: a gradient background row with the emoji, the label,
// the percentage, and the level badge.
@Composable
private fun ProbabilityBar(probabilityLabel: String, probabilityEmoji: String, probability: Int) {
    val colors = AppTheme.colors
    // probability is a whole percent, turned into a 0..1 fraction for the shared level helpers.
    // Dividing by the Double 100.0 keeps the fraction, so 37 becomes 0.37, whereas integer
    // division would give 0.
    val p = probability / 100.0
    // The outer padding adds space above the bar, the gradient is painted inside the rounded
    // shape, and the inner padding insets the row's contents from that shape.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = AppDimensions.spacingSm)
            .angledGradientBackground(
                angleDeg = 90f,
                stops = listOf(ComponentPalette.lowScoreBarFrom to 0f, ComponentPalette.lowScoreBarTo to 1f),
                shape  = RoundedCornerShape(AppDimensions.radiusMd),
            )
            .padding(horizontal = AppDimensions.spacingMd, vertical = AppDimensions.spacingSm),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment     = Alignment.CenterVertically,
    ) {
        Text(probabilityEmoji, fontSize = 15.sp)
        // The weighted label takes all remaining width, which pushes the percentage and the level
        // badge to the right edge of the bar.
        Text(
            probabilityLabel,
            color      = colors.textPrimary,
            fontSize   = AppDimensions.fontSm,
            fontWeight = FontWeight.Bold,
            modifier   = Modifier.weight(1f).padding(start = AppDimensions.spacingXs),
        )
        // The percentage is always drawn in the danger color, whatever its value.
        Text(
            "${probabilityPercent(p)}%",
            color      = colors.danger,
            fontSize   = AppDimensions.fontLg,
            fontWeight = FontWeight.Bold,
        )
        // Badge text and badge color both come from the same fraction p, so the wording and the
        // color always describe the same level. The color string goes through hexToColor.
        Text(
            text     = probabilityLevelText(p),
            color    = Color.White,
            fontSize = 10.sp,
            modifier = Modifier
                .padding(start = AppDimensions.spacingXs)
                .background(hexToColor(probabilityLevelColor(p)), RoundedCornerShape(AppDimensions.radiusFull))
                .padding(horizontal = 6.dp, vertical = 2.dp),
        )
    }
}

// The coverage notice block: a small card with a title and an optional body text,
// drawn with a left border. Nothing is shown when the title is empty.

@Composable
private fun CoverageNoticeBlock(
    coverageNoticeTitle: String,
    coverageNoticeContent: String,
) {
    if (coverageNoticeTitle.isEmpty()) return
    val colors = AppTheme.colors
    val noticeShape = RoundedCornerShape(AppDimensions.radiusSm)
    // Clipping comes first, so the background and the left stripe both follow the rounded corners.
    // drawBehind sits after background in the chain, so the 3dp full-height stripe is painted over
    // the background but beneath the texts.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = AppDimensions.spacingSm)
            .clip(noticeShape)
            .background(colors.backgroundSecondary)
            .drawBehind { drawRect(colors.border, size = Size(3.dp.toPx(), size.height)) }
            .padding(start = AppDimensions.spacingMd, top = 8.dp, end = AppDimensions.spacingMd, bottom = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = coverageNoticeTitle,
            modifier = Modifier.fillMaxWidth(),
            color = colors.textSecondary,
            fontSize = AppDimensions.fontXs,
            fontWeight = FontWeight.Medium,
        )
        if (coverageNoticeContent.isNotEmpty()) {
            Text(
                text = coverageNoticeContent,
                modifier = Modifier.padding(top = 3.dp),
                color = colors.textSecondary,
                fontSize = AppDimensions.fontXs,
                lineHeight = 16.sp,
            )
        }
    }
}

/**
 * Shows a constraint panel with a fixed cap-reason header above a list of factors. When collapsed,
 * only the first visibleCount factors render, and a toggle row appears only when more factors
 * exist. The expanded flag and its toggle belong to the caller, so this card keeps no state of its
 * own apart from the arrow animation.
 */
@Composable
private fun ConstraintCard(
    constraintSectionTitle: String,
    constraintHeadline: String,
    factors: List<ConstraintFactor>,
    factorsExpanded: Boolean,
    onToggleExpand: () -> Unit,
) {
    val colors = AppTheme.colors
    val cornerShape = RoundedCornerShape(AppDimensions.radiusLg)
    val headerShape = RoundedCornerShape(AppDimensions.radiusMd)

    val visibleCount = 2
    // take never fails on short lists: with one factor, collapsed or expanded, the single factor
    // is shown.
    val visibleFactors = if (factorsExpanded) factors else factors.take(visibleCount)
    // For example, five factors give 5 - 2 = 3, so the toggle appears; one factor gives -1, which
    // is coerced to 0, so no toggle shows. With exactly two factors extraCount is 0, and the list
    // is always complete without a toggle.
    val extraCount = (factors.size - visibleCount).coerceAtLeast(0)

    Column(
        modifier = Modifier.fillMaxWidth()
            .padding(
                start  = AppDimensions.spacingLg,
                top    = AppDimensions.spacingSm,
                end    = AppDimensions.spacingLg,
            )
            // 外阴影
            .shadow(
                elevation       = 6.dp,
                shape           = cornerShape,
                ambientColor    = ComponentShadows.soft,
                spotColor       = ComponentShadows.soft,
            )
            // 背景
            .background(colors.card, cornerShape)
            .padding(14.dp),
        verticalArrangement   = Arrangement.Top,
        horizontalAlignment   = Alignment.Start,
    ) {
        // ── 标题
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("📌", fontSize = AppDimensions.fontSm)
            Text(
                text       = constraintSectionTitle,
                modifier   = Modifier.padding(start = AppDimensions.spacingXs),
                color      = colors.textPrimary,
                fontSize   = AppDimensions.fontSm,
                fontWeight = FontWeight.Bold,
            )
        }

        // ── 子面板
        Column(
            modifier              = Modifier.fillMaxWidth()
                .padding(top = AppDimensions.spacingSm)
                .clip(RoundedCornerShape(AppDimensions.radiusMd))
                .background(colors.backgroundSecondary)
                .padding(
                    start  = AppDimensions.spacingMd,
                    top    = AppDimensions.spacingMd,
                    end    = AppDimensions.spacingMd,
                    bottom = AppDimensions.spacingXs,
                ),
            horizontalAlignment = Alignment.Start,
        ) {

            // ── 封顶原因 header
            Row(
                modifier = Modifier.fillMaxWidth()
                    .clip(headerShape)
                    .background(colors.dangerBg)
                    .padding(
                        start = AppDimensions.spacingSm,
                        top = 8.dp,
                        end = AppDimensions.spacingSm,
                        bottom = 8.dp
                    ),
                verticalAlignment = Alignment.Top,
            ) {
                // The header uses the danger text color on dangerBg, with a fixed title line above
                // the caller's constraintHeadline.
                Text("⛔", fontSize = AppDimensions.fontSm)
                Column(
                    modifier = Modifier.weight(1f).padding(start = AppDimensions.spacingSm)
                ) {
                    Text(
                        text       = "评分封顶原因",
                        color      = colors.danger,
                        fontSize   = AppDimensions.fontXs,
                        fontWeight = FontWeight.Bold,
                    )
                    Text(
                        text     = constraintHeadline,
                        color    = colors.danger,
                        fontSize = AppDimensions.fontXs,
                        modifier = Modifier.padding(top = 2.dp),
                        lineHeight = 16.sp,
                    )
                }
            }

            // ── 约束因子列表（折叠时只渲染前 visibleCount 条）
            visibleFactors.forEachIndexed { index, factor ->
                val factorBorderColor = colors.border
                // The first factor gets no separator because the header panel sits directly above
                // it; each later row gets a dashed line on its top edge.
                val factorUseDash     = index != 0
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .dashedTopBorder(factorBorderColor, factorUseDash)
                        .padding(vertical = 7.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // A fixed 18dp icon column keeps the factor texts aligned even when emoji
                    // widths differ.
                    Text(
                        text      = factor.icon,
                        modifier  = Modifier.width(18.dp),
                        fontSize  = AppDimensions.fontSm,
                        textAlign = TextAlign.Center,
                    )
                    // The weighted text takes the width left between the icon and the metric and
                    // wraps there, so the metric stays at the row's end.
                    Text(
                        text     = factor.text,
                        color    = colors.textSecondary,
                        fontSize = AppDimensions.fontSm,
                        modifier = Modifier.weight(1f)
                            .padding(start = AppDimensions.spacingSm),
                        lineHeight = 19.sp,
                    )
                    // The metric Text, with its start padding, is added only when non-empty, so
                    // rows without a metric leave no stray gap at the end.
                    if (factor.metric.isNotEmpty()) {
                        Text(
                            text       = factor.metric,
                            color      = colors.textPrimary,
                            fontSize   = AppDimensions.fontXs,
                            modifier   = Modifier.padding(start = AppDimensions.spacingSm),
                            fontWeight = FontWeight.Bold,
                        )
                    }
                }
            }

            // ── 展开/收起按钮（多于 visibleCount 时才显示）
            if (extraCount > 0) {
                // 旋转角度（0→180° 平滑过渡，展开 = 180° 朝上，收起 = 0° 朝下）
                val arrowAngle by animateFloatAsState(
                    targetValue = if (factorsExpanded) 180f else 0f,
                    animationSpec = tween(200),
                    label = "factorsExpandArrow",
                )

                // The whole 32dp row is clickable, not just the label, and it always gets a dashed
                // top separator to set it off from the last factor.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(32.dp)
                        .dashedTopBorder(colors.border, true)
                        .clickable(onClick = onToggleExpand),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment     = Alignment.CenterVertically,
                ) {
                    // The collapsed label shows the total count, not the hidden count; five
                    // factors read as 展开全部（5 条） even though two of them are already visible.
                    Text(
                        text       = if (factorsExpanded) "收起" else "展开全部（${factors.size} 条）",
                        color      = colors.textOrange,
                        fontSize   = AppDimensions.fontXs,
                        fontWeight = FontWeight.Bold,
                    )
                    // The arrow's rotation is animated over 200ms between 0° and 180°. The
                    // animation state exists only while the toggle row is composed, so it restarts
                    // if extraCount drops to 0 and rises again.
                    Text(
                        text     = "▼",
                        color    = colors.textOrange,
                        fontSize = 9.sp,
                        modifier = Modifier
                            .padding(start = AppDimensions.spacingXs)
                            .rotate(arrowAngle),
                    )
                }
            }
        }
    }
}

// Card on the low-score result screen offering three alternative plans:
// another date, another spot, or learning tips.
@Composable
private fun PlanCard(
    planDateDesc: String,
    planSpotDesc: String,
    planTipsDesc: String,
    onCheckFuture: (Date) -> Unit,
    onNearbySpots: () -> Unit,
    onReviewTips: () -> Unit,
) {
    val colors = AppTheme.colors
    // Uses the same card styling as the score card: margin, rounded shadow and background, then
    // 14dp inner padding. Bottom padding is set to 0 so the card ends flush with the column.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = AppDimensions.spacingLg, end = AppDimensions.spacingLg, top = AppDimensions.spacingSm, bottom = 0.dp)
            .shadow(
                elevation = 6.dp,
                shape = RoundedCornerShape(AppDimensions.radiusLg),
                ambientColor = ComponentShadows.soft,
                spotColor = ComponentShadows.soft,
            )
            .background(colors.card, RoundedCornerShape(AppDimensions.radiusLg))
            .padding(14.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(text = "🧭", fontSize = AppDimensions.fontSm)
            Text(
                text = "不如换个计划",
                modifier = Modifier.padding(start = AppDimensions.spacingXs),
                color = colors.textPrimary,
                fontSize = AppDimensions.fontSm,
                fontWeight = FontWeight.Bold,
            )
        }
        // Each of the three cells gets weight(1f), so they share the row's width equally; PlanCell
        // adds the gaps between them.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = AppDimensions.spacingSm),
            verticalAlignment = Alignment.Top,
        ) {
            PlanCell(
                index = 0,
                icon = "📅",
                title = "换日子",
                desc = planDateDesc,
                arrow = "查未来 ›",
                modifier = Modifier.weight(1f),
                // Opens the future check starting from tomorrow
                action = remember(onCheckFuture) {
                    {
                        // The body runs at click time, not during composition, so tomorrow is
                        // always measured from the moment of the tap. remember(onCheckFuture)
                        // keeps one lambda instance across recompositions until the callback
                        // itself changes. Calendar.getInstance uses the current time in the
                        // default time zone, and adding one to DAY_OF_MONTH rolls over months and
                        // years, e.g. 31 December becomes 1 January of the next year.
                        val calendar = Calendar.getInstance()
                        calendar.add(Calendar.DAY_OF_MONTH, 1)
                        val tomorrow = calendar.time
                        // The Date passed on is tomorrow at the current clock time, not at
                        // midnight.
                        onCheckFuture(tomorrow)
                    }
                },
            )
            PlanCell(
                index = 1,
                icon = "📍",
                title = "换机位",
                desc = planSpotDesc,
                arrow = "拍摄地 ›",
                modifier = Modifier.weight(1f),
                action = onNearbySpots,
            )
            PlanCell(
                index = 2,
                icon = "📖",
                title = "攒经验",
                desc = planTipsDesc,
                arrow = "学技巧 ›",
                modifier = Modifier.weight(1f),
                action = onReviewTips,
            )
        }
    }
}

// A single plan cell with its icon, title, description and arrow.
@Composable
private fun PlanCell(
    index: Int,
    icon: String,
    title: String,
    desc: String,
    arrow: String,
    modifier: Modifier = Modifier,
    action: () -> Unit,
) {
    val colors = AppTheme.colors
    // The caller's weight is applied first, then a fixed 112dp height, so all cells line up. The
    // 9dp gap padding comes before clip, background and clickable, so the gap is neither tinted
    // nor tappable. The inner padding comes after clickable, so the whole tinted tile responds to
    // taps. Inside, the description has weight(1f), which fills the space between the title and
    // the arrow and pins the arrow to the bottom.
    Column(
        modifier = Modifier
            .then(modifier)
            .height(112.dp)
            // the first cell has no leading gap
            .padding(start = if (0 == index) 0.dp else 9.dp)
            .clip(RoundedCornerShape(AppDimensions.radiusLg))
            .background(colors.primaryLighter)
            .clickable(onClick = action)
            .padding(
                start = 10.dp,
                top = AppDimensions.spacingMd,
                end = 10.dp,
                bottom = AppDimensions.spacingMd,
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // icon + title in one line
        Row(
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = icon,
                fontSize = AppDimensions.fontXs,
            )
            Text(
                text = title,
                modifier = Modifier.padding(
                    start = 4.dp,
                ),
                color = colors.textOrange,
                fontSize = AppDimensions.fontXs,
                fontWeight = FontWeight.Bold,
            )
        }

        // description
        Text(
            text = desc,
            modifier = Modifier
                .weight(1f)
                .padding(top = 4.dp),
            color = colors.textTertiary,
            fontSize = 10.sp,
            lineHeight = 16.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 3,
        )

        // arrow at the bottom
        Text(
            text = arrow,
            modifier = Modifier.padding(top = AppDimensions.spacingSm),
            color = colors.textOrange,
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}

// Draws a 1dp dashed line along the top edge when show is true.
private fun Modifier.dashedTopBorder(color: Color, show: Boolean): Modifier = drawBehind {
    if (!show) return@drawBehind
    // The stroke is 1dp converted to pixels. Drawing at y = stroke / 2 centers the line on that
    // offset, so the whole stroke lies inside the top edge; at density 3 the stroke is 3px and the
    // line runs at y = 1.5px.
    val stroke = 1.dp.toPx()
    // Dashes are 4dp on and 4dp off with phase 0, so the pattern starts with a dash at the left
    // edge. Being inside drawBehind, the line is painted beneath the row's content.
    drawLine(
        color = color,
        start = Offset(0f, stroke / 2),
        end = Offset(size.width, stroke / 2),
        strokeWidth = stroke,
        pathEffect = PathEffect.dashPathEffect(floatArrayOf(4.dp.toPx(), 4.dp.toPx()), 0f)
    )
}

/**
 * android.graphics.Color.parseColor accepts strings such as #RRGGBB, #AARRGGBB and a few color
 * names, and throws IllegalArgumentException for any other string; nothing here catches that
 * exception.
 */
private fun hexToColor(hex: String): Color = Color(android.graphics.Color.parseColor(hex))

@Preview
@Composable
private fun LowScoreResultViewPreview() {
    SnapwhenTheme {
    }
}
