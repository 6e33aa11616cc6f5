/*
 * Builds two shareable statistics images in Jetpack Compose from one StatsShareInput. The poster
 * (StatsPosterCard) has a fixed height, while the long report (StatsLongCard) grows with its
 * sections. Both read input.detail and its share block, paint the same themed gradient header, and
 * reuse ShareSectionHead, ShareDot and the brand pieces. The small composables below draw cells,
 * track briefs, funnel nodes and charts, each picking its metric by an integer index. The private
 * helpers at the end turn the detail data into labels, chip texts, bar heights and colors. Nothing
 * is remembered between recompositions, so the output depends only on the input passed in.
 */
package com.jaltara.snapwhen.ui.component.share

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.ui.theme.StatsTheme
import kotlin.math.roundToInt
import androidx.compose.ui.graphics.Brush
import com.jaltara.snapwhen.ui.theme.StatsThemeGradient
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.Canvas
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.geometry.toRect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.style.TextAlign
import com.jaltara.snapwhen.data.model.StatsSceneTrack
import com.jaltara.snapwhen.ui.theme.StatsSceneColor
import com.jaltara.snapwhen.ui.theme.StatsTimeColor
import com.jaltara.snapwhen.data.model.StatsActivityBar
import com.jaltara.snapwhen.data.model.StatsScoreDistribution
import com.jaltara.snapwhen.data.model.StatsScoreRange
import com.jaltara.snapwhen.data.model.StatsTimeSegment
import com.jaltara.snapwhen.data.model.StatsTrend
import com.jaltara.snapwhen.data.model.StatsTrendPoint
import kotlin.math.max
import kotlin.math.min

/**
 * Lays the poster out as a 960dp column. Header 272 + metric strip 92 + track section 104 +
 * records 186 + funnel 122 + footer 110 make 886dp, so the weighted Spacer before the footer takes
 * the remaining 74dp and the footer sits on the bottom edge. Each white card's height includes its
 * 14dp top margin, because the padding comes before the background. Sections with missing data
 * render empty or fall back rather than collapse, so the poster keeps its size.
 */
