/*
 * Renders the sunrise result page as one vertical column. At the top sits a band with the mode
 * toggle, the location and date header and an optional shift notice. Below it comes a decision
 * layer with the score card, the coverage notice and the action timeline. Last is an explain layer
 * of foldable cards for scene fitness, color, mist and morning conditions. Every section takes the
 * same nullable SunriseEvaluateResult, so a missing result still draws the score card, timeline
 * and the first two folds with zero scores and fallback texts. Domain helpers return hex strings
 * that all go through hexToColor, and the private formatters at the end keep number display
 * consistent across cards; no state is held here, so each recomposition recomputes everything from
 * the inputs.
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
import com.jaltara.snapwhen.data.model.WakeUpAdvice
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

// SunriseResultView — 日出结果页

@Composable
fun SunriseResultView(
  evaluateResult: SunriseEvaluateResult? = null,
  addressCity: String = "",
  addressDistrict: String = "",
  addressPlace: String = "",
  address: String = "",
  selectedDateObj: Date = Date(),
  shiftNotice: String = "",
  onOpenLocationDateSheet: () -> Unit = {},
  onModeChange: (String) -> Unit = {},
  onShare: () -> Unit = {},
  onReset: () -> Unit = {},
) {
  // TopBand, DecisionLayer and ExplainLayer emit their children without a layout of their own, so
  // every bar and card below stacks directly in this column in call order. statusBarsPadding keeps
  // the first row clear of the system status bar.
  Column(
    modifier = Modifier
      .fillMaxWidth()
      .statusBarsPadding(),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.Start,
  ) {
    // The share action is offered only once an evaluation exists. A null result still shows the
    // toggle, the header and any shift notice.
    TopBand(
      addressCity = addressCity,
      addressDistrict = addressDistrict,
      addressPlace = addressPlace,
      address = address,
      selectedDateObj = selectedDateObj,
      shiftNotice = shiftNotice,
      showShare = evaluateResult != null,
      onOpenLocationDateSheet = onOpenLocationDateSheet,
      onModeChange = onModeChange,
      onShare = onShare,
      onReset = onReset,
    )

    // 评估结果：决策层 + 解释层（结果可为空）
    DecisionLayer(evaluateResult = evaluateResult)
    // Called after the decision layer, so the explanation cards always sit beneath the score card
    // and the timeline.
    ExplainLayer(evaluateResult = evaluateResult)
  }
}

/**
 * 顶部聚合区：切换模式行 + LocationHeaderBar + ShiftNoticeBar。
 */
@Composable
private fun TopBand(
  addressCity: String,
  addressDistrict: String,
  addressPlace: String,
  address: String,
  selectedDateObj: Date,
  shiftNotice: String,
  showShare: Boolean,
  onOpenLocationDateSheet: () -> Unit,
  onModeChange: (String) -> Unit,
  onShare: () -> Unit,
  onReset: () -> Unit,
) {
  // Read once, so the date badge and the shift notice share the same dark accent from the sunrise
  // hero theme.
  val accentDark = HeroTheme.sunrise.accentDark

  // 切换模式行（page variant）
  PredictModeToggle(
    mode = "sunrise",
    modifier = Modifier.padding(start = 16.dp, end = 16.dp, top = 8.dp, bottom = 8.dp),
    variant = "page",
    true,
    onModeChange = onModeChange,
  )

  // 选中态位置 + 日期导航
  LocationHeaderBar(
    addressCity = addressCity,
    addressDistrict = addressDistrict,
    addressPlace = addressPlace,
    address = address,
    selectedDateObj = selectedDateObj,
    dateBadgeTextColor = accentDark,
    dateBadgeBg = ComponentScrim.warmSurface,
    showShare = showShare,
    onOpenLocationDateSheet = onOpenLocationDateSheet,
    onShare = onShare,
    onReset = onReset,
  )

  // An empty string means there is no shift to report, so nothing is emitted for it, not even
  // spacing.
  if (shiftNotice.isNotEmpty()) {
    ShiftNoticeBar(
      text = shiftNotice,
      accentColor = accentDark,
      icon = "⏪",
    )
  }
}

/**
 * Groups the decision-level cards. Like TopBand it has no layout of its own, so these three
 * children land in the caller's Column in this order.
 */
@Composable
private fun DecisionLayer(evaluateResult: SunriseEvaluateResult?) {
    // DecisionCard and TimelineCard always render, even for a null result. CoverageNoticeBar may
    // emit nothing between them.
    DecisionCard(evaluateResult)
    CoverageNoticeBar(evaluateResult)
    TimelineCard(evaluateResult)

}

/**
 * 解释层
 */
@Composable
private fun ExplainLayer(evaluateResult: SunriseEvaluateResult?) {
    // These two folds always appear. With a null result they show zero scores and fallback
    // summaries.
    SceneFitnessFold(evaluateResult)
    BurnskyFold(evaluateResult)
    // The mist card needs an explicit true, so a null result, a null mist or a false flag all skip
    // it. The same flag also gates the sea-of-clouds bar and its place in bestSceneScore.
    if (evaluateResult?.morningMist?.applicable == true) MistFold(evaluateResult)
    // Either near-ground clarity or an equipment risk is enough to show this card. Inside it, the
    // clarity row is guarded again, because the card can open with only the equipment risk
    // present.
    if (evaluateResult?.nearGroundClarity != null || evaluateResult?.equipmentRisk != null) MorningConditionFold(evaluateResult)
}


