/*
 * Renders a full-screen detail page for one sunrise or sunset evaluation: a back header sits above
 * a panel whose segmented tabs switch between score, clarity (sunrise only), environment and time
 * panes. Every pane receives the mode flag and both nullable result objects. Each reads only the
 * result that matches the mode, through small selector helpers near the end of the file that
 * substitute 0.0, an empty string or a dash when a field is missing. The panel's only state is the
 * selected tab index and one scroll state shared by all panes. Cards share the metricsCard
 * modifier, the CardTitle header and the MetricGrid layout, and numbers pass through metricNum,
 * formatNumber, toFixed1/2 or clampScore before display.
 */
package com.jaltara.snapwhen.ui.page.prediction

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.jaltara.snapwhen.data.model.SunriseEvaluateResult
import com.jaltara.snapwhen.data.model.SunsetEvaluateResult
import com.jaltara.snapwhen.ui.nav.AppNav
import com.jaltara.snapwhen.ui.page.ScaffoldBackground
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.ui.component.SegmentedTabBar
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.ui.Alignment
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import com.jaltara.snapwhen.ui.component.ComponentShadows
import com.jaltara.snapwhen.ui.theme.SnapwhenColors
import com.jaltara.snapwhen.ui.component.ComponentPalette
import com.jaltara.snapwhen.ui.component.ComponentScrim
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.style.TextOverflow
import com.jaltara.snapwhen.data.model.MorningMistAssessment
import com.jaltara.snapwhen.domain.util.getAQIColor
import com.jaltara.snapwhen.domain.util.getAodDesc
import com.jaltara.snapwhen.domain.util.getClarityDesc
import com.jaltara.snapwhen.domain.util.getGlareDesc
import com.jaltara.snapwhen.domain.util.getPM25Desc
import com.jaltara.snapwhen.domain.util.getWindDesc
import androidx.compose.foundation.border
import com.jaltara.snapwhen.domain.util.colorIntensityText
import com.jaltara.snapwhen.domain.util.describeColorPalette
import com.jaltara.snapwhen.domain.util.gradientTypeText
import com.jaltara.snapwhen.domain.util.timeRangeText
import androidx.compose.ui.tooling.preview.Preview
import com.jaltara.snapwhen.domain.util.colorNameToHex
import com.jaltara.snapwhen.ui.theme.AppColors
import com.jaltara.snapwhen.ui.theme.SnapwhenTheme
import java.util.Locale
import kotlin.math.abs
import kotlin.math.floor
import com.jaltara.snapwhen.domain.util.getConfidenceBadgeStyle
import com.jaltara.snapwhen.domain.util.minutesBetweenHhmm
import com.jaltara.snapwhen.domain.util.probabilityPercent
import com.jaltara.snapwhen.ui.component.SegmentedTabItem

/**
 * Entry composable. The header stays fixed while the panel, given weight(1f), takes the remaining
 * height, so its inner verticalScroll gets a bounded size. The modifier order caps the column at
 * contentMaxWidth and centres it with wrapContentWidth, and the background is painted only on that
 * capped column. onBack defaults to popping AppNav; the previews pass a no-op.
 */
@Composable
fun DetailMetricsPage(
    predictMode: String,
    sunsetResult: SunsetEvaluateResult? = null,
    sunriseResult: SunriseEvaluateResult? = null,
    selectedDate: String = "",
    onBack: () -> Unit = { AppNav.pop() },
) {
    val c = AppTheme.colors
    ScaffoldBackground {
        Column(
            Modifier
                .fillMaxSize()
                .systemBarsPadding()
                .wrapContentWidth()
                .widthIn(max = AppDimensions.contentMaxWidth)
                .background(c.background),
        ) {
            MetricsNavHeader(onBack = onBack)
            DetailMetricsPanel(
                predictMode = predictMode,
                sunsetResult = sunsetResult,
                sunriseResult = sunriseResult,
                selectedDate = selectedDate,
                modifier = Modifier.weight(1f),
            )
        }
    }
}

/**
 * 详细指标面板。
 * 根据推演模式显示对应的指标 Tab + 可滚动的指标内容。
 *
 * 结构：
 * - 模式标签（日出/日落）
 * - Tab 栏
 * - 指标内容（可滚动）
 */
@Composable
fun DetailMetricsPanel(
    predictMode: String,
    sunsetResult: SunsetEvaluateResult? = null,
    sunriseResult: SunriseEvaluateResult? = null,
    selectedDate: String = "",
    modifier: Modifier = Modifier
) {
    // Any predictMode other than the exact string "sunrise", including an empty or misspelled one,
    // is treated as sunset mode.
    val colors = AppTheme.colors
    val isSunrise = predictMode == "sunrise"
    val accentColor = accentColor(isSunrise)
    // The tab list and the when block below must agree on indices. Sunrise has score 0, clarity 1,
    // env 2 and time 3; sunset has score 0, env 1 and time 2. In sunset mode, index 2 matches
    // neither the clarity branch nor the env check (1), so it reaches else and shows TimePane.
    val tabs = tabItems(isSunrise)
    // 切换推演模式时重置选中的 Tab
    var activeTabIndex by remember(predictMode) { mutableStateOf(0) }
    // Every pane shares this single scroll state, so without the reset below a newly selected pane
    // would open at the previous pane's scroll offset.
    val scrollState = rememberScrollState()

    // 切换 Tab 时重置滚动位置
    LaunchedEffect(activeTabIndex) { scrollState.scrollTo(0) }

    Column(modifier = modifier.fillMaxWidth()) {

        // ── 模式标签 ──
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = AppDimensions.spacingSm, bottom = AppDimensions.spacingXs),
            horizontalArrangement = Arrangement.Center
        ) {
            // The chip text comes from modeChipText, e.g. "🌅 日出模式" when selectedDate is shorter
            // than ten characters; the date part is appended only when formatShortDate produces
            // one.
            Text(
                text = modeChipText(isSunrise, selectedDate),
                modifier = Modifier
                    .background(colors.primaryLighter, CircleShape)
                    .padding(PaddingValues(start = 12.dp, end = 12.dp, top = 5.dp, bottom = 5.dp)),
                color = accentColor,
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold
            )
        }

        // ── Tab 栏 ──
        SegmentedTabBar(
            tabs,
            activeTabIndex,
            accentColor = accentColor,
            onTabChange = { activeTabIndex = it }
        )

        // ── 指标内容区（可滚动）──
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .verticalScroll(scrollState)
                .padding(bottom = AppDimensions.spacing2xl)
        ) {
            // 根据 tab 索引渲染对应指标面板
            when {
                // 评分
                activeTabIndex == 0 -> ScorePane(isSunrise, sunsetResult, sunriseResult)
                // 日出模式下的第二页是通透度
                isSunrise && activeTabIndex == 1 -> ClarityPane(sunriseResult)
                // 根据是否为日出模式，动态索引
                activeTabIndex == if (isSunrise) 2 else 1 -> EnvironmentPane(isSunrise, sunsetResult, sunriseResult)
                // 时间
                else -> TimePane(isSunrise, sunsetResult, sunriseResult)
            }
        }
    }
}

/**
 * 导航头
 * 高48dp，底部1dp边框
 * 左：‹ 返回，中：标题，右：占位
 */
@Composable
private fun MetricsNavHeader(onBack: () -> Unit) {
    // Lays out a fixed 48dp bar: a tappable back label, a title that takes all remaining width,
    // and a 48dp spacer on the right that offsets the back label so the title sits near the visual
    // centre.
    val colors = AppTheme.colors

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp)
            .background(colors.card)
            .drawBehind {
                // The line's y is inset by half the stroke so the whole 1dp stroke lies inside the
                // bar instead of half below it. drawBehind comes before the horizontal padding, so
                // the line spans the full bar width.
                val strokePx = 1.dp.toPx()
                drawLine(
                    color = colors.borderLight,
                    start = Offset(0f, size.height - strokePx / 2f),
                    end = Offset(size.width, size.height - strokePx / 2f),
                    strokeWidth = strokePx
                )
            }
            .padding(horizontal = AppDimensions.spacingLg),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // 返回按钮
        Row(
            modifier = Modifier.clickable { onBack() },
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Only the inner Row is clickable, so the tap target is the arrow and label rather
            // than the whole header.
            Text("‹", fontSize = 20.sp, color = colors.textPrimary)
            Text(
                "返回",
                fontSize = AppDimensions.fontBase,
                color = colors.textPrimary,
                modifier = Modifier.padding(start = 2.dp)
            )
        }

        // 标题（居中）
        Text(
            "详细指标",
            fontSize = AppDimensions.fontMd,
            fontWeight = FontWeight.Bold,
            color = colors.textPrimary,
            modifier = Modifier.weight(1f),
            textAlign = TextAlign.Center
        )

        // 右侧占位
        Spacer(modifier = Modifier.width(48.dp))
    }
}