@Composable
fun StatsPosterCard(input: StatsShareInput, modifier: Modifier = Modifier) {
    val detail = input.detail
    val share = detail.share
    Column(
        modifier = modifier
            .width(shareCardWidth)
            .height(960.dp)
            .clip(RoundedCornerShape(shareCardOuterRadius))
            .background(ShareColors.statsPosterBg),
        horizontalAlignment = Alignment.Start,
    ) {
        // The header block is painted with the theme gradient and fixed at 272dp. The optional
        // summary (capped at two lines) and the tag row share that space with the title and the
        // main number.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .height(272.dp)
                .background(themeGradientBrush(share.themeCode))
                .padding(horizontal = 24.dp)
                .padding(top = 26.dp),
        ) {
            // Period label on the left; the weighted Spacer pushes the optional theme chip to the
            // right edge.
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text(share.periodText + " · 光影统计", color = statsHeadDim, fontSize = 12.sp, fontWeight = FontWeight.Medium)
                Spacer(Modifier.weight(1f))
                // The theme chip is left out when no theme name is set, so the period text stands
                // alone on the line.
                if (share.themeName.isNotEmpty()) {
                    Text(
                        text = "主题 · ${share.themeName}",
                        color = Color.White, fontSize = 10.sp, fontWeight = FontWeight.Bold,
                        modifier = Modifier
                            .background(statsHeadChipBg, RoundedCornerShape(10.dp))
                            .padding(horizontal = 9.dp, vertical = 4.dp),
                    )
                }
            }
            // An empty title falls back to a fixed default, so the header always has a title line.
            Text(
                text = share.title.ifEmpty { "追光者" },
                color = Color.White, fontSize = 34.sp, fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(top = 14.dp),
            )
            // The main number is rounded to an Int, so 12.6 shows as 13. Bottom alignment plus the
            // 8dp and 10dp bottom paddings lift the smaller unit and the delta chip slightly off
            // the row's bottom edge.
            Row(modifier = Modifier.padding(top = 12.dp), verticalAlignment = Alignment.Bottom) {
                Text(share.mainNumber.roundToInt().toString(), color = Color.White, fontSize = 46.sp, fontWeight = FontWeight.Bold)
                Text(" ${share.mainUnit}", color = statsHeadDim, fontSize = 13.sp, modifier = Modifier.padding(start = 4.dp, bottom = 8.dp))
                // The delta chip is drawn only when the share supplies delta text.
                if (share.mainDeltaText.isNotEmpty()) {
                    Text(
                        text = share.mainDeltaText,
                        color = Color.White, fontSize = 10.sp, fontWeight = FontWeight.Bold,
                        modifier = Modifier
                            .padding(start = 10.dp, bottom = 10.dp)
                            .background(statsDeltaChipBg, RoundedCornerShape(10.dp))
                            .padding(horizontal = 8.dp, vertical = 4.dp),
                    )
                }
            }
            if (share.summary.isNotEmpty()) {
                Text(share.summary, color = statsHeadDim, fontSize = 11.5.sp, maxLines = 2, overflow = TextOverflow.Ellipsis, modifier = Modifier.padding(top = 12.dp))
            }
            // Up to three tags are shown. posterTagText returns an empty string for a tag with
            // nothing to show, and takeIf drops it, so spacedBy only separates tags that are
            // actually drawn.
            Row(
                modifier = Modifier.padding(top = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(7.dp),
                verticalAlignment = Alignment.Top,
            ) {
                posterTagText(input, 0).takeIf { it.isNotEmpty() }?.let { PosterTag(it) }
                posterTagText(input, 1).takeIf { it.isNotEmpty() }?.let { PosterTag(it) }
                posterTagText(input, 2).takeIf { it.isNotEmpty() }?.let { PosterTag(it) }
            }
        }

        // Four overview metrics split the white strip equally by weight. A 1dp divider goes before
        // every cell except the first, giving three dividers.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(92.dp)
                .padding(horizontal = 16.dp)
                .padding(top = 14.dp)
                .background(Color.White, RoundedCornerShape(16.dp)),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            repeat(4) { index ->
                if (index > 0) {
                    Box(modifier = Modifier.width(1.dp).height(24.dp).background(Color(0xFFEDF0F7)))
                }
                PosterMetricCell(index, input, Modifier.weight(1f))
            }
        }

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .height(104.dp)
                .padding(horizontal = 16.dp)
                .padding(top = 14.dp)
                .background(Color.White, RoundedCornerShape(16.dp))
                .padding(horizontal = 14.dp)
                .padding(top = 14.dp),
        ) {
            ShareSectionHead(posterDualTitle(input), posterDualTotalText(input), StatsTheme.headBar)
            // With a trackCompare, both tracks get a proportional bar and two briefs. Without one,
            // only the track named by input.track is listed, with no bar.
            if (posterDualHasCompare(input)) {
                // Counts come from trackCompare. For example, sunset 30 and sunrise 10 give
                // weights 30 and 10, so sunset fills three quarters of the bar.
                val sunsetCount = posterDualCount(input, "sunset")
                val sunriseCount = posterDualCount(input, "sunrise")
                val total = (sunsetCount + sunriseCount).coerceAtLeast(1)
                // Proportional bar: each track's segment width follows its count.
                Row(
                    modifier = Modifier.fillMaxWidth().padding(top = 11.dp).height(16.dp).clip(RoundedCornerShape(7.dp)),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    // A zero count skips its Box, because Modifier.weight requires a value above
                    // zero. If both counts are zero, the clipped bar stays blank.
                    if (sunsetCount > 0) Box(modifier = Modifier.weight(sunsetCount.toFloat()).fillMaxHeight().background(StatsTheme.sunset))
                    if (sunriseCount > 0) Box(modifier = Modifier.weight(sunriseCount.toFloat()).fillMaxHeight().background(StatsTheme.sunrise))
                }
                // The two briefs take equal halves of the row, sunset first to match the bar's
                // order.
                Row(modifier = Modifier.fillMaxWidth().padding(top = 11.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                    PosterTrackBrief(input, "sunset", Modifier.weight(1f))
                    PosterTrackBrief(input, "sunrise", Modifier.weight(1f))
                }
            } else {
                Row(modifier = Modifier.fillMaxWidth().padding(top = 14.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                    PosterTrackBrief(input, input.track, Modifier.weight(1f))
                }
            }
        }

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .height(186.dp)
                .padding(horizontal = 16.dp)
                .padding(top = 14.dp)
                .background(Color.White, RoundedCornerShape(16.dp))
                .padding(horizontal = 14.dp)
                .padding(top = 13.dp),
        ) {
            ShareSectionHead("我的纪录", share.periodText, StatsTheme.headBar)
            // Highlights appear only when at least four exist, filling a 2×2 grid. With fewer, the
            // section shows just its head.
            if (posterHighlightCount(input) >= 4) {
                Row(modifier = Modifier.fillMaxWidth().height(62.dp).padding(top = 8.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                    PosterHighlightCell(0, input, Modifier.weight(1f))
                    PosterHighlightCell(1, input, Modifier.weight(1f))
                }
                Row(modifier = Modifier.fillMaxWidth().height(62.dp).padding(top = 8.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                    PosterHighlightCell(2, input, Modifier.weight(1f))
                    PosterHighlightCell(3, input, Modifier.weight(1f))
                }
            }
        }

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .height(122.dp)
                .padding(horizontal = 16.dp)
                .padding(top = 14.dp)
                .background(Color.White, RoundedCornerShape(16.dp))
                .padding(horizontal = 14.dp)
                .padding(top = 13.dp, bottom = 6.dp),
        ) {
            ShareSectionHead("追光漏斗", detail.funnel.baseText, StatsTheme.headBar)
            // Three funnel stages, each a value above a label, separated by chevron glyphs. The
            // three weighted nodes share whatever width the two chevrons leave.
            Row(
                modifier = Modifier.fillMaxWidth().padding(top = 9.dp),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.Start,
            ) {
                PosterFunnelNode(0, "预测", input, Modifier.weight(1f))
                Text("›", color = Color(0xFFB9C2D2), fontSize = 15.sp, modifier = Modifier.padding(bottom = 16.dp))
                PosterFunnelNode(1, "实拍", input, Modifier.weight(1f))
                Text("›", color = Color(0xFFB9C2D2), fontSize = 15.sp, modifier = Modifier.padding(bottom = 16.dp))
                PosterFunnelNode(2, "出片", input, Modifier.weight(1f))
            }
            Row(
                modifier = Modifier.fillMaxWidth().padding(top = 9.dp),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.Start,
            ) {
                // One chip per stage. The third is empty when there is no positive average score,
                // so only two chips show in that case.
                repeat(3) { index ->
                    val chipText = posterFunnelChipText(input, index)
                    if (chipText.isNotEmpty()) {
                        Text(
                            text = chipText,
                            color = StatsTheme.headChipInk,
                            fontSize = 10.sp,
                            fontWeight = FontWeight.Medium,
                            modifier = Modifier
                                .padding(end = 6.dp)
                                .background(StatsTheme.headChipBg, RoundedCornerShape(8.dp))
                                .padding(horizontal = 7.dp, vertical = 3.dp),
                        )
                    }
                }
            }
        }

        Spacer(Modifier.weight(1f))

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(110.dp)
                .background(StatsTheme.posterFootBg)
                .padding(horizontal = 24.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            ShareAppLogo(36.dp, 9.dp)
            Spacer(Modifier.width(11.dp))
            Column(modifier = Modifier.weight(1f), horizontalAlignment = Alignment.Start) {
                // The share's own slogan wins; the brand slogan is the fallback when it is empty.
                Text(share.brandSlogan.ifEmpty { input.brand.slogan }, color = Color.White, fontSize = 13.5.sp, fontWeight = FontWeight.Bold)
                if (input.brand.qrCaption.isNotEmpty()) {
                    Text(
                        text = input.brand.qrCaption, color = statsQrCaption, fontSize = 10.sp,
                        modifier = Modifier.padding(top = 3.dp),
                    )
                }
            }
            // The QR code is drawn only when the brand enables it, passing brand.qrUrl as its
            // content.
            if (input.brand.showQr) {
                ShareQrCode(input.brand.qrUrl, 56.dp, Modifier, ShareColors.textPrimary, ShareColors.brandIconBg)
            }
        }
    }
}