/**
 * 覆盖率截断告警条
 *
 * 没有可展示的告警内容时不渲染。
 */
@Composable
private fun CoverageNoticeBar(evaluateResult: SunriseEvaluateResult?) {
    val isDark = AppTheme.isDark
    // The builder decides whether there is anything to warn about, and a null return exits before
    // any layout, so the bar takes no space. Its colors come back as hex strings chosen for the
    // current light or dark theme and are parsed below.
    val view = com.jaltara.snapwhen.domain.util.buildSunriseCoverageNoticeView(evaluateResult, isDark) ?: return
    // Modifier order matters here. The outer padding insets the bar from the screen edges, and the
    // tinted rounded background and the stripe are both drawn inside that inset. The last padding
    // only moves the text away from the tinted edge.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = AppDimensions.spacingLg,
                end = AppDimensions.spacingLg,
                top = AppDimensions.spacingSm,
                bottom = 0.dp,
            )
            .background(hexToColor(view.bgColor), RoundedCornerShape(AppDimensions.radiusMd))
            .drawBehind {
                // 左侧 3dp 强调色条
                drawRect(
                    color = hexToColor(view.accentColor),
                    size = Size(3.dp.toPx(), size.height),
                )
            }
            .padding(horizontal = AppDimensions.spacingMd, vertical = 8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = view.title,
                modifier = Modifier.fillMaxWidth(),
                color = hexToColor(view.textColor),
                fontSize = AppDimensions.fontXs,
                fontWeight = FontWeight.Medium,
            )
            // The title always shows. The second line is added only when there is content, so a
            // title-only notice stays one compact line.
            if (view.content.isNotEmpty()) {
                Text(
                    text = view.content,
                    modifier = Modifier.padding(top = 3.dp),
                    color = AppTheme.colors.textSecondary,
                    fontSize = AppDimensions.fontXs,
                    lineHeight = 16.sp,
                )
            }
        }
    }
}

/** 行动条单格：标签 / 数值（为空时显示 "--:--"）/ 单行副文本，在行内按权重等分宽度。 */
@Composable
private fun RowScope.ActionStripCell(label: String, value: String, sub: String) {
    val h = HeroTheme.sunrise
    val c = AppTheme.colors
    Column(
        modifier = Modifier.weight(1f),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(label, fontSize = 10.sp, color = c.textSecondary)
        // An empty value stands for a time that is not available. The placeholder keeps the three
        // cells the same shape and height.
        Text(
            value.ifEmpty { "--:--" },
            fontSize = AppDimensions.fontMd,
            fontWeight = FontWeight.Bold,
            color = h.accentDark,
            modifier = Modifier.padding(top = 2.dp),
        )
        // The sub text is limited to one line with an ellipsis, so a long hint cannot make one
        // cell taller than its neighbours.
        Text(
            sub,
            fontSize = 9.sp,
            color = c.textTertiary,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(top = 1.dp),
        )
    }
}

// The timeline card: a padded, shadowed column with a title row and the action timeline.
@Composable
private fun TimelineCard(evaluateResult: SunriseEvaluateResult?) {
    val colors = com.jaltara.snapwhen.ui.theme.AppTheme.colors

    // The shadow comes before the clip and the background, so it follows the rounded outline. The
    // 14dp padding comes last, so the card color also fills the space around the content.
    Column(
        modifier = Modifier.fillMaxWidth()
            .padding(start = AppDimensions.spacingLg, top = AppDimensions.spacingSm, end = AppDimensions.spacingLg)
            .shadow(
                6.dp,
                androidx.compose.foundation.shape.RoundedCornerShape(AppDimensions.radiusLg),
                ambientColor = ComponentShadows.soft,
                spotColor = ComponentShadows.soft
            )
            .clip(androidx.compose.foundation.shape.RoundedCornerShape(AppDimensions.radiusLg))
            .background(colors.card)
            .padding(14.dp)
    ) {
        // ⏰ 行动时间轴 header
        androidx.compose.foundation.layout.Row(
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(text = "⏰", fontSize = AppDimensions.iconSm.value.sp)
            Text(
                text = "行动时间轴",
                modifier = Modifier.padding(start = AppDimensions.spacingXs),
                color = colors.textPrimary,
                fontSize = AppDimensions.fontSm,
                fontWeight = FontWeight.Bold
            )
        }

        // The timeline is built from the whole result, including a null one, and handed to the
        // shared ActionTimeline. The border color is used for the hollow rings so that unfilled
        // markers match the card outlines.
        val timelineResult = buildSunriseTimeline(evaluateResult)
        com.jaltara.snapwhen.ui.component.ActionTimeline(
            timelineResult,
            hollowRingColor = colors.border
        )
    }
}