/**
 * Shared card header used at the top of every card in this file: a 28dp rounded square that holds
 * the icon text on iconBg, followed by the bold title.
 */
@Composable
private fun CardTitle(icon: String, title: String, iconBg: Color) {
    val colors = AppTheme.colors
    Row(verticalAlignment = Alignment.CenterVertically) {
        Box(
            modifier = Modifier
                .size(28.dp)
                .background(iconBg, RoundedCornerShape(AppDimensions.radiusMd)),
            contentAlignment = Alignment.Center
        ) { Text(text = icon, fontSize = AppDimensions.fontBase) }
        Text(
            text = title,
            fontSize = AppDimensions.fontBase,
            fontWeight = FontWeight.Bold,
            color = colors.textPrimary,
            modifier = Modifier.padding(start = AppDimensions.spacingSm)
        )
    }
}

/**
 * Order matters here. The first padding acts as a margin on the top and sides only, so stacked
 * cards are spaced by spacingSm. Shadow, background and clip then all use the same large radius on
 * that inset area, and the final 14dp padding insets the card's content.
 */
private fun Modifier.metricsCard(colors: SnapwhenColors): Modifier = this.then(
    Modifier.fillMaxWidth()
        .padding(start = AppDimensions.spacingLg, top = AppDimensions.spacingSm, end = AppDimensions.spacingLg)
        .shadow(6.dp, RoundedCornerShape(AppDimensions.radiusLg),
            ambientColor = ComponentShadows.soft, spotColor = ComponentShadows.soft)
        .background(colors.card, RoundedCornerShape(AppDimensions.radiusLg))
        .clip(RoundedCornerShape(AppDimensions.radiusLg))
        .padding(14.dp)
)

// Score-composition card: one weight row per scene dimension plus an explanatory footnote.
@Composable
private fun WeightPane(sunrise: SunriseEvaluateResult?) {
    // Rows read sunrise.sceneFitness. When it is null, each bar shows score 0 and
    // weightPercent(null) yields an empty weight label. The mist row follows
    // morningMist.applicable, the same flag that radarApplicable and ScorePane test, so the three
    // stay consistent.
    val colors = AppTheme.colors
    val fitness = sunrise?.sceneFitness
    Column(
        modifier = Modifier.metricsCard(colors),
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.Top
    ) {
        CardTitle("🧮", "评分构成与权重", ComponentScrim.warmSurface)
        
        // Example: fireCloudScore 82.0 with weights.fireCloud 0.4 draws a bar filled to 82%,
        // prints "82" and labels it "权重 40%".
        WeightRow(
            label = "朝霞",
            score = fitness?.fireCloudScore ?: 0.0,
            weightText = weightPercent(fitness?.weights?.fireCloud),
            colorStart = colors.danger,
            colorEnd = ComponentPalette.warmAmber
        )
        // 云海晨雾子项：仅在 applicable 时渲染。
        if (sunrise?.morningMist?.applicable == true) {
            WeightRow(
                label = "云海晨雾",
                score = fitness?.seaOfCloudsScore ?: 0.0,
                weightText = weightPercent(fitness?.weights?.seaOfClouds),
                colorStart = ComponentPalette.mistInk,
                colorEnd = ComponentPalette.mistLight
            )
        }
        WeightRow(
            label = "日出圆盘",
            score = fitness?.sunDiscScore ?: 0.0,
            weightText = weightPercent(fitness?.weights?.sunDisc),
            colorStart = ComponentPalette.sunGoldLight,
            colorEnd = ComponentPalette.sunriseAccent
        )
        WeightRow(
            label = "剪影",
            score = fitness?.silhouetteScore ?: 0.0,
            weightText = weightPercent(fitness?.weights?.silhouette),
            colorStart = ComponentPalette.warmAmber,
            colorEnd = ComponentPalette.sceneSilhouetteEnd
        )
         WeightRow(
            label = "延时",
            score = fitness?.timelapseScore ?: 0.0,
            weightText = weightPercent(fitness?.weights?.timelapse),
            colorStart = ComponentPalette.sunGoldLight,
            colorEnd = ComponentPalette.warmAmber
        )
        // The first top padding separates the footnote from the last row. drawBehind then draws
        // the divider at the top of the area that follows, and the second padding pushes the text
        // below the line.
        Text(
            text = "ⓘ 权重随地形自适应：云海维度不成立（平原）时权重为 0，并按比例回填给朝霞与日出圆盘，因此各行权重之和恒为 100%。",
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = AppDimensions.spacingMd)
                .drawBehind {
                    // Thin divider line along the top edge
                    val strokeWidth = 1.dp.toPx()
                    drawLine(
                        color = colors.borderLight,
                        start = Offset(0f, strokeWidth / 2f),
                        end = Offset(size.width, strokeWidth / 2f),
                        strokeWidth = strokeWidth
                    )
                }
                .padding(top = AppDimensions.spacingMd),
            color = colors.textTertiary,
            fontSize = AppDimensions.fontXs,
            lineHeight = 16.sp
        )
    }
}

// Scene-fit breakdown card: lists the four scene scores with their percentage share.
@Composable
private fun SceneSharePane(sunset: SunsetEvaluateResult?) {
    val colors = AppTheme.colors
    Column(
        modifier = Modifier.metricsCard(colors),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        CardTitle(icon = "🧮", title = "场景适配构成", iconBg = ComponentScrim.warmSurface)
        // All four rows take their share from sceneSharePercent over the same four scores, so the
        // shares add up to roughly 100%, apart from rounding. Example: scores 80, 60, 40 and 20
        // show 40%, 30%, 20% and 10%. With a null result or a zero total, every share label is
        // empty.
        val f = sunset?.sceneFitness
        WeightRow("火烧云", f?.fireCloudScore ?: 0.0, sceneSharePercent(sunset, f?.fireCloudScore), colors.danger, colors.primary)
        WeightRow("落日圆盘", f?.sunDiscScore ?: 0.0, sceneSharePercent(sunset, f?.sunDiscScore), ComponentPalette.sunGoldLight, colors.primary)
        WeightRow("剪影", f?.silhouetteScore ?: 0.0, sceneSharePercent(sunset, f?.silhouetteScore), colors.primary, ComponentPalette.sceneSilhouetteEnd)
        WeightRow("延时", f?.timelapseScore ?: 0.0, sceneSharePercent(sunset, f?.timelapseScore), ComponentPalette.sunGoldLight, ComponentPalette.warmAmber)
        Text(
            text = "ⓘ 占比 = 各场景适配分 ÷ 四维总分，用于横向对比适配程度，不代表算法权重。",
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = AppDimensions.spacingMd)
                .drawBehind {
                    // Thin divider line along the top edge
                    val sw = 1.dp.toPx()
                    drawLine(colors.borderLight, Offset(0f, sw / 2), Offset(size.width, sw / 2), sw)
                }
                .padding(top = AppDimensions.spacingMd),
            color = colors.textTertiary,
            fontSize = AppDimensions.fontXs,
            lineHeight = 16.sp
        )
    }
}