/**
 * 光影统计长图：头部 + 六项 KPI + 双轨卡 + 评分趋势 + 场景环图 + 拍摄时段 + 评分分布 + 习惯与坚持
 * + 最近追光 + 品牌页脚；高度随内容增长。
 */
@Composable
fun StatsLongCard(input: StatsShareInput, modifier: Modifier = Modifier) {
    val detail = input.detail
    val share = detail.share
    // One white section with the shared head; the padding before the background is the margin.
    @Composable
    fun Section(title: String, chip: String, content: @Composable () -> Unit) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp)
                .padding(top = 14.dp)
                .background(Color.White, RoundedCornerShape(16.dp))
                .padding(14.dp),
        ) {
            ShareSectionHead(title, chip, StatsTheme.headBar)
            content()
        }
    }
    // Unlike the poster, this outer column has no height, so it measures to fit every section that
    // is emitted. Optional sections (track compare, score distribution, recent shootings) simply
    // vanish when their data is absent.
    Column(
        modifier = modifier
            .width(shareCardWidth)
            .clip(RoundedCornerShape(shareCardOuterRadius))
            .background(ShareColors.statsPosterBg),
    ) {
        // The header has no fixed height, so the summary here wraps freely instead of being capped
        // at two lines as on the poster.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(themeGradientBrush(share.themeCode))
                .padding(horizontal = 24.dp, vertical = 24.dp),
        ) {
            Text(share.periodText + " · 光影统计报告", color = statsHeadDim, fontSize = 12.sp, fontWeight = FontWeight.Medium)
            Text(share.title.ifEmpty { "追光者" }, color = Color.White, fontSize = 30.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(top = 10.dp))
            if (share.summary.isNotEmpty()) {
                Text(share.summary, color = statsHeadDim, fontSize = 11.5.sp, modifier = Modifier.padding(top = 8.dp))
            }
            Text(longReportPredictText(input), color = statsHeadDim, fontSize = 10.sp, modifier = Modifier.padding(top = 8.dp))
        }

        Section("核心数据", detail.dateRange) {
            // Two rows of three KPI cells, indices 0..5.
            for (row in 0..1) {
                Row(modifier = Modifier.fillMaxWidth().padding(top = 12.dp)) {
                    // The KPI index is row * 3 + column, so row 1, column 2 maps to index 5, the
                    // actual-shoot rate.
                    repeat(3) { LongKpiCell(row * 3 + it, input, Modifier.weight(1f)) }
                }
            }
        }

        // The track comparison appears only when trackCompare exists. Unlike the poster, the long
        // card has no single-track fallback.
        if (detail.trackCompare != null) {
            Section(posterDualTitle(input), posterDualTotalText(input)) {
                Row(modifier = Modifier.fillMaxWidth().padding(top = 10.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    LongTrackCard(input, "sunset", Modifier.weight(1f))
                    LongTrackCard(input, "sunrise", Modifier.weight(1f))
                }
            }
        }

        Section("作品评分趋势", longTrendChip(input)) {
            Column(modifier = Modifier.padding(top = 12.dp)) { LongTrendChart(input) }
            longTrendInsight(input).takeIf { it.isNotEmpty() }?.let {
                Text(it, color = ShareColors.textSecondary, fontSize = 10.sp, modifier = Modifier.padding(top = 8.dp))
            }
        }

        // Only tracks with at least one shoot get a donut row. Each row pairs the donut with one
        // legend line per item, giving its count and rounded percent.
        Section("场景分布", "共 ${detail.sceneDistribution.totalShoots} 次") {
            detail.sceneDistribution.tracks.filter { it.total > 0 }.forEach { t ->
                Row(modifier = Modifier.fillMaxWidth().padding(top = 12.dp), verticalAlignment = Alignment.CenterVertically) {
                    SceneDonut(t, Modifier.size(72.dp))
                    Column(modifier = Modifier.weight(1f).padding(start = 14.dp)) {
                        Text(longTrackTitle(t.track), color = ShareColors.textSecondary, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                        t.items.forEach { item ->
                            Row(modifier = Modifier.padding(top = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                                // Items flagged isOther use the shared "other" color key instead
                                // of their scene code, matching SceneDonut so legend dots and arcs
                                // agree.
                                ShareDot(StatsSceneColor.of(if (item.isOther) "other" else item.sceneCode), 7.dp)
                                Text("${item.scene} ${item.count} 次 · ${item.percent.roundToInt()}%", color = ShareColors.textPrimary,
                                    fontSize = 10.sp, modifier = Modifier.padding(start = 6.dp))
                            }
                        }
                    }
                }
            }
        }

        Section("拍摄时段偏好", "") {
            detail.timePeriodDistribution.tracks.filter { it.total > 0 }.forEach { t ->
                Text(longTrackTitle(t.track), color = ShareColors.textSecondary, fontSize = 11.sp, fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(top = 10.dp))
                // Segments with shoots share the bar by count; empty ones are left out.
                Row(modifier = Modifier.fillMaxWidth().padding(top = 6.dp).height(12.dp).clip(RoundedCornerShape(6.dp))) {
                    // Filtering with longTimeBarVisible keeps every weight above zero, as
                    // Modifier.weight requires. The legend below applies the same filter, so its
                    // entries line up with the bar's segments.
                    t.segments.filter { longTimeBarVisible(it) }.forEach { seg ->
                        Box(Modifier.weight(seg.count.toFloat()).fillMaxHeight().background(StatsTimeColor.of(seg.code)))
                    }
                }
                Text(t.segments.filter { longTimeBarVisible(it) }.joinToString("  ") { "${it.label} ${it.percent.roundToInt()}%" },
                    color = ShareColors.textTertiary, fontSize = 10.sp, modifier = Modifier.padding(top = 4.dp))
            }
        }

        // The score distribution section is skipped entirely when it holds no scored works.
        if (longHasScoreData(input)) {
            Section("作品评分分布", "高分 ${detail.scoreDistribution.highPercent.roundToInt()}%") {
                // Bars stand on the bottom of a 130dp row whose 12dp top padding leaves 118dp,
                // enough for scoreBarHeight's 110dp maximum.
                Row(modifier = Modifier.fillMaxWidth().height(130.dp).padding(top = 12.dp), verticalAlignment = Alignment.Bottom,
                    horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    detail.scoreDistribution.ranges.forEach { r ->
                        Column(modifier = Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                            Box(Modifier.fillMaxWidth().height(scoreBarHeight(input, r).dp).background(StatsTheme.barTo, RoundedCornerShape(4.dp)))
                        }
                    }
                }
                // Labels use the same weight and 8dp spacing as the bars, so each range label
                // centers under its bar.
                Row(modifier = Modifier.fillMaxWidth().padding(top = 4.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    detail.scoreDistribution.ranges.forEach { r ->
                        Text(r.range, modifier = Modifier.weight(1f), color = ShareColors.textTertiary, fontSize = 9.sp, textAlign = TextAlign.Center)
                    }
                }
                longScoreInsight(input).takeIf { it.isNotEmpty() }?.let {
                    Text(it, color = ShareColors.textSecondary, fontSize = 10.sp, modifier = Modifier.padding(top = 8.dp))
                }
            }
        }

        Section("习惯与坚持", detail.habit.activityTitle) {
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                repeat(3) { LongStreakCell(it, input, Modifier.weight(1f)) }
            }
            // Activity bars stand on the bottom of a 70dp row. activeHeight caps at 64dp so the
            // tallest bar fits, and each bar's color follows its level.
            Row(modifier = Modifier.fillMaxWidth().height(70.dp), verticalAlignment = Alignment.Bottom,
                horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                detail.habit.activity.forEach { bar ->
                    Box(Modifier.weight(1f).height(activeHeight(input, bar).dp).background(activeColor(bar.level), RoundedCornerShape(3.dp)))
                }
            }
        }

        // The recent list is omitted when there are no entries.
        if (detail.recentShootings.isNotEmpty()) {
            Section("最近追光", "") {
                detail.recentShootings.forEach { s ->
                    Row(modifier = Modifier.fillMaxWidth().padding(top = 10.dp), verticalAlignment = Alignment.CenterVertically) {
                        // A fixed 40dp date column shows the day number over the month, both cut
                        // out of the date string.
                        Column(modifier = Modifier.width(40.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                            Text(dayPart(s.date), color = ShareColors.textPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                            Text(monthPart(s.date), color = ShareColors.textTertiary, fontSize = 9.sp)
                        }
                        Column(modifier = Modifier.weight(1f).padding(start = 8.dp)) {
                            Text(s.location, color = ShareColors.textPrimary, fontSize = 11.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                            Text("${trackShortName(s.predictType)} · ${s.scene}", color = ShareColors.textTertiary, fontSize = 10.sp)
                        }
                        // The score is shown rounded but colored by statsScoreColor from its
                        // unrounded value.
                        Text(s.score.roundToInt().toString(), color = statsScoreColor(s.score), fontSize = 16.sp, fontWeight = FontWeight.Bold)
                    }
                }
            }
        }

        // The footer is framed by 16dp spacers, since the long card has no fixed height to push it
        // down.
        Spacer(Modifier.height(16.dp))
        ShareBrandFooter(input.brand)
        Spacer(Modifier.height(16.dp))
    }
}

/**
 * Draws one header tag chip; callers only pass non-empty text.
 */
@Composable
private fun PosterTag(text: String) {
    Text(
        text = text,
        color = Color.White,
        fontSize = 10.sp,
        fontWeight = FontWeight.Medium,
        modifier = Modifier
            .background(statsHeadChipBg, RoundedCornerShape(8.dp))
            .padding(horizontal = 8.dp, vertical = 4.dp),
    )
}

/**
 * Picks one of four overview metrics by index; any index from 3 upward falls into the best-score
 * branch. Rates and scores show a dash when there is nothing to measure (no shoots, or a score of
 * zero or below). The photo count always prints the funnel's number, even 0. Value and unit share
 * a bottom edge, with the label beneath.
 */
@Composable
private fun PosterMetricCell(index: Int, input: StatsShareInput, modifier: Modifier = Modifier) {
    val ov = input.detail.overview
    val empty = "—"
    val value: String
    val unit: String
    val label: String
    val color: Color
    // The index selects which overview metric this cell shows.
    when (index) {
        0 -> {
            // photoRate is gated on shootCount rather than on itself, so a period with shoots but
            // no photos shows 0% instead of a dash.
            value = if (ov.shootCount > 0) ov.photoRate.roundToInt().toString() else empty
            unit = "%"
            label = "出片率"
            color = StatsTheme.metricResult
        }
        1 -> {
            value = input.detail.funnel.photo.toString()
            unit = "张"
            label = "出片张数"
            color = StatsTheme.metricResult
        }
        2 -> {
            value = if (ov.avgWorkScore > 0.0) ov.avgWorkScore.roundToInt().toString() else empty
            unit = "分"
            label = "平均作品分"
            color = StatsTheme.metricBehavior
        }
        else -> {
            value = if (ov.bestWorkScore > 0.0) ov.bestWorkScore.roundToInt().toString() else empty
            unit = "分"
            label = "最佳作品分"
            color = StatsTheme.metricResult
        }
    }
    Column(modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        Row(verticalAlignment = Alignment.Bottom) {
            Text(value, color = color, fontSize = 22.sp, fontWeight = FontWeight.Bold)
            Text(unit, color = color, fontSize = 11.sp, fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(start = 1.dp, bottom = 2.dp))
        }
        Text(label, color = ShareColors.textTertiary, fontSize = 10.sp,
            modifier = Modifier.padding(top = 5.dp))
    }
}

/**
 * Builds the header gradient from the theme's stops. colorsOf yields pairs with the color first;
 * swapping them gives the (stop, color) pairs linearGradient takes. With no start or end given,
 * the gradient runs from the top-left corner toward the bottom-right.
 */
private fun themeGradientBrush(themeCode: String): Brush =
    Brush.linearGradient(*StatsThemeGradient.colorsOf(themeCode).map { it.second to it.first }.toTypedArray())


// One track's brief row on the poster: a colored dot, the track's count line and its rate line.
@Composable
private fun PosterTrackBrief(input: StatsShareInput, track: String, modifier: Modifier = Modifier) {
    Row(verticalAlignment = Alignment.CenterVertically, modifier = modifier.padding(end = 8.dp)) {
        ShareDot(StatsTheme.trackColor(track), 7.dp)
        Text(
            posterDualCountText(input, track),
            modifier = Modifier.padding(start = 6.dp),
            color = ShareColors.textPrimary,
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold
        )
        // The Spacer pushes the rate text to the right end. The trailing 8dp padding on the row
        // keeps two briefs placed side by side from touching.
        Spacer(Modifier.weight(1f))
        Text(posterDualRateText(input, track), color = ShareColors.textTertiary, fontSize = 10.sp)
    }
}


// The poster highlight cell: one metric drawn as a small colored bar with its
// label, a value line and a sub-caption.
@Composable
private fun PosterHighlightCell(
    index: Int,
    input: StatsShareInput,
    modifier: Modifier = Modifier,
) {
    // Indices 1 and 3, the right-hand column of the 2×2 grid, use narrative styling: primary text
    // color and a smaller 15.5sp value. Indices 0 and 2 show result-colored 20sp values.
    val isNarrative = index == 1 || index == 3
    val valueColor = when {
        isNarrative -> ShareColors.textPrimary
        else -> StatsTheme.metricResult
    }
    Column(
        modifier = modifier.padding(end = 8.dp),
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.Top,
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            Box(
                modifier = Modifier
                    .padding(end = 5.dp)
                    .size(5.dp)
                    .background(StatsTheme.headBar, RoundedCornerShape(3.dp)),
            )
            Text(
                text = posterHighlightLabel(input, index),
                color = ShareColors.textTertiary,
                fontSize = 10.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // Value and sub-caption are each limited to one ellipsized line, so long highlight texts
        // cannot push the fixed-height records card out of shape.
        Text(
            text = posterHighlightValue(input, index),
            color = valueColor,
            fontSize = when {
                isNarrative -> 15.5.sp
                else -> 20.sp
            },
            fontWeight = FontWeight.Bold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(top = 3.dp),
        )
        Text(
            text = posterHighlightSub(input, index),
            color = ShareColors.textSecondary,
            fontSize = 10.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(top = 2.dp),
        )
    }
}


/**
 * One funnel stage: the value from posterFunnelValue, colored by stage via posterFunnelColor,
 * above the fixed stage label passed in.
 */
@Composable
private fun PosterFunnelNode(
    index: Int,
    label: String,
    input: StatsShareInput,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = posterFunnelValue(input, index),
            color = posterFunnelColor(index),
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold
        )
        Text(
            text = label,
            modifier = Modifier.padding(top = 3.dp),
            color = ShareColors.textTertiary,
            fontSize = 10.sp
        )
    }
}


// One KPI cell of the long card: the overview metric picked by index, its value over a caption.
@Composable
private fun LongKpiCell(index: Int, input: StatsShareInput, modifier: Modifier = Modifier) {
    val snap = input.detail.overview
    // Indices 0–5 map to shoot count, photo count, photo rate, average score, best score and
    // actual rate. Any index from 5 up lands on the actual rate.
    val (value, label) = when (index) {
        0 -> snap.shootCount.toString() to "追光次数"
        // The photo count is forced to "0" when there were no shoots, whatever the funnel holds.
        // Unlike the poster cell, the rate at index 2 is shown even when it has no shoots behind
        // it.
        1 -> if (snap.shootCount > 0) input.detail.funnel.photo.toString() to "出片张数" else "0" to "出片张数"
        2 -> "${snap.photoRate.roundToInt()}%" to "出片率"
        3 -> (if (snap.avgWorkScore > 0.0) snap.avgWorkScore.roundToInt().toString() else "—") to "平均作品分"
        4 -> (if (snap.bestWorkScore > 0.0) snap.bestWorkScore.roundToInt().toString() else "—") to "最佳作品分"
        else -> "${snap.actualRate.roundToInt()}%" to "实拍率"
    }
    // Average score and actual rate take the behavior color; the other four use the result color.
    val color = when (index) {
        3, 5 -> StatsTheme.metricBehavior
        else -> StatsTheme.metricResult
    }
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = value,
            color = color,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold
        )
        Text(
            text = label,
            modifier = Modifier.padding(top = 4.dp),
            color = ShareColors.textTertiary,
            fontSize = 10.sp
        )
    }
}


// Long track card: a coloured dot with the track title, the count,
// a brief line and an optional scene chip.
@Composable
private fun LongTrackCard(
    input: StatsShareInput,
    track: String,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier
            .background(ShareColors.statsInnerBg, RoundedCornerShape(12.dp))
            .padding(11.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            ShareDot(color = StatsTheme.trackColor(track), size = 8.dp)
            Text(
                text = longTrackTitle(track),
                modifier = Modifier.padding(start = 6.dp),
                color = ShareColors.textSecondary,
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold,
            )
        }
        Row(
            modifier = Modifier.padding(top = 5.dp),
            verticalAlignment = Alignment.Bottom,
        ) {
            // The count comes from longTrackCountText, which reads "0" when there is no comparison
            // data.
            Text(
                text = longTrackCountText(input, track),
                color = ShareColors.textPrimary,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
            )
            Text(
                text = " 次",
                modifier = Modifier.padding(bottom = 4.dp),
                color = ShareColors.textTertiary,
                fontSize = 10.sp,
            )
        }
        Text(
            text = longTrackBriefText(input, track),
            modifier = Modifier.padding(top = 4.dp),
            color = ShareColors.textTertiary,
            fontSize = 10.sp,
        )
        // The scene chip is added only when the track has a leading scene with shots. It stays on
        // one unwrapped line and is ellipsized if it is too long.
        val sceneText = longTrackSceneText(input, track)
        if (sceneText.isNotEmpty()) {
            Text(
                text = sceneText,
                modifier = Modifier
                    .padding(top = 7.dp)
                    .background(StatsTheme.headChipBg, RoundedCornerShape(9.dp))
                    .padding(horizontal = 7.dp, vertical = 3.dp),
                color = StatsTheme.headChipInk,
                fontSize = 10.sp,
                fontWeight = FontWeight.Medium,
                overflow = TextOverflow.Ellipsis,
                softWrap = false,
                maxLines = 1,
            )
        }
    }
}