// Scene fitness card: its summary, and a column of score bars followed by a row of tags.
@Composable
private fun SceneFitnessFold(evaluateResult: SunriseEvaluateResult?) {
    val colors = AppTheme.colors
    val sunriseAccent = HeroTheme.sunrise.accent
    val sunriseAccentDark = HeroTheme.sunrise.accentDark
    val sunriseAccentLight = HeroTheme.sunrise.accentLight
    // Nullable, so each bar below falls back to 0.0 when there is no fitness block.
    val sceneFitness = evaluateResult?.sceneFitness

    // The folded summary comes from sceneFitnessSummary. It names the best scene and quotes the
    // highest score among the bars this card actually shows.
    FoldSummaryCard(
        title = "场景适配评分",
        icon = "🎯",
        summary = sceneFitnessSummary(evaluateResult),
        summaryColor = sunriseAccentDark
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Each bar gets its own gradient pair. Most of the ends reuse the sunrise theme
            // accents, so the card follows the hero palette in both themes.
            SceneBarRow(
                label = "朝霞",
                score = sceneFitness?.fireCloudScore ?: 0.0,
                colorStart = AppColors.danger,
                colorEnd = sunriseAccent
            )
            SceneBarRow(
                label = "日出圆盘",
                score = sceneFitness?.sunDiscScore ?: 0.0,
                colorStart = sunriseAccentLight,
                colorEnd = sunriseAccentDark
            )
            // The sea-of-clouds bar only applies when morning mist is assessed as applicable
            if (evaluateResult?.morningMist?.applicable == true) {
                SceneBarRow(
                    label = "云海晨雾",
                    score = sceneFitness?.seaOfCloudsScore ?: 0.0,
                    colorStart = ComponentPalette.mistInk,
                    colorEnd = ComponentPalette.mistLight
                )
            }
            SceneBarRow(
                label = "剪影",
                score = sceneFitness?.silhouetteScore ?: 0.0,
                colorStart = sunriseAccent,
                colorEnd = ComponentPalette.sceneSilhouetteEnd
            )
            SceneBarRow(
                label = "延时",
                score = sceneFitness?.timelapseScore ?: 0.0,
                colorStart = sunriseAccentLight,
                colorEnd = sunriseAccent
            )
            val sceneTags = evaluateResult?.sceneTags
            // A null or empty tag list hides the whole tag row, including its top padding.
            if (!sceneTags.isNullOrEmpty()) {
                Row(
                    modifier = Modifier.padding(top = AppDimensions.spacingSm),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // Each chip joins the emoji and the display name with no space between them.
                    // The first padding lies outside the chip background and gives a 4dp gap
                    // before every chip; the second lies inside it.
                    sceneTags.forEach { tag ->
                        val text = "${getSunriseSceneTagEmoji(tag)}${getSunriseSceneTagName(tag)}"
                        Text(
                            text = text,
                            modifier = Modifier
                                .padding(start = 4.dp)
                                .background(
                                    colors.primaryLighter,
                                    RoundedCornerShape(
                                        AppDimensions.radiusSm
                                    )
                                )
                                .padding(start = 6.dp, top = 2.dp, end = 6.dp, bottom = 2.dp),
                            fontSize = AppDimensions.fontXs,
                            color = sunriseAccentDark
                        )
                    }
                }
            }
        }
    }
}

/** Burnsky / color fold: main swatches + tone + duration + description + advice. */
@Composable
private fun BurnskyFold(evaluateResult: SunriseEvaluateResult?) {
    val colors = AppTheme.colors
    val hero = HeroTheme.sunrise
    val burnsky = evaluateResult?.burnskyIntensity
    // The duration, description and advice are all normalised so that an empty string behaves like
    // a missing value. Each optional row below then appears only when it has text.
    val durationValue = colorDurationValue(evaluateResult)
    // takeIf turns a blank description into null. Without it, an empty field would still leave a
    // padded gap in the card.
    val description = burnsky?.description?.takeIf { it.isNotEmpty() }
    val advice = burnsky?.photographyAdvice?.takeIf { it.isNotEmpty() }

    FoldSummaryCard(
        title = "朝霞强度与色彩",
        icon = "🔥",
        summary = burnskySummary(evaluateResult),
        summaryColor = hero.accentDark,
    ) {
        Column(modifier = Modifier.fillMaxWidth()) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text("主色", modifier = Modifier.width(40.dp), fontSize = AppDimensions.fontXs, color = colors.textSecondary)
                Row(
                    modifier = Modifier.weight(1f).padding(start = AppDimensions.spacingXs),
                ) {
                    // colorSwatches gives at most four predicted colors, or a fixed fallback of
                    // three when none are predicted. The first swatch has no leading gap, so the
                    // row starts flush against the label column.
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
                // The swatch Row takes weight 1f, which pushes this tone text to the trailing
                // edge. An empty tone simply leaves that edge blank.
                Text(colorToneText(evaluateResult), color = hero.accentDark, fontSize = AppDimensions.fontXs)
            }
            // Hidden unless burnskyIntensity supplies a non-empty duration estimate.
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

// Foldable cloud-sea / morning-mist card: altitude axis, risk verdict and factor bars.
@Composable
private fun MistFold(evaluateResult: SunriseEvaluateResult?) {
    // The theme flag is passed to the risk helpers, so the same risk level can map to a different
    // hex pair in light and dark mode.
    val dark = AppTheme.isDark
    val mist = evaluateResult?.morningMist
    // A null mist passes a null risk through to the helper. Whatever it returns must still be a
    // string that parseColor accepts, because hexToColor parses it directly.
    val riskColor = hexToColor(getMistRiskColor(mist?.risk, dark))
    val riskBgColor = hexToColor(getMistRiskBgColor(mist?.risk, dark))
    val verdict = mist?.verdict
    // The folded summary rounds the probability times 100 to a whole percent. For example, 0.634
    // shows as "概率 63%", and a missing probability shows 0%.
    FoldSummaryCard(
        title = "云海与晨雾",
        icon = "\u2601\ufe0f",
        summary = "概率 ${Math.round((mist?.probability ?: 0.0) * 100)}%",
        summaryColor = ComponentPalette.mistInk,
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.Start
        ) {
            // The altitude axis needs the assessment object itself. When mist is null the axis is
            // skipped entirely, even while the card is open.
            if (mist != null) {
                MistAltitudeAxis(mist, riskColor)
            }
            // The verdict row uses the risk background and the risk text color. A null or empty
            // verdict hides the row together with its emoji.
            if (!verdict.isNullOrEmpty()) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = AppDimensions.spacingSm)
                        .background(
                            riskBgColor,
                            RoundedCornerShape(AppDimensions.radiusMd)
                        )
                        .padding(
                            start = AppDimensions.spacingSm,
                            top = 6.dp,
                            end = AppDimensions.spacingSm,
                            bottom = 6.dp
                        ),
                    verticalAlignment = Alignment.Top
                ) {
                    Text(
                        text = getMistRiskEmoji(mist?.risk),
                        fontSize = AppDimensions.fontSm
                    )
                    Text(
                        text = verdict,
                        color = riskColor,
                        fontSize = AppDimensions.fontXs,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier
                            .weight(1f)
                            .padding(start = AppDimensions.spacingXs)
                    )
                }
            }
            // The three factor bars share this row equally through their RowScope weight. A
            // missing score shows as 0 with an empty gauge.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = AppDimensions.spacingSm)
            ) {
                MistFactorBar("水汽", mist?.waterVaporScore ?: 0.0)
                MistFactorBar("静稳", mist?.stabilityScore ?: 0.0)
                MistFactorBar("冷却", mist?.coolingScore ?: 0.0)
            }
        }
    }
}