// Draws a labelled score bar with a weight readout.
@Composable
private fun WeightRow(
    label: String, score: Double, weightText: String,
    colorStart: Color, colorEnd: Color
) {
    val colors = AppTheme.colors
    // Only the bar is clamped. A score of 130 fills the whole track (fraction 1.0) while the
    // number column still prints "130", and a score of -5 leaves the bar empty.
    val fraction = (score.coerceIn(0.0, 100.0) / 100.0).toFloat()

    Row(
        modifier = Modifier.fillMaxWidth().padding(top = AppDimensions.spacingSm),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = label,
            color = colors.textSecondary,
            fontSize = AppDimensions.fontSm,
            modifier = Modifier.width(62.dp)
        )
        // The track takes the width left over by the fixed 62dp label, 28dp score and 52dp weight
        // columns. The inner bar's fillMaxWidth(fraction) is measured against the track after its
        // horizontal padding, and the gradient spans only the filled part.
        Box(
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = AppDimensions.spacingSm)
                .height(12.dp)
                .background(colors.gaugeTrack, CircleShape)
        ) {
            Box(
                modifier = Modifier
                    .fillMaxWidth(fraction)
                    .height(12.dp)
                    .background(
                        Brush.horizontalGradient(listOf(colorStart, colorEnd)),
                        CircleShape
                    )
            )
        }
        Text(
            text = metricNum(score),
            color = colors.textPrimary,
            fontSize = AppDimensions.fontSm,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.width(28.dp),
            textAlign = TextAlign.End
        )
        Text(
            text = weightText,
            color = colors.textTertiary,
            fontSize = 10.sp,
            modifier = Modifier.width(52.dp),
            textAlign = TextAlign.End
        )
    }
}

// Draws the near-ground clarity pane: its metric cells, a description line,
// and the morning mist altitude section when it applies.
@Composable
private fun ClarityPane(sunrise: SunriseEvaluateResult?) {
    val colors = AppTheme.colors
    // Every cell falls back to 0 when nearGroundClarity is null, so a missing result renders as
    // zeros rather than dashes.
    val clarity = sunrise?.nearGroundClarity
    Column(Modifier.metricsCard(colors), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        CardTitle("\uD83D\uDC41\uFE0F", "\u8FD1\u5730\u901A\u900F\u5EA6\u660E\u7EC6", colors.successBg)
        // Six cells in three columns give MetricGrid two full rows. Humidity is rounded to a whole
        // number with Math.round, while the other values keep one or two decimals through
        // toFixed1/toFixed2; for example, a dewPointSpread of 2.46 shows as 2.5.
        val cells = arrayOf(
            ClarityCell("${Math.round(clarity?.relativeHumidity ?: 0.0)}%", "\u76F8\u5BF9\u6E7F\u5EA6", colors.textPrimary),
            ClarityCell("${toFixed1(clarity?.dewPointSpread ?: 0.0)}\u2103", "\u9732\u70B9\u5DEE", colors.textOrange),
            ClarityCell(toFixed2(clarity?.effectiveAod ?: 0.0), "\u6709\u6548 AOD", colors.purple),
            ClarityCell(toFixed2(clarity?.aod ?: 0.0), "\u6574\u67F1 AOD", colors.purple),
            ClarityCell(toFixed2(clarity?.hygroscopicGrowthFactor ?: 0.0), "\u5438\u6E7F\u56E0\u5B50", colors.purple),
            ClarityCell("${toFixed1(clarity?.visibilityKm ?: 0.0)}km", "\u80FD\u89C1\u5EA6", colors.success),
        )
        Box(Modifier.fillMaxWidth().padding(top = AppDimensions.spacingSm), contentAlignment = Alignment.TopStart) {
            // The lambda destructures each ClarityCell by position (component1 to component3) into
            // value, label and colour, so the order of those components decides which text and
            // colour each cell shows.
            MetricGrid(3, cells.asList()) { (value, label, color) ->
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(value, color = color, fontSize = AppDimensions.fontBase, fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center, maxLines = 1)
                    Text(label, color = AppTheme.colors.textTertiary, fontSize = AppDimensions.fontXs, textAlign = TextAlign.Center, maxLines = 1)
                }
            }
        }
        // The description and its hairline are skipped entirely when the text is null or empty.
        val desc = sunrise?.nearGroundClarity?.description.orEmpty()
        if (desc.isNotEmpty()) {
            Text(desc,
                modifier = Modifier.fillMaxWidth().padding(top = AppDimensions.spacingMd).topHairline(color = colors.borderLight),
                color = colors.textTertiary, fontSize = AppDimensions.fontXs, lineHeight = 16.sp)
        }
    }

    // The mist card is a sibling of the clarity card in the scrolling column and is shown only
    // when morningMist exists and is applicable.
    val mist = sunrise?.morningMist
    if (mist != null && mist.applicable) {
        Column(Modifier.metricsCard(colors), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            CardTitle("\u26F0\uFE0F", "云海海拔轴", ComponentPalette.mistSurface)
            MistAltitudeAxis(mist)
        }
    }
}

@Composable
private fun ClarityMetricCell(
    value: String,
    label: String,
    color: Color
) {
    val t = AppTheme.colors
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 0.dp, vertical = AppDimensions.spacingSm)
            .background(t.backgroundSecondary, RoundedCornerShape(AppDimensions.radiusMd)),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        Text(
            text = value,
            fontSize = AppDimensions.fontBase,
            color = color,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
        Text(
            text = label,
            fontSize = 9.sp,
            color = t.textTertiary,
            maxLines = 1,
            overflow = TextOverflow.Clip,
            modifier = Modifier.padding(top = 2.dp)
        )
    }
}

// Lays out the site elevation, fog top and basin rows of the morning mist assessment,
// plus its verdict line.
@Composable
private fun MistAltitudeAxis(mist: MorningMistAssessment?) {
    val c = AppTheme.colors
    // site stays nullable, so an elevation of 0 m still draws a row. The fog top and basin minimum
    // default to 0.0, and their rows are hidden at or below 0.
    val site = mist?.siteElevationMeters
    val top = mist?.fogTopEstimateMeters ?: 0.0
    val low = mist?.basinMinElevationMeters ?: 0.0
    val verdict = mist?.verdict ?: ""
    Column(
        Modifier
            .fillMaxWidth()
            .padding(top = AppDimensions.spacingSm)
            .background(c.skyLighter, RoundedCornerShape(AppDimensions.radiusMd))
            .padding(AppDimensions.spacingSm)
    ) {
        if (site != null) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text("${metricNum(site)}m", modifier = Modifier.width(52.dp), color = c.textSecondary, fontSize = AppDimensions.fontXs)
                Box(Modifier.weight(1f).height(2.dp).background(ComponentPalette.mistLine))
                Text("● 机位 ${metricNum(site)}m", color = c.success, fontSize = AppDimensions.fontXs, fontWeight = FontWeight.Bold)
            }
        }
        // The fog-top row needs top > 0. The basin band below needs both low > 0 and top > 0, so a
        // basin value without a fog-top estimate is never drawn.
        if (top > 0.0) {
            Row(Modifier.fillMaxWidth().padding(top = AppDimensions.spacingSm), verticalAlignment = Alignment.CenterVertically) {
                Text("${metricNum(top)}m", modifier = Modifier.width(52.dp), color = c.textTertiary, fontSize = AppDimensions.fontXs)
                // dashedBottomLine takes its dash lengths in dp, here 3 on and 3 off, and converts
                // them by density inside the modifier.
                Box(Modifier.weight(1f).height(1.dp).dashedBottomLine(ComponentPalette.mistInk, 2.dp, floatArrayOf(3f, 3f)))
                Text("雾顶估算 ${metricNum(top)}m", color = ComponentPalette.mistInk, fontSize = AppDimensions.fontXs)
            }
        }
        if (low > 0.0 && top > 0.0) {
            Row(Modifier.fillMaxWidth().padding(top = AppDimensions.spacingSm), verticalAlignment = Alignment.CenterVertically) {
                Text("${metricNum(low)}m", modifier = Modifier.width(52.dp), color = c.textTertiary, fontSize = AppDimensions.fontXs)
                Box(Modifier.weight(1f).height(12.dp).background(Brush.horizontalGradient(listOf(ComponentPalette.mistInk, ComponentPalette.mistLight)), RoundedCornerShape(3.dp)))
                Text("云海带", color = ComponentPalette.mistInk, fontSize = AppDimensions.fontXs)
            }
        }
        // The verdict banner always uses the success colours and a check mark, whatever the
        // verdict text says.
        if (verdict.isNotEmpty()) {
            Text(
                "✅ $verdict",
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = AppDimensions.spacingSm)
                    .background(c.successBg, RoundedCornerShape(AppDimensions.radiusMd))
                    .padding(horizontal = AppDimensions.spacingSm, vertical = 7.dp),
                color = c.success,
                fontSize = AppDimensions.fontXs,
                fontWeight = FontWeight.Bold
            )
        }
    }
}