/** 长期趋势图：各桶平均分（0–100）的折线与圆点，下方为桶标签。 */
@Composable
private fun LongTrendChart(input: StatsShareInput, modifier: Modifier = Modifier) {
    val points = longTrendPoints(input)
    val lineColor = StatsTheme.metricResult
    val dotColor = StatsTheme.metricResult
    Canvas(
        modifier = modifier
            .fillMaxWidth()
            .height(150.dp)
    ) {
        // An empty list draws nothing; the label row below still composes, just with no entries.
        if (points.isEmpty()) return@Canvas
        val w = size.width
        val h = size.height
        // Points spread edge to edge: with 5 points on a 300px canvas, stepX is 75, placing them
        // at 0, 75 … 300. A single point gets stepX 0 and sits at x = 0. yOf maps a score of 75 on
        // a 150px-high canvas to 150 − 0.75·150 = 37.5, and clamps out-of-range scores to the
        // edges.
        val stepX = if (points.size > 1) w / (points.size - 1) else 0f

        // 分数 0–100 映射到画布高度，分数越高越靠上
        fun yOf(score: Double): Float = h - (score / 100.0).coerceIn(0.0, 1.0).toFloat() * h

        // 无数据的点会断开折线
        var last: Offset? = null
        // The first pass draws a segment only between consecutive points that both have data.
        // Resetting last on a gap makes the line start fresh at the next scored point.
        points.forEachIndexed { i, p ->
            if (p.hasData) {
                val cur = Offset(i * stepX, yOf(p.avgScore))
                last?.let {
                    drawLine(
                        color = lineColor,
                        start = it,
                        end = cur,
                        strokeWidth = 3f,
                        cap = StrokeCap.Round,
                    )
                }
                last = cur
            } else {
                last = null
            }
        }
        // The second pass draws dots after all the lines, so each dot sits on top of the segments
        // that meet at it.
        points.forEachIndexed { i, p ->
            if (p.hasData) {
                drawCircle(
                    color = dotColor,
                    radius = 4f,
                    center = Offset(i * stepX, yOf(p.avgScore)),
                )
            }
        }
    }
    // One label per point, each in an equal-weight cell, centered and kept to a single line.
    Row(modifier = Modifier.fillMaxWidth()) {
        points.forEach { p ->
            Text(
                text = p.label,
                modifier = Modifier.weight(1f),
                color = ShareColors.textTertiary,
                fontSize = 10.sp,
                textAlign = TextAlign.Center,
                maxLines = 1,
            )
        }
    }
}