/**
 * Takes an equal share of its row through weight(1f), so three cells split the row into thirds.
 * The value is drawn large above a small label, and the caller passes text that is already
 * formatted with its unit.
 */
@Composable
private fun RowScope.ClarityMini(label: String, value: String) {
    val colors = AppTheme.colors
    Column(
        modifier = Modifier.weight(1f),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        Text(
            text = value,
            color = colors.textPrimary,
            fontSize = AppDimensions.fontSm,
            fontWeight = FontWeight.Bold
        )
        Text(
            text = label,
            modifier = Modifier.padding(top = 2.dp),
            color = colors.textTertiary,
            fontSize = 10.sp
        )
    }
}

/**
 * A thin vertical rule, 0.5dp wide and 28dp tall, in the theme divider color. It is sized to stand
 * between compact cells such as ClarityMini.
 */
@Composable
private fun ClarityDivider() {
    val colors = AppTheme.colors
    Box(
        modifier = Modifier
            .height(28.dp)
            .width(0.5.dp)
            .background(colors.divider)
    )
}

// Draws a labelled score bar with a gradient fill.
@Composable
private fun SceneBarRow(label: String, score: Double, colorStart: Color, colorEnd: Color) {
    val colors = AppTheme.colors
    // Scores are treated as 0 to 100. A score of 73 fills 73% of the track, 120 is clamped to a
    // full bar, and a negative score leaves the bar empty, while the text at the end still shows
    // the raw score.
    val fraction = (score / 100.0).coerceIn(0.0, 1.0).toFloat()
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The label and the score have fixed widths, so every bar in the card starts and ends at
        // the same horizontal position.
        Text(
            text = label,
            modifier = Modifier.width(60.dp),
            fontSize = AppDimensions.fontSm,
            color = colors.textSecondary
        )
        Box(
            modifier = Modifier
                .weight(1f)
                .padding(start = AppDimensions.spacingXs, end = AppDimensions.spacingXs),
            contentAlignment = Alignment.CenterStart
        ) {
            // Track
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(10.dp)
                    .background(colors.gaugeTrack, RoundedCornerShape(AppDimensions.radiusFull))
            )
            // Filled bar
            Box(
                modifier = Modifier
                    .fillMaxWidth(fraction)
                    .height(10.dp)
                    .angledGradientBackground(
                        angleDeg = 90f,
                        stops = listOf(colorStart to 0f, colorEnd to 1f),
                        shape = RoundedCornerShape(AppDimensions.radiusFull)
                    )
            )
        }
        // numText drops the decimal part of whole scores. For example, 80.0 shows as "80分" and
        // 72.5 as "72.5分".
        Text(
            text = "${numText(score)}分",
            modifier = Modifier.width(32.dp),
            fontSize = AppDimensions.fontSm,
            color = colors.textSecondary,
            textAlign = TextAlign.End
        )
    }
}