// Lays out the cloud distribution card and the environment metrics card.
@Composable
private fun EnvironmentPane(
    isSunrise: Boolean,
    sunset: SunsetEvaluateResult?,
    sunrise: SunriseEvaluateResult?
) {
    // Builds two cards: cloud layers first, then a two-column grid of metric cells. Every value
    // comes from a selector that picks the sunrise or sunset sub-object by isSunrise and defaults
    // to 0.0.
    val colors = AppTheme.colors

    // Cloud layers
    Column(modifier = Modifier.metricsCard(colors)) {
        CardTitle("☁️", "云层分布", colors.skyLighter)
        CloudRow(
            label = "高云",
            percent = cloudHigh(isSunrise, sunset, sunrise),
            note = "利于朝霞染色",
            colorStart = ComponentPalette.cloudPurple,
            colorEnd = colors.sky
        )
        CloudRow(
            label = "中云",
            percent = cloudMid(isSunrise, sunset, sunrise),
            note = "辅助色彩层次",
            colorStart = ComponentPalette.cloudGray,
            colorEnd = ComponentPalette.cloudGrayLight
        )
        // The low-cloud note is computed from its own cloudLow call, so it always matches the
        // percentage shown on this row.
        CloudRow(
            label = "低云",
            percent = cloudLow(isSunrise, sunset, sunrise),
            note = lowCloudNote(isSunrise, cloudLow(isSunrise, sunset, sunrise)),
            colorStart = colors.danger,
            colorEnd = ComponentPalette.cloudLowRose
        )
    }

    // Environment metrics
    Column(modifier = Modifier.metricsCard(colors)) {
        CardTitle("📊", "环境指标", colors.successBg)

        // The values are read once here so that each cell's number and badge come from the same
        // reading.
        val pm25Value = pm25(isSunrise, sunset, sunrise)
        val aodValue = aod(isSunrise, sunset, sunrise)
        val glareValue = glareScore(isSunrise, sunset, sunrise)
        val activityValue = activityScore(isSunrise, sunset, sunrise)
        val windValue = windSpeed(isSunrise, sunset, sunrise)

        // Both modes end up with six cells, in three rows of two. Sunset inserts sky clarity after
        // AOD, and sunrise inserts wind speed after activity. The order of this list is the
        // on-screen reading order.
        val cells = buildList {
            add(EnvCellSpec(
                value = formatNumber(pm25Value),
                label = "PM2.5",
                badge = getPM25Desc(pm25Value),
                valueColor = getAQIColor(pm25Value).metricColor(colors.textPrimary),
                badgeBg = colors.successBg
            ))
            add(EnvCellSpec(
                value = formatNumber(aodValue),
                label = "光学厚度",
                badge = getAodDesc(aodValue),
                valueColor = colors.purple,
                badgeBg = colors.purpleLighter
            ))
            if (!isSunrise) {
                // Clarity is capped at 100 before both the number and getClarityDesc see it, so a
                // raw 120 is shown and described as 100.
                val clarityScore = minOf(sunset?.clarityScore ?: 0.0, 100.0)
                add(EnvCellSpec(
                    value = metricNum(clarityScore),
                    label = "天空通透度",
                    badge = getClarityDesc(clarityScore),
                    valueColor = colors.success,
                    badgeBg = colors.successBg
                ))
            }
            add(EnvCellSpec(
                value = metricNum(glareValue),
                label = "刺眼度",
                badge = getGlareDesc(glareValue),
                valueColor = colors.warning,
                badgeBg = colors.warningBg
            ))
            add(EnvCellSpec(
                value = metricNum(activityValue),
                label = "大气活跃度",
                badge = activityBadge(isSunrise, sunset, sunrise),
                valueColor = colors.info,
                badgeBg = colors.infoBg
            ))
            if (isSunrise) {
                add(EnvCellSpec(
                    value = formatNumber(windValue),
                    label = "风速 m/s",
                    badge = getWindDesc(windValue),
                    valueColor = colors.sky,
                    badgeBg = colors.skyLighter
                ))
            }
            // successRate caps and rounds the rate, e.g. 87.6 becomes 88 and 130 becomes 100.
            // successBadge then bands that rounded value.
            add(EnvCellSpec(
                value = "${successRate(isSunrise, sunset, sunrise)}%",
                label = "拍摄成功率",
                badge = successBadge(successRate(isSunrise, sunset, sunrise)),
                valueColor = colors.success,
                badgeBg = colors.successBg
            ))
        }

        Box(modifier = Modifier.fillMaxWidth().padding(top = AppDimensions.spacingSm), contentAlignment = Alignment.TopStart) {
            MetricGrid(columns = 2, cells = cells) { cell ->
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(cell.badgeBg, RoundedCornerShape(10.dp))
                        .padding(horizontal = AppDimensions.spacingSm, vertical = 10.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(4.dp)
                ) {
                    Text(
                        text = cell.value,
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Bold,
                        color = cell.valueColor
                    )
                    Text(text = cell.label, fontSize = 11.sp, color = AppTheme.colors.textSecondary)
                    Box(
                        modifier = Modifier
                            .background(cell.badgeBg, RoundedCornerShape(4.dp))
                            .padding(horizontal = AppDimensions.spacingSm, vertical = 4.dp)
                    ) {
                        Text(text = cell.badge, fontSize = 10.sp, color = cell.valueColor)
                    }
                }
            }
        }
    }
}

// Draws a labelled percentage row with a gradient gauge and a short note beneath it.
@Composable
private fun CloudRow(label: String, percent: Double, note: String, colorStart: Color, colorEnd: Color) {
    val c = AppTheme.colors
    // As in WeightRow, only the bar is clamped. The printed percentage goes through formatNumber,
    // so 37.456 prints "37.46%" while the bar fills 37.456% of the track.
    val pct = (percent.coerceIn(0.0, 100.0) / 100.0).toFloat()

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = AppDimensions.spacingSm),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // 标签 + 百分比数值
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 5.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            Text(
                text = label,
                modifier = Modifier.weight(1f),
                color = c.textSecondary,
                fontSize = AppDimensions.fontSm
            )
            Text(
                text = formatNumber(percent) + "%",
                color = c.textPrimary,
                fontSize = AppDimensions.fontSm,
                fontWeight = FontWeight.Bold
            )
        }

        // 仪表盘进度条（圆角）
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(8.dp)
                .background(c.gaugeTrack, CircleShape)
        ) {
            Box(
                modifier = Modifier
                    .fillMaxWidth(pct)
                    .height(8.dp)
                    .background(
                        brush = Brush.horizontalGradient(listOf(colorStart, colorEnd)),
                        shape = CircleShape
                    )
            )
        }

        Text(
            text = note,
            modifier = Modifier.padding(top = 3.dp),
            color = c.textTertiary,
            fontSize = 10.sp
        )
    }
}

// Lays out a value, a label and a badge in a column
// on a background of the given colour.
@Composable
private fun EnvCell(value: String, label: String, badge: String, color: Color, bg: Color) {
    val colors = AppTheme.colors
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = AppDimensions.spacingMd)
            .background(bg, RoundedCornerShape(AppDimensions.radiusLg)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(value, color = color, fontSize = AppDimensions.fontMd, fontWeight = FontWeight.Bold)
        Text(label, color = colors.textTertiary, fontSize = 10.sp, modifier = Modifier.padding(top = 2.dp))
        Text(
            badge,
            color = color,
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier
                .padding(top = 5.dp)
                .background(colors.card, CircleShape)
                .padding(horizontal = 8.dp, vertical = 2.dp),
        )
    }
}