/** 场景分布环形图 */
@Composable
private fun SceneDonut(trackData: StatsSceneTrack, modifier: Modifier = Modifier) {
    Canvas(modifier) {
        val stroke = 14f
        val rect: Rect = size.toRect()
        // The arc rectangle is inset by half the 14px stroke on every side, so the ring's outer
        // edge touches the canvas bounds instead of being cut off.
        val arcRect = Rect(
            left = stroke / 2,
            top = stroke / 2,
            right = rect.right - stroke / 2,
            bottom = rect.bottom - stroke / 2,
        )
        // Starting at −90° puts the first arc at twelve o'clock. Each sweep is percent/100·360, so
        // 25% spans 90°, and the next item begins where the last one ended, going clockwise.
        var start = -90f
        trackData.items.forEach { item ->
            if (item.percent <= 0.0) return@forEach
            val sweep = (item.percent / 100.0 * 360.0).toFloat()
            drawArc(
                color = StatsSceneColor.of(if (item.isOther) "other" else item.sceneCode),
                startAngle = start,
                sweepAngle = sweep,
                useCenter = false,
                topLeft = Offset(arcRect.left, arcRect.top),
                size = Size(arcRect.width, arcRect.height),
                style = Stroke(width = stroke, cap = StrokeCap.Butt),
            )
            start += sweep
        }
    }
}