// Mist altitude axis: lays out the site elevation, fog top, basin minimum and margin labels.
@Composable
private fun MistAltitudeAxis(mist: MorningMistAssessment, riskColor: Color) {
    // Each axis row is optional. Every value is read once here and null-checked on its own, so a
    // partial assessment draws only the lines it has data for.
    val siteElevation = mist.siteElevationMeters
    val fogTop = mist.fogTopEstimateMeters
    val basinMin = mist.basinMinElevationMeters
    val margin = mist.marginMeters
    val colors = AppTheme.colors

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                color = ComponentPalette.mistSurface,
                shape = RoundedCornerShape(AppDimensions.radiusMd)
            )
            .padding(8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // 机位线
        if (siteElevation != null) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 8.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = "${numText(siteElevation)}m",
                    modifier = Modifier.width(50.dp),
                    color = colors.textSecondary,
                    fontSize = AppDimensions.fontXs,
                )
                Box(Modifier.weight(1f))
                Text(
                    text = "● 机位 ${numText(siteElevation)}m",
                    color = riskColor,
                    fontSize = AppDimensions.fontXs,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
        // 雾顶线
        if (fogTop != null) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 4.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = "${numText(fogTop)}m",
                    modifier = Modifier.width(50.dp),
                    color = colors.textTertiary,
                    fontSize = AppDimensions.fontXs,
                )
                // 虚线
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .height(1.dp)
                        .drawBehind {
                            // The dash runs through the vertical middle of the 1dp box, with 4dp
                            // dashes and 4dp gaps. The lengths are converted to pixels inside the
                            // draw scope, so the spacing follows screen density.
                            drawLine(
                                color = ComponentPalette.mistInk,
                                start = Offset(0f, size.height / 2),
                                end = Offset(size.width, size.height / 2),
                                strokeWidth = 1.dp.toPx(),
                                pathEffect = PathEffect.dashPathEffect(
                                    floatArrayOf(4.dp.toPx(), 4.dp.toPx()),
                                    0f
                                ),
                            )
                        }
                )
                Text(
                    text = "雾顶 ${numText(fogTop)}m",
                    color = ComponentPalette.mistInk,
                    fontSize = AppDimensions.fontXs,
                )
            }
        }
        // 盆地底面线
        if (basinMin != null && fogTop != null) {
            // This band is drawn only when a fog top is also known. A basin minimum on its own
            // produces no row.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 4.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = "${numText(basinMin)}m",
                    modifier = Modifier.width(50.dp),
                    color = colors.textTertiary,
                    fontSize = AppDimensions.fontXs,
                )
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .height(20.dp)
                        .angledGradientBackground(
                            90f,
                            listOf(
                                ComponentPalette.mistInk to 0f,
                                ComponentPalette.mistLight to 1f
                            ),
                            RoundedCornerShape(AppDimensions.radiusSm)
                        ),
                )
                Text(
                    text = "云海",
                    color = ComponentPalette.mistInk,
                    fontSize = AppDimensions.fontXs,
                )
            }
        }
        // 机位余量
        if (margin != null) {
            // Only a positive margin gets the "约 " prefix, and the sign is dropped by abs, so
            // being below the fog top shows in the wording and the trailing suffix. For example, -30 gives
            // "机位低于雾顶 30m（在雾中）", 12 gives "机位高出雾顶 约 12m" and 0 gives "机位高出雾顶 0m".
            val marginText = "机位${if (margin < 0) "低于" else "高出"}雾顶 ${if (margin > 0) "约 " else ""}${numText(abs(margin))}m${if (margin < 0) "（在雾中）" else ""}"
            // A margin of zero counts as above the fog top and keeps the normal ink color. Only a
            // negative margin switches to the danger color.
            val marginColor = if (margin >= 0) ComponentPalette.mistInk else ComponentPalette.mistDanger
            Text(
                text = marginText,
                modifier = Modifier.padding(top = 4.dp),
                color = marginColor,
                fontSize = AppDimensions.fontXs,
            )
        }
    }
}