@Composable
private fun TimePane(isSunrise: Boolean, sunset: SunsetEvaluateResult?, sunrise: SunriseEvaluateResult?) {
    // Card A lists window and timelapse rows chosen by mode. Card B, shown for sunset only,
    // displays the predicted colours. Card C, the confidence card, is always added last.
    val colors = AppTheme.colors
    // --- Card A: 拍摄窗口与延时参数（日出显示拍摄窗口；日落显示拍摄窗口+方位+延时参数）---
    Column(modifier = Modifier.metricsCard(colors), horizontalAlignment = Alignment.Start) {
        CardTitle(
            icon = if (isSunrise) "🎬" else "📐",
            title = if (isSunrise) "拍摄窗口与延时参数" else "拍摄窗口 · 方位 · 延时",
            iconBg = colors.purpleLighter
        )
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = AppDimensions.spacingSm)
                .border(1.dp, colors.border, RoundedCornerShape(AppDimensions.radiusMd))
                .clip(RoundedCornerShape(AppDimensions.radiusMd)),
            horizontalAlignment = Alignment.Start
        ) {
            // Sunrise rows: the window with its duration as a side note, then interval, frame
            // count, clip length at 30 fps, and the blue and golden hours, with missing times
            // formatted by timeRangeText.
            if (isSunrise) {
                InfoRow("拍摄窗口", sunriseWindowText(sunrise), sunriseWindowSub(sunrise))
                InfoRow("拍摄间隔", intervalText(isSunrise, sunset, sunrise), "")
                InfoRow("预计帧数", frameCountText(isSunrise, sunset, sunrise), "")
                InfoRow("成片时长", clipLengthText(isSunrise, sunset, sunrise), "30fps")
                InfoRow("蓝调时段", timeRangeText(sunrise?.blueHour?.start, sunrise?.blueHour?.end), "")
                InfoRow("黄金时段", timeRangeText(sunrise?.goldenHour?.start, sunrise?.goldenHour?.end), "")
            } else {
                // takeIf turns an empty string into null, so both a null and an empty time fall
                // through to "--:--".
                InfoRow("可见日落", sunset?.sunsetTime?.takeIf { it.isNotEmpty() } ?: "--:--", "")
                InfoRow("天文日落", sunset?.astronomicalSunset?.takeIf { it.isNotEmpty() } ?: "--:--", "转剪影")
                InfoRow("黄金时段", timeRangeText(sunset?.goldenHour?.start, sunset?.goldenHour?.end), "")
                InfoRow("蓝调时段", timeRangeText(sunset?.blueHour?.start, sunset?.blueHour?.end), "")
                InfoRow("日落方位", sunsetAzimuthText(sunset), azimuthDirectionText(sunset))
                // The timelapse row shows the range and interval as its value and reuses
                // clipLengthText as the trailing note.
                InfoRow("延时参数", timelapseParamText(sunset), clipLengthText(isSunrise, sunset, sunrise))
            }
        }
    }

    // --- Card B: 色彩预测（仅日落显示）---
    if (!isSunrise) {
        Column(modifier = Modifier.metricsCard(colors), horizontalAlignment = Alignment.Start) {
            CardTitle(icon = "🎨", title = "色彩预测", iconBg = colors.purpleLighter)
            // 主色
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text(text = "主色", color = colors.textSecondary, fontSize = AppDimensions.fontXs, modifier = Modifier.width(40.dp))
                // Shows up to four primary swatches, or three default colours when no primary
                // colours are predicted, so unlike the secondary row below this row is never
                // empty.
                ColorSwatchRow(swatches = sunsetSwatches(sunset), modifier = Modifier.weight(1f).padding(start = AppDimensions.spacingXs))
                Text(
                    text = describeColorPalette(sunset?.colorPrediction?.primaryColors),
                    color = colors.textOrange,
                    fontSize = AppDimensions.fontXs
                )
            }
            // 副色
            val secondarySwatches = sunsetSecondarySwatches(sunset)
            // The secondary row is omitted when there are no secondary colour names, because
            // sunsetSecondarySwatches has no default.
            if (secondarySwatches.isNotEmpty()) {
                Row(modifier = Modifier.fillMaxWidth().padding(top = AppDimensions.spacingSm), verticalAlignment = Alignment.CenterVertically) {
                    Text(text = "副色", color = colors.textSecondary, fontSize = AppDimensions.fontXs, modifier = Modifier.width(40.dp))
                    ColorSwatchRow(swatches = secondarySwatches, modifier = Modifier.weight(1f).padding(start = AppDimensions.spacingXs))
                    Text(
                        text = describeColorPalette(sunset?.colorPrediction?.secondaryColors),
                        color = colors.textTertiary,
                        fontSize = AppDimensions.fontXs
                    )
                }
            }
            Row(modifier = Modifier.fillMaxWidth().padding(top = AppDimensions.spacingSm), verticalAlignment = Alignment.CenterVertically) {
                // The full-colour duration falls back to "—" through colorDurationValue. The
                // intensity and gradient labels come from the domain formatters, which receive the
                // raw nullable values.
                Text(text = "满色 ${colorDurationValue(sunset)}", color = colors.textSecondary, fontSize = AppDimensions.fontXs)
                Text(text = colorIntensityText(sunset?.colorPrediction?.colorIntensity), color = colors.textSecondary, fontSize = AppDimensions.fontXs, modifier = Modifier.padding(start = AppDimensions.spacingMd))
                Text(text = gradientTypeText(sunset?.colorPrediction?.gradientType), color = colors.textSecondary, fontSize = AppDimensions.fontXs, modifier = Modifier.padding(start = AppDimensions.spacingMd))
            }
        }
    }

    // --- Card C: 置信度评估 ---
    ConfidenceCard(isSunrise = isSunrise, sunset = sunset, sunrise = sunrise)
}

// Labelled metric row: key, bold value and an optional trailing note, under a top hairline.
@Composable
private fun InfoRow(key: String, value: String, sub: String) {
    // The hairline is applied after the padding, so it is drawn at the top of each row's inner
    // area. Because drawBehind does not affect layout, every row, including the first, gets a line
    // without growing taller.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = AppDimensions.spacingMd, vertical = AppDimensions.spacingSm)
            .topHairline(AppTheme.colors.borderLight),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = key,
            modifier = Modifier.width(76.dp),
            color = AppTheme.colors.textSecondary,
            fontSize = AppDimensions.fontXs
        )
        Text(
            text = value,
            modifier = Modifier.weight(1f),
            color = AppTheme.colors.textPrimary,
            fontSize = AppDimensions.fontSm,
            fontWeight = FontWeight.Bold
        )
        // An empty sub hides the note; rows with no extra detail pass "" explicitly.
        if (sub.isNotEmpty()) {
            Text(
                text = sub,
                modifier = Modifier.padding(start = AppDimensions.spacingXs),
                color = AppTheme.colors.textTertiary,
                fontSize = 10.sp
            )
        }
    }
}

// Row of bordered colour squares, spaced apart after the first one.
@Composable
private fun ColorSwatchRow(swatches: List<Color>, modifier: Modifier = Modifier) {
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.Start
    ) {
        // Spacing is applied as start padding on every swatch except the first, so the row starts
        // flush. Each border is drawn over the fill with the same small radius.
        swatches.forEachIndexed { index, color ->
            Box(
                modifier = Modifier
                    .padding(start = if (index == 0) 0.dp else 6.dp)
                    .size(22.dp)
                    .background(color, RoundedCornerShape(AppDimensions.radiusSm))
                    .border(1.dp, AppTheme.colors.border, RoundedCornerShape(AppDimensions.radiusSm))
            )
        }
    }
}

// 固定 K 列网格：cells.chunked(columns)，不足的行末补占位 Spacer 保列宽
@Composable
private fun <T> MetricGrid(
    columns: Int,
    cells: List<T>,
    cell: @Composable (T) -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm), horizontalAlignment = Alignment.Start) {
        // chunked needs columns > 0. Example: five cells in two columns give rows of 2, 2 and 1,
        // and the last row gets one weighted Spacer so its single cell stays half width instead of
        // stretching across.
        cells.chunked(columns).forEach { rowItems ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm),
                verticalAlignment = Alignment.Top,
            ) {
                rowItems.forEach { item -> Box(modifier = Modifier.weight(1f)) { cell(item) } }
                repeat(columns - rowItems.size) { Spacer(Modifier.weight(1f)) }
            }
        }
    }
}

/** 顶部 1dp hairline（drawBehind 不参与布局，不撑高） */
private fun Modifier.topHairline(color: Color): Modifier = this.drawBehind {
    // The line is centred half a stroke below the top, so the full 1dp falls inside the bounds.
    val hairline = 1.dp.toPx()
    drawLine(
        color = color,
        start = androidx.compose.ui.geometry.Offset(0f, hairline / 2f),
        end = androidx.compose.ui.geometry.Offset(size.width, hairline / 2f),
        strokeWidth = hairline,
    )
}