@Composable
private fun LongStreakCell(
    idx: Int,
    input: StatsShareInput,
    modifier: Modifier = Modifier,
) {
    // Index 0 is the total days, 1 the longest streak, and anything higher the current streak.
    // Only index 0 gets the accent background and ink.
    val habit = input.detail.habit
    val (value, label) = when (idx) {
        0 -> habit.totalDays.toString() to "累计追光(天)"
        1 -> habit.maxStreak.toString() to "历史最长(天)"
        else -> habit.currentStreak.toString() to "当前连续(天)"
    }
    val isPrimary = idx == 0
    val cellBg = if (isPrimary) StatsTheme.accentSoft else ShareColors.statsInnerBg

    // The first vertical padding lies outside the background and acts as a margin; the second pads
    // the content inside it.
    Column(
        modifier = modifier
            .padding(vertical = 11.dp)
            .background(cellBg, RoundedCornerShape(12.dp))
            .padding(vertical = 11.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = value,
            color = if (isPrimary) StatsTheme.headChipInk else ShareColors.textPrimary,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
        )
        Text(
            text = label,
            modifier = Modifier.padding(top = 4.dp),
            color = if (isPrimary) StatsTheme.headChipInk else ShareColors.textTertiary,
            fontSize = 10.sp,
        )
    }
}