// Labelled score with a gauge below it; the gauge fill is the score clamped to 0..100.
@Composable
private fun RowScope.MistFactorBar(
    label: String,
    score: Double
) {
    val colors = AppTheme.colors
    // Uses the same 0 to 100 clamp as SceneBarRow, so a score of 45 fills 45% of the 6dp gauge.
    val ratio = (score / 100.0).coerceIn(0.0, 1.0).toFloat()

    Column(
        modifier = Modifier
            .weight(1f)
            .padding(horizontal = 4.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.padding(bottom = 2.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            Text(
                text = label,
                color = colors.textSecondary,
                fontSize = AppDimensions.fontXs
            )
            // Math.round rounds half up to a whole number. A score of 67.5 is labelled 68, while
            // the gauge still uses the unrounded 67.5.
            Text(
                text = Math.round(score).toString(),
                modifier = Modifier.padding(start = 4.dp),
                color = ComponentPalette.mistInk,
                fontSize = AppDimensions.fontXs,
                fontWeight = FontWeight.Bold
            )
        }
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(6.dp),
            contentAlignment = Alignment.CenterStart
        ) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(6.dp)
                    .background(
                        color = colors.gaugeTrack,
                        shape = RoundedCornerShape(AppDimensions.radiusFull)
                    )
            )
            // Drawn after the track inside the same Box, so the gradient fill covers the track
            // from the start edge.
            Box(
                modifier = Modifier
                    .fillMaxWidth(ratio)
                    .height(6.dp)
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

/**
 * Receives the raw card score, not the truncated one. A score of 56.0 or above gets the check
 * mark, so 55.9 shows the warning sign while the level beside it uses the integer 55.
 */
private fun levelEmoji(score: Double): String {
    return when {
        score >= 56 -> "✅"
        else -> "⚠️"
    }
}

// Morning-conditions fold card: humidity, dew point spread and visibility, then the risk rows.
@Composable
private fun MorningConditionFold(evaluateResult: SunriseEvaluateResult?) {
    val colors = AppTheme.colors
    val clarity = evaluateResult?.nearGroundClarity
    // This list decides both the warning style of the folded header and the rows drawn below.
    // morningConditionSummary takes its count from the same helper.
    val riskItems = sunriseRiskItems(evaluateResult)

    FoldSummaryCard(
        title = "晨间条件与体感",
        icon = "🌤️",
        summary = morningConditionSummary(evaluateResult),
        summaryWarn = riskItems.isNotEmpty()
    ) {
        Column(modifier = Modifier.fillMaxWidth()) {
            // Clarity can be null when the card opened for an equipment risk alone, so the metric
            // row is conditional.
            if (clarity != null) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = AppDimensions.spacingSm),
                    verticalAlignment = Alignment.Top
                ) {
                    // Humidity is rounded to a whole percent, while the dew point spread and
                    // visibility keep one decimal. For example, 87.6 shows as "88%" and 2.34 as
                    // "2.3℃".
                    ClarityMini("相对湿度", "${Math.round(clarity.relativeHumidity)}%")
                    ClarityMini("露点差", "${fixed1(clarity.dewPointSpread)}℃")
                    ClarityMini("能见度", "${fixed1(clarity.visibilityKm)}km")
                }
            }
            // Every row except the first gets a top gap. Items flagged warn use the warning
            // background, and the others use the lighter sky tint.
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

/**
 * Falls back to a generic set-an-alarm hint when the advice has no wake-up time or is missing.
 */
private fun wakeUpAtText(result: SunriseEvaluateResult?): String {
    val wakeUpAt = result?.wakeUpAdvice?.wakeUpAt.orEmpty()
    return if (wakeUpAt.isNotEmpty()) "起床 $wakeUpAt" else "提前设好闹钟"
}

/**
 * The visible time is shown only when it is present and differs from sunriseTime. For example,
 * sunriseTime "05:42" with visible "05:55" gives "可见 05:55"; equal or missing values fall back to
 * the generic label.
 */
private fun visibleSunriseText(result: SunriseEvaluateResult?): String {
    val sunriseTime = result?.sunriseTime.orEmpty()
    val visibleSunriseTime = result?.visibleSunriseTime.orEmpty()
    return if (visibleSunriseTime.isNotEmpty() && visibleSunriseTime != sunriseTime) {
        "可见 $visibleSunriseTime"
    } else {
        "太阳跃出地平线"
    }
}

/**
 * A missing or empty bestScene gives the no-scene text. Otherwise the name comes from
 * bestSceneName, falling back to sunriseSceneName, and the number comes separately from
 * bestSceneScore, giving text such as "最适配 日出圆盘 80分".
 */
private fun sceneFitnessSummary(result: SunriseEvaluateResult?): String {
    val bestScene = result?.sceneFitness?.bestScene.orEmpty()
    if (bestScene.isEmpty()) {
        return "暂无适配场景"
    }
    val sceneName = result?.sceneFitness?.bestSceneName
        ?.takeIf { it.isNotEmpty() }
        ?: sunriseSceneName(bestScene)
    val score = bestSceneScore(result)
    return "最适配 $sceneName ${numText(score)}分"
}

/**
 * Falls back to the no-glow text when the intensity name is null or empty. The palette tone is
 * appended after a middle dot only when describeColorPalette returns text.
 */
private fun burnskySummary(result: SunriseEvaluateResult?): String {
    val base = result?.burnskyIntensity?.name
        ?.takeIf { it.isNotEmpty() }
        ?: "无明显朝霞"
    val colors = result?.colorPrediction?.primaryColors
    val tone = describeColorPalette(colors)
    return if (tone.isNotEmpty()) "$base · $tone" else base
}

/**
 * Only the first four predicted color names are used. Each name is mapped to a hex string by
 * colorNameToHex and then parsed by hexToColor.
 */
private fun colorSwatches(result: SunriseEvaluateResult?): List<Color> {
    val colors = result?.colorPrediction?.primaryColors.orEmpty()
    if (colors.isNotEmpty()) {
        return colors.take(4).map { name -> hexToColor(colorNameToHex(name)) }
    }
    // With no predicted colors, the card still shows three fixed swatches from the app palette.
    return listOf(AppColors.danger, AppColors.primary, ComponentPalette.warmYellow)
}

private fun colorToneText(result: SunriseEvaluateResult?): String =
    describeColorPalette(result?.colorPrediction?.primaryColors)

/**
 * Null and empty both collapse to an empty string. BurnskyFold uses that empty string to hide the
 * duration row.
 */
private fun colorDurationValue(result: SunriseEvaluateResult?): String =
    result?.burnskyIntensity?.durationEstimate
        ?.takeIf { it.isNotEmpty() }
        ?: ""

/**
 * Joins at most two parts with " · ". The visibility part appears only when near-ground clarity
 * exists, and the risk part always appears. For example, 12.34 km with two risks gives "通透 12.3km
 * · 2 项注意", and no clarity with no risks gives just "无风险提示".
 */
private fun morningConditionSummary(result: SunriseEvaluateResult?): String {
    val parts = mutableListOf<String>()
    result?.nearGroundClarity?.visibilityKm?.let { parts += "通透 ${fixed1(it)}km" }
    val riskCount = sunriseRiskItems(result).size
    parts += if (riskCount > 0) "$riskCount 项注意" else "无风险提示"
    return parts.joinToString(" · ")
}

/**
 * A thin wrapper, so that the fold and its summary both reach the domain helper through one place.
 */
private fun sunriseRiskItems(result: SunriseEvaluateResult?): List<SunriseRiskItem> =
    getSunriseMorningRiskItems(result)

/**
 * Without advice this returns the plain alarm clock. Otherwise worthGettingUpScore picks the
 * emoji: 70 and above gets the check, 45 up to just under 70 gets the thinking face (for example
 * 60), and anything lower gets the sleeping face.
 */
private fun wakeUpEmoji(advice: WakeUpAdvice?): String {
    if (advice == null) return "⏰"
    val score = advice.worthGettingUpScore
    return when {
        score >= 70 -> "✅"
        score >= 45 -> "🤔"
        else -> "😴"
    }
}

/**
 * Without advice the verdict uses the theme's primary text color. With advice, the helper maps the
 * score to a hex color for the current theme.
 */
private fun wakeUpColor(
    advice: WakeUpAdvice?,
    dark: Boolean,
): Color {
    if (advice == null) return AppColors.textPrimary(dark)
    return hexToColor(getWakeUpAdviceColor(advice.worthGettingUpScore, dark))
}

/**
 * Maps scene keys to the same labels used on the bars. An unknown key is returned unchanged, so it
 * still shows as text.
 */
private fun sunriseSceneName(scene: String): String =
    when (scene) {
        "morning_glow" -> "朝霞"
        "sun_disc" -> "日出圆盘"
        "sea_of_clouds" -> "云海晨雾"
        "silhouette" -> "剪影"
        "timelapse" -> "延时"
        else -> scene
    }

// The sea-of-clouds score only counts when morning mist applies; the result never drops below 0.
private fun bestSceneScore(result: SunriseEvaluateResult?): Double {
    // A result without a fitness block scores 0.0.
    val fitness = result?.sceneFitness ?: return 0.0
    val scores = mutableListOf(
        fitness.fireCloudScore,
        fitness.sunDiscScore,
        fitness.silhouetteScore,
        fitness.timelapseScore,
    )
    // Mirrors the gate in SceneFitnessFold, so the summary never quotes the score of a bar the
    // card hides.
    if (result.morningMist?.applicable == true) {
        scores.add(fitness.seaOfCloudsScore)
    }
    // A NaN score is skipped, because every comparison with NaN is false. For example, fire cloud
    // 62, sun disc 80, silhouette 40 and timelapse 55, with mist not applicable and sea of clouds
    // at 90, gives 80.
    var best = 0.0
    for (score in scores) {
        if (score > best) {
            best = score
        }
    }
    return best
}

/**
 * Finite whole values below 1e15 in magnitude print as integers, so 1250.0 becomes "1250".
 * Fractions, infinities, NaN and larger values go through Double.toString, so 12.5 stays "12.5".
 * The bound keeps the toLong conversion well inside the Long range.
 */
private fun numText(value: Double): String =
    if (value.isFinite() && value == floor(value) && abs(value) < 1e15) {
        value.toLong().toString()
    } else {
        value.toString()
    }

/**
 * Locale.US fixes the decimal separator to a dot whatever the device locale is. For example, 12.34
 * gives "12.3".
 */
private fun fixed1(value: Double): String =
    String.format(Locale.US, "%.1f", value)

/**
 * parseColor accepts forms such as "#RRGGBB" and "#AARRGGBB" and throws IllegalArgumentException
 * for text it cannot parse. Every helper that feeds this function therefore has to return such
 * strings.
 */
private fun hexToColor(hex: String): Color = Color(android.graphics.Color.parseColor(hex))

/**
 * Builds the headline card in three bands. The top holds the score ring beside the level, the
 * wake-up verdict and a short reason; the middle is the morning-glow probability strip; the bottom
 * is the three-cell action strip. Each value is read from the nullable result, with 0.0, null or
 * empty fallbacks.
 */
@Composable
private fun DecisionCard(
    evaluateResult: SunriseEvaluateResult?,
) {
    val colors = AppTheme.colors
    val dark = AppTheme.isDark
    val accentColor = HeroTheme.sunrise.accentDark
    val score = evaluateResult?.score ?: 0.0
    // Truncates toward zero for the ring and the level lookups. A score of 79.9 is drawn and
    // colored as 79.
    val scoreInt = score.toInt()
    val probability = evaluateResult?.morningProbability
    val probabilityOverall = probability?.overall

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
                spotColor = ComponentShadows.cardSoft,
                ambientColor = ComponentShadows.cardSoft,
                shape = RoundedCornerShape(AppDimensions.radiusLg),
            )
            .angledGradientBackground(
                135f,
                listOf(
                    colors.card to 0f,
                    colors.tipCardBgEnd to 1f,
                ),
                shape = RoundedCornerShape(AppDimensions.radiusLg),
            )
            .padding(14.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // ── 上部：评分环 + 文字信息 ──
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            Box(
                modifier = Modifier.size(96.dp),
                contentAlignment = Alignment.Center,
            ) {
                // A disc of the level color at 12% alpha sits under the ring at the same 96dp
                // size, tinting the ring's centre to match the score level.
                Box(
                    modifier = Modifier
                        .size(96.dp)
                        .background(
                            color = ScoreLevel.color(scoreInt, dark).copy(alpha = 0.12f),
                            shape = CircleShape,
                        ),
                )
                ScoreRing(
                    score = scoreInt,
                    ringSize = 96.dp,
                    strokeWidth = 8.dp,
                )
            }

            Column(
                modifier = Modifier
                    .weight(1f)
                    .padding(start = AppDimensions.spacingLg),
                horizontalAlignment = Alignment.Start,
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // levelEmoji gets the unrounded score, while the level text next to it gets
                    // scoreInt.
                    Text(text = levelEmoji(score), fontSize = AppDimensions.iconSm.value.sp)
                    Text(
                        text = ScoreLevel.level(scoreInt),
                        modifier = Modifier.padding(start = AppDimensions.spacingXs),
                        color = ScoreLevel.color(scoreInt, dark),
                        fontSize = AppDimensions.fontSm,
                        fontWeight = FontWeight.Bold,
                    )
                }
                Row(
                    modifier = Modifier.padding(top = 3.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The emoji and the verdict color both depend on wakeUpAdvice. The verdict
                    // text itself is built by buildSunriseVerdict from the whole result.
                    Text(text = wakeUpEmoji(evaluateResult?.wakeUpAdvice), fontSize = AppDimensions.fontLg)
                    Text(
                        text = buildSunriseVerdict(evaluateResult),
                        modifier = Modifier.padding(start = AppDimensions.spacingXs),
                        color = wakeUpColor(evaluateResult?.wakeUpAdvice, dark),
                        fontSize = AppDimensions.fontLg,
                        fontWeight = FontWeight.Bold,
                    )
                }
                // Limited to two lines with an ellipsis, so a long reason never adds more than two
                // lines of text to the card.
                Text(
                    text = buildSunriseDecisionReason(evaluateResult),
                    modifier = Modifier.padding(top = 4.dp),
                    color = colors.textSecondary,
                    fontSize = AppDimensions.fontXs,
                    lineHeight = 16.sp,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }

        // ── 中部：朝霞概率条 ──
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = AppDimensions.spacingMd)
                .angledGradientBackground(
                    90f,
                    probabilityGradient(probabilityOverall).map { (hex, p) ->
                        hexToColor(hex) to p.toFloat()
                    },
                    shape = RoundedCornerShape(AppDimensions.radiusMd),
                )
                .padding(horizontal = AppDimensions.spacingMd, vertical = AppDimensions.spacingSm),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // The background gradient of this strip comes from probabilityGradient as pairs of hex
            // color and position. These are converted above into Compose color stops at float
            // positions.
            Text(text = "🌅", fontSize = AppDimensions.iconMd.value.sp)
            Text(
                text = "朝霞概率", modifier = Modifier
                    .weight(1f)
                    .padding(start = AppDimensions.spacingXs),
                color = colors.textPrimary,
                fontSize = AppDimensions.fontSm,
                fontWeight = FontWeight.Bold,
            )
            // The percentage and the pill after it both use probabilityLevelColor, so the number
            // and its level label share one color for the same probability.
            Text(
                text = "${probabilityPercent(probabilityOverall)}%",
                color = hexToColor(probabilityLevelColor(probabilityOverall)),
                fontSize = AppDimensions.fontLg,
                fontWeight = FontWeight.Bold,
            )
            // A white label on a fully rounded pill filled with the level color. The text comes
            // from probabilityLevelText for the same overall probability.
            Text(
                text = probabilityLevelText(probabilityOverall),
                modifier = Modifier
                    .padding(start = AppDimensions.spacingXs)
                    .background(
                        color = hexToColor(probabilityLevelColor(probabilityOverall)),
                        shape = RoundedCornerShape(AppDimensions.radiusFull),
                    )
                    .padding(horizontal = 6.dp, vertical = 2.dp),
                color = Color.White,
                fontSize = 10.sp,
            )
        }

        // ── 底部：行动条（出发/到达/日出）──
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = AppDimensions.spacingMd)
                .angledGradientBackground(
                    90f,
                    listOf(
                        ComponentPalette.sunriseActionFrom to 0f,
                        ComponentPalette.sunriseActionTo to 1f,
                    ),
                    shape = RoundedCornerShape(AppDimensions.radiusMd),
                )
                .padding(vertical = AppDimensions.spacingSm),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // The three cells read departBefore, arriveBy and sunriseTime, and any empty value
            // shows the "--:--" placeholder. The sub lines come from wakeUpAtText, a fixed setup
            // hint and visibleSunriseText.
            ActionStripCell("⏰ 出发", evaluateResult?.wakeUpAdvice?.departBefore.orEmpty(), sub = wakeUpAtText(evaluateResult))
            ActionStripCell("📍 到达", evaluateResult?.wakeUpAdvice?.arriveBy.orEmpty(), sub = "提前架机")
            ActionStripCell("🌅 日出", evaluateResult?.sunriseTime.orEmpty(), sub = visibleSunriseText(evaluateResult))

        }
    }
}