/** 底边虚线（drawBehind 非布局；dashes 以 dp 计，按 density 换算） */
private fun Modifier.dashedBottomLine(
    color: Color,
    width: androidx.compose.ui.unit.Dp,
    dashes: FloatArray,
): Modifier = this.drawBehind {
    // Only dashes[0] and dashes[1] are read, so the array needs at least two entries. Each is
    // multiplied by density to turn dp into pixels; for example, 3f at density 3.0 gives 9px
    // dashes and gaps. The line is centred half a stroke above the bottom edge.
    val strokePx = width.toPx()
    val y = size.height - strokePx / 2f
    drawLine(
        color = color,
        start = androidx.compose.ui.geometry.Offset(0f, y),
        end = androidx.compose.ui.geometry.Offset(size.width, y),
        strokeWidth = strokePx,
        pathEffect = androidx.compose.ui.graphics.PathEffect.dashPathEffect(
            floatArrayOf(dashes[0] * density, dashes[1] * density), 0f
        ),
    )
}

/**
 * An interval of 0.0 is treated like a missing one and shows "—". Otherwise, 5.0 prints "5 秒"
 * because metricNum drops the trailing .0.
 */
private fun intervalText(isSunrise: Boolean, sunset: SunsetEvaluateResult?, sunrise: SunriseEvaluateResult?): String {
    val interval = if (isSunrise) sunrise?.timelapseAdvice?.intervalSeconds else sunset?.timelapseAdvice?.intervalSeconds
    return if (interval != null && interval != 0.0) "${metricNum(interval)} 秒" else "—"
}

/**
 * Frame counts are Doubles, so 600.0 prints "600 帧"; zero or null shows "—".
 */
private fun frameCountText(isSunrise: Boolean, sunset: SunsetEvaluateResult?, sunrise: SunriseEvaluateResult?): String {
    val frames = if (isSunrise) sunrise?.timelapseAdvice?.totalFrames else sunset?.timelapseAdvice?.totalFrames
    return if (frames != null && frames != 0.0) "${metricNum(frames)} 帧" else "—"
}

/**
 * Uses the same frame source as frameCountText, so the two rows agree. For example, 900 frames
 * gives 30 seconds, and 45 frames gives 1.5, which rounds to 2.
 */
private fun clipLengthText(isSunrise: Boolean, sunset: SunsetEvaluateResult?, sunrise: SunriseEvaluateResult?): String {
    val frames = if (isSunrise) sunrise?.timelapseAdvice?.totalFrames else sunset?.timelapseAdvice?.totalFrames
    if (frames == null || frames == 0.0) return "—"
    // 按 30 帧每秒换算成片时长
    val sec = Math.round(frames / 30.0)
    return "成片 $sec 秒"
}

/**
 * Returns "—" only when there is no advice at all. A zero interval leaves the interval part empty
 * but keeps the full-width space separator after the range.
 */
private fun timelapseParamText(sunset: SunsetEvaluateResult?): String {
    val advice = sunset?.timelapseAdvice ?: return "—"
    val range = timeRangeText(advice.startTime, advice.endTime)
    val interval = if (advice.intervalSeconds != 0.0) "${metricNum(advice.intervalSeconds)} 秒" else ""
    return "$range　$interval"
}

/**
 * Rounds to whole degrees, so 292.6 shows "293°"; a null azimuth shows "—".
 */
private fun sunsetAzimuthText(sunset: SunsetEvaluateResult?): String {
    val az = sunset?.sunsetAzimuth ?: return "—"
    return "${Math.round(az)}°"
}

private fun azimuthDirectionText(sunset: SunsetEvaluateResult?): String {
    val az = sunset?.sunsetAzimuth ?: return ""
    val directions = listOf("正北", "东北", "正东", "东南", "正南", "西南", "正西", "西北")
    // Double remainder keeps the sign, so adding 360 and taking the remainder again maps any angle
    // into [0, 360); for example, -30 becomes 330. Each direction covers 45°, and index 8 wraps to
    // north: 350 / 45 = 7.78 rounds to 8, and 8 % 8 = 0 gives 正北, while 300 / 45 = 6.67 rounds to
    // 7 and gives 西北.
    val normalized = ((az % 360.0) + 360.0) % 360.0
    val index = (Math.round(normalized / 45.0).toInt() % 8)
    return directions[index]
}

/**
 * 火烧云持续时长估计，缺省时显示破折号。
 */
private fun colorDurationValue(sunset: SunsetEvaluateResult?): String {
    val durationText = sunset?.burnskyIntensity?.durationEstimate
    return if (durationText.isNullOrEmpty()) "—" else durationText
}

/**
 * At most four names are taken. Each goes through colorNameToHex and then metricColor, with
 * AppColors.primary as the argument.
 */
private fun sunsetSwatches(sunset: SunsetEvaluateResult?): List<Color> {
    val primary = sunset?.colorPrediction?.primaryColors.orEmpty()
    if (primary.isNotEmpty()) {
        return primary.take(4).map { colorNameToHex(it).metricColor(AppColors.primary) }
    }
    return listOf(AppColors.danger, AppColors.primary, ComponentPalette.warmYellow)
}

private fun sunsetSecondarySwatches(sunset: SunsetEvaluateResult?): List<Color> {
    val secondary = sunset?.colorPrediction?.secondaryColors.orEmpty()
    return secondary.take(4).map { colorNameToHex(it).metricColor(AppColors.primary) }
}

/**
 * This helper and the two after it pick the uncertainty block for the mode and return an empty
 * string or list when the block or its field is missing, so ConfidenceCard never handles nulls.
 */
private fun rawConfidenceLevel(isSunrise: Boolean, sunset: SunsetEvaluateResult?, sunrise: SunriseEvaluateResult?): String {
    val uncertainty = if (isSunrise) sunrise?.uncertainty else sunset?.uncertainty
    return uncertainty?.confidenceLevel.orEmpty()
}

private fun uncertaintySources(isSunrise: Boolean, sunset: SunsetEvaluateResult?, sunrise: SunriseEvaluateResult?): List<String> {
    val uncertainty = if (isSunrise) sunrise?.uncertainty else sunset?.uncertainty
    return uncertainty?.uncertaintySources.orEmpty()
}

private fun confidenceRecommendation(isSunrise: Boolean, sunset: SunsetEvaluateResult?, sunrise: SunriseEvaluateResult?): String {
    val uncertainty = if (isSunrise) sunrise?.uncertainty else sunset?.uncertainty
    return uncertainty?.recommendation.orEmpty()
}

/**
 * NaN prints "0" here rather than metricNum's "NaN". Otherwise the value is first rounded to two
 * decimals: 12.3456 becomes round(1234.56) = 1235, then 12.35, and 3.0 prints "3".
 */
private fun formatNumber(value: Double): String {
    if (value.isNaN()) return "0"
    return metricNum(Math.round(100 * value) / 100.0)
}

/**
 * 模拟 `Number.prototype.toFixed(1)`。
 */
private fun toFixed1(value: Double): String = "%.1f".format(Locale.US, value)

/**
 * 模拟 `Number.prototype.toFixed(2)`。
 */
private fun toFixed2(value: Double): String = "%.2f".format(Locale.US, value)

/**
 * 模拟 JS 数字转字符串，确保整数不带小数点。
 */
private fun metricNum(value: Double): String {
    // Whole numbers below 1e15 in magnitude print without a fraction, e.g. 42.0 gives "42" and
    // -3.0 gives "-3". A value such as 2.5 falls through to Double.toString and prints "2.5". The
    // 1e15 bound keeps the value well inside the range toLong can hold exactly.
    if (value.isNaN()) return "NaN"
    if (value.isInfinite()) return if (value > 0) "Infinity" else "-Infinity"
    return if (value == floor(value) && abs(value) < 1e15) {
        value.toLong().toString()
    } else {
        value.toString()
    }
}

/**
 * Renders sunset mode from a result that holds only a score. The date string is too short for
 * formatShortDate, so the chip shows no date.
 */
@Preview(showBackground = true, backgroundColor = 0xFFF6F8FC)
@Composable
private fun DetailMetricsPageSunsetPreview() {
    SnapwhenTheme {
        DetailMetricsPage(
            predictMode = "sunset",
            sunsetResult = SunsetEvaluateResult(score = 72.0),
            sunriseResult = null,
            selectedDate = "今天",
            onBack = {},
        )
    }
}

/**
 * Sunrise counterpart of the preview above; it also shows the four-tab layout.
 */