/**
 * Tag 0 is always non-empty and names the mode: dual when the share carries dualText, otherwise
 * the track from input.track, with any value other than sunrise treated as sunset. Tags 1 and 2
 * return empty when there are no recorded days or no scored works, so the caller skips them.
 */
private fun posterTagText(input: StatsShareInput, idx: Int): String {
    val detail = input.detail
    return when (idx) {
        0 -> when {
            detail.share.dualText.isNotEmpty() -> "日月双轨"
            input.track == "sunrise" -> "日出轨"
            else -> "日落轨"
        }
        1 -> {
            val days = detail.habit.totalDays
            if (days > 0) "坚持 $days 天" else ""
        }
        else -> {
            val total = detail.scoreDistribution.total
            if (total > 0) "高分 ${detail.scoreDistribution.highPercent.roundToInt()}%" else ""
        }
    }
}

/**
 * Caps the count at four and treats a null list as zero; the poster draws highlights only when
 * this reaches four.
 */
private fun posterHighlightCount(input: StatsShareInput): Int =
    minOf(4, input.detail.share.highlights?.size ?: 0)

/**
 * Null lists or out-of-range indices give an empty label rather than failing. The value and sub
 * helpers below follow the same rule.
 */
private fun posterHighlightLabel(input: StatsShareInput, idx: Int): String =
    input.detail.share.highlights?.getOrNull(idx)?.label.orEmpty()

private fun posterHighlightValue(input: StatsShareInput, idx: Int): String =
    input.detail.share.highlights?.getOrNull(idx)?.value.orEmpty()

private fun posterHighlightSub(input: StatsShareInput, idx: Int): String =
    input.detail.share.highlights?.getOrNull(idx)?.sub.orEmpty()

/**
 * Any track code other than sunrise, including unknown ones, is named as sunset; longTrackTitle
 * below does the same.
 */
private fun trackShortName(track: String): String =
    if (track == "sunrise") "日出" else "日落"

private fun longTrackTitle(track: String): String =
    if (track == "sunrise") "日出轨" else "日落轨"

/**
 * The dual title depends on trackCompare being present, not on share.dualText, which posterTagText
 * checks instead.
 */
private fun posterDualTitle(input: StatsShareInput): String = when {
    input.detail.trackCompare != null -> "日出 / 日落分布"
    input.track == "sunrise" -> "日出轨分布"
    else -> "日落轨分布"
}

/**
 * The total uses the overview's shootCount, not the sum of the two track counts.
 */
private fun posterDualTotalText(input: StatsShareInput): String =
    "共 ${input.detail.overview.shootCount} 次"

private fun posterDualHasCompare(input: StatsShareInput): Boolean =
    input.detail.trackCompare != null

/**
 * Returns 0 without a comparison. Only an exact "sunrise" reads the sunrise brief; every other
 * track code reads the sunset brief.
 */
private fun posterDualCount(input: StatsShareInput, track: String): Int {
    val compare = input.detail.trackCompare ?: return 0
    val brief = if (track == "sunrise") compare.sunrise else compare.sunset
    return brief.count
}

private fun posterDualCountText(input: StatsShareInput, track: String): String =
    "${trackShortName(track)} ${posterDualCount(input, track)} 次"

/**
 * Returns empty without a comparison. A brief without data shows a no-record note instead of a 0%
 * rate.
 */
private fun posterDualRateText(input: StatsShareInput, track: String): String {
    val compare = input.detail.trackCompare ?: return ""
    val brief = if (track == "sunrise") compare.sunrise else compare.sunset
    return if (brief.hasData) "出片率 ${brief.photoRate.roundToInt()}%" else "暂无记录"
}

private fun posterFunnelValue(input: StatsShareInput, idx: Int): String {
    val f = input.detail.funnel
    return when (idx) {
        0 -> f.predict.toString()
        1 -> f.shoot.toString()
        else -> f.photo.toString()
    }
}

/**
 * Stage colors: predict, then the sunset color for shots, then success for photos at index 2 and
 * above.
 */
private fun posterFunnelColor(idx: Int): Color = when (idx) {
    0 -> StatsTheme.funnelPredict
    1 -> StatsTheme.sunset
    else -> ShareColors.success
}

/**
 * Rates are rounded for the chips, so 66.7 becomes 67%. The third chip is empty unless the average
 * work score is positive.
 */
private fun posterFunnelChipText(input: StatsShareInput, idx: Int): String {
    val f = input.detail.funnel
    return when (idx) {
        0 -> "实拍率 ${f.actualRate.roundToInt()}%"
        1 -> "出片率 ${f.photoRate.roundToInt()}%"
        else -> {
            val avg = input.detail.overview.avgWorkScore
            if (avg > 0) "均分 ${avg.roundToInt()} 分" else ""
        }
    }
}

private fun longReportPredictText(input: StatsShareInput): String =
    "数据来自 ${input.detail.funnel.predict} 次预测"

private fun longTrackCountText(input: StatsShareInput, track: String): String {
    val compare = input.detail.trackCompare ?: return "0"
    val brief = if (track == "sunrise") compare.sunrise else compare.sunset
    return brief.count.toString()
}

/**
 * A brief without data gets a fixed no-record line. Otherwise it combines the rounded photo rate
 * and the rounded average score.
 */
private fun longTrackBriefText(input: StatsShareInput, track: String): String {
    val compare = input.detail.trackCompare ?: return ""
    val brief = if (track == "sunrise") compare.sunrise else compare.sunset
    return if (!brief.hasData) "该轨暂无记录" else
        "出片率 ${brief.photoRate.roundToInt()}% · 均分 ${brief.avgScore.roundToInt()}"
}

/**
 * Treats items[0] as the leading scene, so items are expected to be ordered with the leading scene
 * first. The empty string it returns otherwise hides the chip in LongTrackCard.
 */
private fun longTrackSceneText(input: StatsShareInput, track: String): String {
    // First matching track whose leading scene has at least one shot
    val trackSc = input.detail.sceneDistribution.tracks.firstOrNull {
        it.track == track && it.items.isNotEmpty() && it.items[0].count > 0
    }
    return if (trackSc != null) {
        "主导场景 · ${trackSc.items[0].scene} ${trackSc.items[0].percent.roundToInt()}%"
    } else ""
}


// Trims the trend to the span that has data, keeping one neighbouring point on each side.
private fun longTrendPoints(input: StatsShareInput): List<StatsTrendPoint> {
    val all = input.detail.scoreTrend.points
    val firstIdx = all.indexOfFirst { it.hasData }
    val lastIdx = all.indexOfLast { it.hasData }

    // With no scored point at all, the full list is returned, so the chart still shows every
    // label.
    if (firstIdx < 0) return all

    // For example, 10 points with data at indices 3–5 give startIdx 2 and endIdx 6, so subList(2,
    // 7) yields 5 points. max and min keep the neighbours inside the list when the data touches
    // either end.
    val startIdx = max(0, firstIdx - 1)
    val endIdx = min(all.size - 1, lastIdx + 1)
    return all.subList(startIdx, endIdx + 1)
}

private fun longTrendChip(input: StatsShareInput): String {

    // The chip shows the rounded average only when it is positive; zero or lower reads as no
    // scores.
    return if (input.detail.scoreTrend.avgScore > 0) {
        "有记录区间 · 平均 ${input.detail.scoreTrend.avgScore.roundToInt()} 分"
    } else {
        "暂无评分"
    }
}

private fun longTrendInsight(input: StatsShareInput): String {
    // The insight text is returned only when the trend flags it for display; otherwise the caller
    // draws nothing.
    return if (input.detail.scoreTrend.insightShow) {
        input.detail.scoreTrend.insightText
    } else {
        ""
    }
}

/**
 * The footnote is returned only when at least one work was scored.
 */
private fun longScoreInsight(input: StatsShareInput): String {
    return if (input.detail.scoreDistribution.total > 0) {
        input.detail.scoreDistribution.footText
    } else {
        ""
    }
}

/**
 * A segment needs both a positive count and a positive percent; the count check also keeps the
 * bar's weights valid.
 */
private fun longTimeBarVisible(seg: StatsTimeSegment): Boolean = seg.count > 0 && seg.percent > 0

private fun longHasScoreData(input: StatsShareInput): Boolean =
    input.detail.scoreDistribution.total > 0

/**
 * Scales each range against the largest count, with 110dp for the largest. For counts 10, 5 and 2
 * that gives 110, 55 and 22. A count of 1 out of 40 computes 2.75, rounds to 3 and is raised to
 * the 4dp floor. An empty range gets a 2dp stub. coerceAtLeast(1) keeps the divisor above zero.
 */
private fun scoreBarHeight(input: StatsShareInput, range: StatsScoreRange): Int {
    val maxCount = input.detail.scoreDistribution.ranges.maxOfOrNull { it.count }?.coerceAtLeast(1) ?: 1
    return if (range.count > 0) {
        max(4, (range.count.toDouble() / maxCount * 110).roundToInt())
    } else {
        2
    }
}

/**
 * Zero-count bars get a 4dp stub. Others scale to 64dp at the busiest bar with a 6dp floor: counts
 * 8 and 2 against a max of 8 give 64 and 16, while 1 against 20 computes 3.2 and is raised to 6.
 */
private fun activeHeight(input: StatsShareInput, bar: StatsActivityBar): Int {
    if (bar.count <= 0) return 4
    val maxCount = input.detail.habit.activity.maxOfOrNull { it.count }?.coerceAtLeast(1) ?: 1
    return max(6, (bar.count.toDouble() / maxCount * 64).roundToInt())
}

/**
 * Levels 1–3 have their own colors; 0 and any value outside 1–3 fall back to the level-0 color.
 */
private fun activeColor(level: Int): Color = when (level) {
    1 -> StatsTheme.activeL1
    2 -> StatsTheme.activeL2
    3 -> StatsTheme.activeL3
    else -> StatsTheme.activeL0
}

/**
 * Checked from the highest threshold down: 85 takes success, 65 the behavior color, 45 the sunset
 * head color, and anything under 40 the tertiary text color.
 */
private fun statsScoreColor(score: Double): Color = when {
    score >= 80 -> ShareColors.success
    score >= 60 -> StatsTheme.metricBehavior
    score >= 40 -> ShareColors.sunsetHeadFrom
    else -> ShareColors.textTertiary
}

// Expects a date in the form yyyy-MM-dd.
private fun dayPart(dateStr: String): String {
    // Strings shorter than 10 characters give "--". Otherwise characters 8–9 are parsed, so "07"
    // becomes "7"; a non-numeric day also falls back to "--".
    if (dateStr.length < 10) return "--"
    return dateStr.substring(8, 10).toIntOrNull()?.toString() ?: "--"
}

// Expects a date in the form yyyy-MM-dd.
private fun monthPart(dateStr: String): String {
    // Characters 5–6 hold the month: "03" parses to 3 and becomes "3月", while a short or
    // non-numeric string yields an empty string.
    if (dateStr.length < 10) return ""
    val m = dateStr.substring(5, 7).toIntOrNull() ?: return ""
    return "${m}月"
}