@Preview(showBackground = true, backgroundColor = 0xFFF6F8FC)
@Composable
private fun DetailMetricsPageSunrisePreview() {
    SnapwhenTheme {
        DetailMetricsPage(
            predictMode = "sunrise",
            sunsetResult = null,
            sunriseResult = SunriseEvaluateResult(score = 68.0),
            selectedDate = "今天",
            onBack = {},
        )
    }
}

// Score pane of the detail metrics page: a card with a radar chart, followed by the
// sunrise weight pane or the sunset scene share pane.
@Composable
private fun ScorePane(
    isSunrise: Boolean,
    sunset: SunsetEvaluateResult?,
    sunrise: SunriseEvaluateResult?,
) {
    // The radar's labels, values and applicability flags come from three parallel six-element
    // lists that must keep the same axis order; in sunrise mode the mist axis is index 2.
    val colors = AppTheme.colors
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start, modifier = Modifier
        .metricsCard(colors)) {
        CardTitle(icon = "📡", title = "核心指标雷达", iconBg = colors.infoBg)
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = AppDimensions.spacingXs),
            contentAlignment = Alignment.Center,
        ) {
            RadarChart(
                labels = radarLabels(isSunrise),
                values = radarValues(isSunrise, sunset, sunrise),
                // 逐维可用性
                applicable = radarApplicable(isSunrise, sunrise),
                isSunrise = isSunrise,
            )
        }
        // 日出态：「云海晨雾」轴不适用时显示说明
        if (isSunrise) {
            // sunrise 未拿到或 !applicable 都视为不适用
            val cloudSeaApplicable = sunrise?.morningMist?.applicable == true
            // The note uses the same test as radarApplicable, so it appears exactly when the mist
            // axis is flagged off, including when sunrise is null.
            if (!cloudSeaApplicable) {
                Text(
                    text = "ⓘ 平原地形无云海机制，「云海晨雾」轴不适用，已从雷达中移除；其权重已回填给朝霞与日出圆盘。",
                    color = colors.textTertiary,
                    fontSize = AppDimensions.fontXs,
                    lineHeight = 16.sp,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = AppDimensions.spacingMd)
                        .drawBehind {
                            val h = 1.dp.toPx()
                            drawLine(colors.borderLight, Offset(0f, h / 2), Offset(size.width, h / 2), h)
                        }
                        .padding(top = AppDimensions.spacingMd),
                )
            }
        }
    }
    // The weight or share card is added as a separate card below the radar card in the scrolling
    // column.
    if (isSunrise) {
        WeightPane(sunrise = sunrise)
    } else {
        SceneSharePane(sunset = sunset)
    }
}

// Prediction confidence card: shows a level badge, the uncertainty sources and a
// recommendation.
@Composable
private fun ConfidenceCard(
    isSunrise: Boolean,
    sunset: SunsetEvaluateResult?,
    sunrise: SunriseEvaluateResult?
) {
    val colors = AppTheme.colors

    // The raw level string, which may be empty, is mapped by getConfidenceBadgeStyle together with
    // the dark-theme flag. The resulting colour and background also tint the recommendation box at
    // the bottom of the card.
    val rawLevel = rawConfidenceLevel(isSunrise, sunset, sunrise)
    val badgeStyle = getConfidenceBadgeStyle(rawLevel, colors.isDark)
    val badgeColor = badgeStyle.color.metricColor(colors.textTertiary)
    val badgeBg = badgeStyle.bg.metricColor(colors.skyLighter)

    val sources = uncertaintySources(isSunrise, sunset, sunrise)
    val recommendation = confidenceRecommendation(isSunrise, sunset, sunrise)

    Column(
        modifier = Modifier.metricsCard(colors),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            CardTitle("🔍", "预测可信度", colors.warningBg)
            Text(
                text = badgeStyle.text,
                modifier = Modifier
                    .background(badgeBg, CircleShape)
                    .padding(horizontal = 12.dp, vertical = 3.dp),
                color = badgeColor,
                fontSize = AppDimensions.fontXs,
                fontWeight = FontWeight.Bold
            )
        }

        if (sources.isNotEmpty()) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = AppDimensions.spacingSm),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Sources render as bulleted rows 3dp apart. The first row gets no top padding, so
                // the list starts right at the column's own padding.
                sources.forEachIndexed { index, source ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = if (index == 0) 0.dp else 3.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        Text(
                            text = "·",
                            color = colors.textTertiary,
                            fontSize = AppDimensions.fontSm
                        )
                        Text(
                            text = source,
                            modifier = Modifier
                                .weight(1f)
                                .padding(start = AppDimensions.spacingXs),
                            color = colors.textSecondary,
                            fontSize = AppDimensions.fontSm
                        )
                    }
                }
            }
        }

        if (recommendation.isNotEmpty()) {
            Text(
                text = "💡 $recommendation",
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = AppDimensions.spacingSm)
                    .background(badgeBg, RoundedCornerShape(AppDimensions.radiusMd))
                    .padding(horizontal = AppDimensions.spacingSm, vertical = 7.dp),
                color = badgeColor,
                fontSize = AppDimensions.fontXs
            )
        }
    }
}

/**
 * The panel passes this colour to both the mode chip text and the tab bar.
 */
private fun accentColor(isSunrise: Boolean): Color =
    if (isSunrise) ComponentPalette.sunriseAccent else AppColors.primaryDark

/** 日出：评分/通透/环境/时间；日落：评分/环境/时间（无通透） */
private fun tabItems(isSunrise: Boolean): List<SegmentedTabItem> =
    if (isSunrise) {
        // The list order is the tab index that DetailMetricsPanel's when block checks, so
        // inserting or reordering tabs means updating those index comparisons as well.
        listOf(
            SegmentedTabItem("score", "评分"),
            SegmentedTabItem("clarity", "通透"),
            SegmentedTabItem("env", "环境"),
            SegmentedTabItem("time", "时间")
        )
    } else {
        listOf(
            SegmentedTabItem("score", "评分"),
            SegmentedTabItem("env", "环境"),
            SegmentedTabItem("time", "时间")
        )
    }

/**
 * Example: sunset mode with no usable date gives "🌇 日落模式". A date string of ten or more characters
 * appends " · " and the month/day pair.
 */
private fun modeChipText(isSunrise: Boolean, selectedDate: String): String {
    val badge = if (isSunrise) "🌅" else "🌇"
    val mode = if (isSunrise) "日出" else "日落"
    val short = formatShortDate(selectedDate)
    return if (short.isNotEmpty()) "$badge ${mode}模式 · $short" else "$badge ${mode}模式"
}

/**
 * Reads characters 5–6 as the month and 8–9 as the day, so it expects a year-month-day string with
 * one-character separators. Any string shorter than 10 characters, such as "今天" in the previews,
 * yields an empty string, and nothing beyond the length is checked.
 */
private fun formatShortDate(date: String): String {
    if (date.length < 10) return ""
    val m = date.substring(5, 7)
    val d = date.substring(8, 10)
    return "$m/$d"
}

/**
 * Both lists have six labels in radar axis order, and radarValues and radarApplicable must return
 * their entries in the same order.
 */
private fun radarLabels(isSunrise: Boolean): List<String> =
    if (isSunrise) {
        listOf("朝霞概率", "近地通透度", "云海晨雾", "拍摄成功率", "空气洁净度", "光线柔和度")
    } else {
        listOf("晚霞概率", "天空通透度", "拍摄成功率", "空气洁净度", "大气稳定度", "光线柔和度")
    }

private fun radarApplicable(isSunrise: Boolean, sunrise: SunriseEvaluateResult?): List<Boolean> =
    if (isSunrise) {
        val hasMist = sunrise?.morningMist?.applicable == true
        // Only the cloud-sea axis can be switched off, and a null result counts as not applicable.
        listOf(true, true, hasMist, true, true, true)
    } else {
        List(6) { true }
    }

private fun radarValues(
    isSunrise: Boolean,
    sunset: SunsetEvaluateResult?,
    sunrise: SunriseEvaluateResult?
): List<Int> {
    return if (isSunrise) {
        // Each axis becomes an Int from 0 to 100 through clampScore. Near-ground clarity falls
        // back to the top-level clarityScore when the nested score is null, and to 0 after that.
        val prob = probabilityPercent(sunrise?.morningProbability?.overall)
        val near = sunrise?.nearGroundClarity?.clarityScore ?: sunrise?.clarityScore ?: 0.0
        val sea = sunrise?.sceneFitness?.seaOfCloudsScore ?: 0.0
        val shoot = sunrise?.shootingSuccess?.successRate ?: 0.0
        // Air cleanliness inverts PM2.5 at two points per unit: pm25 35 gives 100 − 70 = 30, and
        // any pm25 of 50 or more gives 0.
        val air = 100.0 - minOf(2.0 * (sunrise?.aqi?.pm25 ?: 0.0), 100.0)
        // Softness is 100 minus glare, so a glare above 100 gives a negative value that clampScore
        // lifts to 0.
        val glare = 100.0 - (sunrise?.glare?.glareScore ?: 0.0)
        listOf(
            clampScore(prob.toDouble()),
            clampScore(minOf(near, 100.0)),
            clampScore(minOf(sea, 100.0)),
            clampScore(minOf(shoot, 100.0)),
            clampScore(air),
            clampScore(glare)
        )
    } else {
        val prob = probabilityPercent(sunset?.sunsetProbability?.overall)
        val clarity = minOf(sunset?.clarityScore ?: 0.0, 100.0)
        val shoot = sunset?.shootingSuccess?.successRate ?: 0.0
        val air = 100.0 - minOf(2.0 * (sunset?.aqi?.pm25 ?: 0.0), 100.0)
        // Sunset has no cloud-sea axis; its fifth axis is atmosphere stability instead.
        val atm = atmosphereStability(sunset)
        val glare = 100.0 - (sunset?.glare?.glareScore ?: 0.0)
        listOf(
            clampScore(prob.toDouble()),
            clampScore(minOf(clarity, 100.0)),
            clampScore(minOf(shoot, 100.0)),
            clampScore(air),
            clampScore(atm),
            clampScore(glare)
        )
    }
}

// Without a convective activity score, stability is estimated from the wind scale.
private fun atmosphereStability(sunset: SunsetEvaluateResult?): Double {
    // -1.0 marks a missing activity score, so a real activity of 0 still counts and gives 100; an
    // activity of 25 gives 75. On the wind path, each scale step costs 15 points, so scale 4 gives
    // 40, and scale 7 (105, capped to 100) or more gives 0.
    val activity = sunset?.convectiveStability?.activityScore ?: -1.0
    if (activity >= 0) return 100.0 - activity
    val wind = sunset?.wind?.windScale ?: 0.0
    return 100.0 - minOf(15.0 * wind, 100.0)
}

private fun clampScore(value: Double): Int {
    // NaN maps to 0. Other values are clamped to 0..100 and then rounded, e.g. 67.5 gives 68 and
    // 104.6 gives 100.
    if (value.isNaN()) return 0
    return Math.round(maxOf(0.0, minOf(100.0, value))).toInt()
}

/**
 * weight is a fraction, so 0.35 becomes "权重 35%", and null gives an empty label.
 */
private fun weightPercent(weight: Double?): String =
    weight?.let { "权重 ${Math.round(it * 100)}%" } ?: ""

private fun sceneSharePercent(sunset: SunsetEvaluateResult?, score: Double?): String {
    // A zero or negative total returns an empty string instead of dividing by it, and a null score
    // counts as 0.
    val fitness = sunset?.sceneFitness ?: return ""
    val total = fitness.fireCloudScore + fitness.sunDiscScore +
        fitness.silhouetteScore + fitness.timelapseScore
    if (total <= 0) return ""
    return "占比 ${Math.round((score ?: 0.0) / total * 100)}%"
}

/**
 * This selector and those below follow one pattern: pick the sub-object for the mode and default a
 * missing value to 0.0, which is then displayed as a real zero.
 */
private fun pm25(isSunrise: Boolean, sunset: SunsetEvaluateResult?, sunrise: SunriseEvaluateResult?) =
    (if (isSunrise) sunrise?.aqi else sunset?.aqi)?.pm25 ?: 0.0

private fun aod(isSunrise: Boolean, sunset: SunsetEvaluateResult?, sunrise: SunriseEvaluateResult?) =
    (if (isSunrise) sunrise?.aqi else sunset?.aqi)?.aod ?: 0.0

private fun cloudHigh(isSunrise: Boolean, sunset: SunsetEvaluateResult?, sunrise: SunriseEvaluateResult?) =
    (if (isSunrise) sunrise?.cloudAnalysis else sunset?.cloudAnalysis)?.high ?: 0.0

private fun cloudMid(isSunrise: Boolean, sunset: SunsetEvaluateResult?, sunrise: SunriseEvaluateResult?) =
    (if (isSunrise) sunrise?.cloudAnalysis else sunset?.cloudAnalysis)?.mid ?: 0.0

private fun cloudLow(isSunrise: Boolean, sunset: SunsetEvaluateResult?, sunrise: SunriseEvaluateResult?) =
    (if (isSunrise) sunrise?.cloudAnalysis else sunset?.cloudAnalysis)?.low ?: 0.0

private fun glareScore(isSunrise: Boolean, sunset: SunsetEvaluateResult?, sunrise: SunriseEvaluateResult?) =
    (if (isSunrise) sunrise?.glare else sunset?.glare)?.glareScore ?: 0.0

private fun activityScore(isSunrise: Boolean, sunset: SunsetEvaluateResult?, sunrise: SunriseEvaluateResult?) =
    (if (isSunrise) sunrise?.convectiveStability else sunset?.convectiveStability)?.activityScore ?: 0.0

private fun activityBadge(
    isSunrise: Boolean,
    sunset: SunsetEvaluateResult?,
    sunrise: SunriseEvaluateResult?
): String {
    // A missing level and any unrecognised level both show as stable.
    val level = (if (isSunrise) sunrise?.convectiveStability else sunset?.convectiveStability)?.level ?: "stable"
    return when (level) {
        "stable" -> "稳定"
        "moderate" -> "中等"
        "active" -> "活跃"
        "very_active" -> "非常活跃"
        else -> "稳定"
    }
}

private fun windSpeed(isSunrise: Boolean, sunset: SunsetEvaluateResult?, sunrise: SunriseEvaluateResult?) =
    (if (isSunrise) sunrise?.wind else sunset?.wind)?.windSpeed ?: 0.0

/**
 * The rate is capped at 100 and then rounded; there is no lower bound.
 */
private fun successRate(isSunrise: Boolean, sunset: SunsetEvaluateResult?, sunrise: SunriseEvaluateResult?): Int {
    val rate = (if (isSunrise) sunrise?.shootingSuccess else sunset?.shootingSuccess)?.successRate ?: 0.0
    return Math.round(minOf(rate, 100.0)).toInt()
}

/**
 * The bands apply to the already rounded rate: 76 and up, 56–75, 31–55, and 30 or less. A raw 75.5
 * rounds to 76 and lands in the top band.
 */
private fun successBadge(rate: Int): String = when {
    rate >= 76 -> "很高"
    rate >= 56 -> "较高"
    rate >= 31 -> "一般"
    else -> "较低"
}

/**
 * A value of 20 or less reads as clean and a value above 60 reads as blocked, so exactly 60 still
 * reports medium risk. The direction word follows the mode: east for sunrise, west for sunset.
 */
private fun lowCloudNote(isSunrise: Boolean, low: Double): String {
    val dir = if (isSunrise) "东向地平线" else "西向地平线"
    return when {
        low <= 20 -> "${dir}干净"
        low > 60 -> "⚠ ${dir}被遮挡，机会渺茫"
        else -> "遮挡风险中等"
    }
}

/**
 * Prefers the dawn shooting window. When timeRangeText returns its "--" placeholder for that
 * window, it falls back to the blue-hour start through the golden-hour end.
 */
private fun sunriseWindowText(sunrise: SunriseEvaluateResult?): String {
    val w = sunrise?.dawnAnalysis?.shootingWindow
    val text = timeRangeText(w?.start, w?.end)
    if (text != "--") return text
    return timeRangeText(sunrise?.blueHour?.start, sunrise?.goldenHour?.end)
}

/**
 * The duration note needs both ends non-empty, and a non-positive minute count hides it.
 */
private fun sunriseWindowSub(sunrise: SunriseEvaluateResult?): String {
    val w = sunrise?.dawnAnalysis?.shootingWindow
    val start = w?.start
    val end = w?.end
    if (start.isNullOrEmpty() || end.isNullOrEmpty()) return ""
    val minutes = minutesBetweenHhmm(start, end)
    return if (minutes > 0) "$minutes 分钟" else ""
}
