package com.jaltara.snapwhen.ui.page.prediction

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.data.model.ShootingStatsDetail
import com.jaltara.snapwhen.data.model.StatsDelta
import com.jaltara.snapwhen.ui.component.ComponentScrim
import com.jaltara.snapwhen.ui.component.SegmentedFilter
import com.jaltara.snapwhen.ui.component.SegmentedFilterOption
import com.jaltara.snapwhen.ui.component.ShareActionSheet
import com.jaltara.snapwhen.ui.component.ShareButton
import com.jaltara.snapwhen.ui.component.ShareLoadingMask
import com.jaltara.snapwhen.ui.component.share.ShareAction
import com.jaltara.snapwhen.ui.component.share.ShareCaptureHost
import com.jaltara.snapwhen.ui.component.share.StatsLongCard
import com.jaltara.snapwhen.ui.component.share.StatsPosterCard
import com.jaltara.snapwhen.ui.component.share.StatsShareInput
import com.jaltara.snapwhen.ui.component.share.rememberShareCapture
import com.jaltara.snapwhen.ui.component.share.shareCardRecord
import com.jaltara.snapwhen.ui.nav.AppNav
import com.jaltara.snapwhen.ui.page.ScaffoldBackground
import com.jaltara.snapwhen.ui.page.TopBar
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme
import com.jaltara.snapwhen.ui.theme.StatsCopy
import com.jaltara.snapwhen.ui.theme.StatsSceneColor
import com.jaltara.snapwhen.ui.theme.StatsTheme
import com.jaltara.snapwhen.ui.theme.StatsTimeColor
import kotlin.math.roundToInt
import kotlinx.coroutines.launch

private val STATS_PERIOD_OPTIONS = listOf(
    SegmentedFilterOption("week", "本周"),
    SegmentedFilterOption("month", "本月"),
    SegmentedFilterOption("year", "本年"),
    SegmentedFilterOption("all", "全部"),
)

private val STATS_TRACK_OPTIONS = listOf(
    SegmentedFilterOption("all", "全部"),
    SegmentedFilterOption("sunset", "日落"),
    SegmentedFilterOption("sunrise", "日出"),
)

/**
 * 光影统计 —— 周期与赛道切换，本期数据、双轨对比、追光漏斗、评分趋势、场景与时段分布、评分分布、
 * 习惯与坚持、常拍机位与最近追光；可分享海报或长图。
 */
@Composable
fun ShootingStatsPage() {
    val colors = AppTheme.colors
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val state = remember { ShootingStatsState(scope, context) }
    val shareCapture = rememberShareCapture(scope, context)
    state.shareController = shareCapture

    LaunchedEffect(Unit) { state.load() }

    val shareError = shareCapture.errorMessage
    LaunchedEffect(shareError) {
        shareError?.let { Toast.makeText(context, it, Toast.LENGTH_SHORT).show() }
    }

    ScaffoldBackground {
        Column(
            Modifier
                .fillMaxSize()
                .systemBarsPadding()
                .wrapContentWidth()
                .widthIn(max = AppDimensions.contentMaxWidth)
        ) {
            TopBar(title = "光影统计", onBack = { AppNav.pop() }, centerTitle = true, action = {
                if (state.detail != null) ShareButton(onShare = { state.showShareModeSheet = true })
            })
            Column(
                Modifier.padding(horizontal = AppDimensions.spacingLg),
                verticalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm)
            ) {
                SegmentedFilter(STATS_PERIOD_OPTIONS, state.period, onSelectedChange = { state.switchPeriod(it) })
                SegmentedFilter(STATS_TRACK_OPTIONS, state.track, onSelectedChange = { state.switchTrack(it) })
            }

            val d = state.detail
            if (d == null) {
                Column(
                    Modifier.fillMaxSize(),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Center
                ) {
                    if (state.isLoading) {
                        CircularProgressIndicator(Modifier.size(32.dp), color = colors.primary, strokeWidth = 3.dp)
                    } else {
                        Text("统计加载失败", color = colors.textSecondary, fontSize = AppDimensions.fontBase)
                        Text(
                            "点击重试",
                            color = colors.textOrange,
                            fontSize = AppDimensions.fontSm,
                            modifier = Modifier
                                .clickable { scope.launch { state.load() } }
                                .padding(top = 8.dp)
                        )
                    }
                }
            } else {
                StatsContent(d)
            }
        }
    }

    if (state.showShareModeSheet) {
        ShareModeSheet(
            onPick = { mode ->
                state.shareMode = mode
                state.showShareModeSheet = false
                state.showShareSheet = true
            },
            onDismiss = { state.showShareModeSheet = false }
        )
    }

    ShareActionSheet(
        visible = state.showShareSheet,
        onDismiss = { state.showShareSheet = false },
        onShareImage = {
            state.showShareSheet = false
            state.handleShare(state.shareMode, ShareAction.SHARE)
        },
        onSaveToAlbum = { state.handleShare(state.shareMode, ShareAction.SAVE) }
    )

    if (shareCapture.isGenerating) {
        ShareLoadingMask(text = "正在生成你的光影统计...")
    }

    ShareCaptureHost(shareCapture) {
        val card = shareCapture.cardData
        if (card is StatsShareInput) {
            if (state.shareMode == "long") {
                StatsLongCard(card, Modifier.shareCardRecord(shareCapture))
            } else {
                StatsPosterCard(card, Modifier.shareCardRecord(shareCapture))
            }
        }
    }
}

@Composable
private fun StatsContent(d: ShootingStatsDetail) {
    val colors = AppTheme.colors
    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(AppDimensions.spacingLg),
        verticalArrangement = Arrangement.spacedBy(AppDimensions.spacingMd)
    ) {
        // 本期概览
        Column(
            Modifier
                .fillMaxWidth()
                .background(StatsTheme.heroTo, RoundedCornerShape(AppDimensions.radiusLg))
                .padding(AppDimensions.spacingLg)
        ) {
            Text(d.dateRange, color = StatsTheme.heroTextDim, fontSize = AppDimensions.fontXs)
            Row(verticalAlignment = Alignment.Bottom, modifier = Modifier.padding(top = 6.dp)) {
                Text("${d.overview.shootCount}", color = StatsTheme.heroText, fontSize = 36.sp, fontWeight = FontWeight.Bold)
                Text(" 次追光", color = StatsTheme.heroTextDim, fontSize = AppDimensions.fontSm, modifier = Modifier.padding(bottom = 6.dp))
                DeltaChip(d.overview.shootDelta)
            }
            val summary = d.emptyState.ifEmpty { d.overview.summaryText }
            if (summary.isNotEmpty()) {
                Text(summary, color = StatsTheme.heroTextDim, fontSize = AppDimensions.fontSm, modifier = Modifier.padding(top = 4.dp))
            }
            Row(Modifier.fillMaxWidth().padding(top = AppDimensions.spacingMd)) {
                HeroMetric("预测次数", "${d.overview.predictionCount}", null, Modifier.weight(1f))
                HeroMetric("实拍率", "${d.overview.actualRate.roundToInt()}%", d.overview.actualRateDelta, Modifier.weight(1f))
                HeroMetric("出片率", "${d.overview.photoRate.roundToInt()}%", d.overview.photoRateDelta, Modifier.weight(1f))
            }
            Row(Modifier.fillMaxWidth().padding(top = AppDimensions.spacingSm)) {
                HeroMetric("平均作品分", scoreText(d.overview.avgWorkScore), null, Modifier.weight(1f))
                HeroMetric("最佳作品分", scoreText(d.overview.bestWorkScore), null, Modifier.weight(1f))
                Box(Modifier.weight(1f))
            }
        }

        d.trackCompare?.let { tc ->
            StatsBlock("日出 / 日落对比") {
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm)) {
                    listOf("sunset" to tc.sunset, "sunrise" to tc.sunrise).forEach { (track, b) ->
                        Column(
                            Modifier
                                .weight(1f)
                                .background(StatsTheme.trackSoftColor(track), RoundedCornerShape(AppDimensions.radiusMd))
                                .padding(AppDimensions.spacingMd)
                        ) {
                            Text(if (track == "sunrise") "日出轨" else "日落轨", color = StatsTheme.trackColor(track), fontSize = AppDimensions.fontSm, fontWeight = FontWeight.Bold)
                            Text("${b.count} 次", color = colors.textPrimary, fontSize = AppDimensions.fontLg, fontWeight = FontWeight.Bold)
                            Text(
                                if (b.hasData) "出片率 ${b.photoRate.roundToInt()}% · 均分 ${b.avgScore.roundToInt()}" else "暂无记录",
                                color = colors.textTertiary,
                                fontSize = AppDimensions.fontXs
                            )
                        }
                    }
                }
            }
        }

        StatsBlock("追光漏斗", d.funnel.baseText) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                FunnelNode("预测", d.funnel.predict, StatsTheme.funnelPredict, Modifier.weight(1f))
                Text("›", color = colors.textTertiary, fontSize = 18.sp)
                FunnelNode("实拍", d.funnel.shoot, StatsTheme.sunset, Modifier.weight(1f))
                Text("›", color = colors.textTertiary, fontSize = 18.sp)
                FunnelNode("出片", d.funnel.photo, colors.success, Modifier.weight(1f))
            }
            Text(
                "实拍率 ${d.funnel.actualRate.roundToInt()}% · 出片率 ${d.funnel.photoRate.roundToInt()}%",
                color = colors.textTertiary,
                fontSize = AppDimensions.fontXs,
                modifier = Modifier.padding(top = 6.dp)
            )
        }

        StatsBlock("作品评分趋势") {
            BarChart(d.scoreTrend.points.map { Triple(it.label, it.avgScore, if (it.hasData) it.avgScore.roundToInt().toString() else "") }, 100.0)
            if (d.scoreTrend.insightShow) Note(d.scoreTrend.insightText)
        }

        StatsBlock("场景分布", "共 ${d.sceneDistribution.totalShoots} 次实拍") {
            d.sceneDistribution.tracks.filter { it.total > 0 }.forEach { t ->
                Text(if (t.track == "sunrise") "日出轨" else "日落轨", color = colors.textSecondary, fontSize = AppDimensions.fontXs, modifier = Modifier.padding(top = 4.dp))
                t.items.forEach { item ->
                    ShareRow(item.scene, item.count, item.percent, StatsSceneColor.of(if (item.isOther) "other" else item.sceneCode))
                }
            }
        }

        StatsBlock("拍摄时段偏好") {
            d.timePeriodDistribution.tracks.filter { it.total > 0 }.forEach { t ->
                t.segments.forEach { seg -> ShareRow(seg.label, seg.count, seg.percent, StatsTimeColor.of(seg.code)) }
            }
            if (d.timePeriodDistribution.excludedNoCoord > 0) {
                Note("${d.timePeriodDistribution.excludedNoCoord} 次实拍缺少拍摄时间，未计入")
            }
        }

        StatsBlock("作品评分分布", "高分 ${d.scoreDistribution.highPercent.roundToInt()}%") {
            val max = d.scoreDistribution.ranges.maxOfOrNull { it.count }?.coerceAtLeast(1) ?: 1
            BarChart(d.scoreDistribution.ranges.map { Triple(it.range, it.count.toDouble(), "${it.count}") }, max.toDouble())
            if (d.scoreDistribution.footText.isNotEmpty()) Note(d.scoreDistribution.footText)
        }

        StatsBlock("习惯与坚持", d.habit.activityTitle) {
            Row(Modifier.fillMaxWidth()) {
                HabitCell("当前连续", "${d.habit.currentStreak} 天", Modifier.weight(1f))
                HabitCell("历史最长", "${d.habit.maxStreak} 天", Modifier.weight(1f))
                HabitCell("累计追光", "${d.habit.totalDays} 天", Modifier.weight(1f))
            }
            val maxCount = d.habit.activity.maxOfOrNull { it.count }?.coerceAtLeast(1) ?: 1
            BarChart(d.habit.activity.map { Triple(it.label, it.count.toDouble(), if (it.count > 0) "${it.count}" else "") }, maxCount.toDouble())
        }

        StatsBlock("常拍机位", "查看全部 ›", onChipClick = { AppNav.push("ShotLocations") }) {
            if (d.topLocations.isEmpty()) Note("暂无常拍机位")
            d.topLocations.forEach { loc ->
                Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text("${loc.rank}", color = colors.primary, fontSize = AppDimensions.fontSm, fontWeight = FontWeight.Bold, modifier = Modifier.width(20.dp))
                    Column(Modifier.weight(1f)) {
                        Text(loc.location, color = colors.textPrimary, fontSize = AppDimensions.fontSm, maxLines = 1, overflow = TextOverflow.Ellipsis)
                        Text("${loc.shootCount} 次实拍 · ${loc.predictionCount} 次预测 · ${loc.topScene}", color = colors.textTertiary, fontSize = AppDimensions.fontXs)
                    }
                    Text("出片率 ${loc.photoRate.roundToInt()}%", color = colors.textSecondary, fontSize = AppDimensions.fontXs)
                }
            }
        }

        if (d.recentShootings.isNotEmpty()) {
            StatsBlock("最近追光") {
                d.recentShootings.forEach { s ->
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .clickable { AppNav.push("ArchiveDetail", mapOf("recordId" to s.recordId)) }
                            .padding(vertical = 6.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Column(Modifier.weight(1f)) {
                            Text(s.location, color = colors.textPrimary, fontSize = AppDimensions.fontSm, maxLines = 1, overflow = TextOverflow.Ellipsis)
                            Text("${s.date} · ${if (s.predictType == "sunrise") "日出" else "日落"} · ${s.scene}", color = colors.textTertiary, fontSize = AppDimensions.fontXs)
                        }
                        Text("${s.score.roundToInt()} 分", color = colors.textOrange, fontSize = AppDimensions.fontBase, fontWeight = FontWeight.Bold)
                    }
                }
            }
        }
    }
}

private fun scoreText(score: Double): String = if (score > 0) "${score.roundToInt()}" else "—"

/** 统计块：标题 + 口径说明 + 可点右侧胶囊 */
@Composable
private fun StatsBlock(
    title: String,
    chip: String = "",
    onChipClick: (() -> Unit)? = null,
    content: @Composable () -> Unit,
) {
    val colors = AppTheme.colors
    Column(
        Modifier
            .fillMaxWidth()
            .background(colors.card, RoundedCornerShape(AppDimensions.radiusLg))
            .padding(AppDimensions.spacingLg)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.size(width = 3.dp, height = 14.dp).background(StatsTheme.headBar, RoundedCornerShape(2.dp)))
            Text(title, color = colors.textPrimary, fontSize = AppDimensions.fontBase, fontWeight = FontWeight.Bold, modifier = Modifier.padding(start = 6.dp).weight(1f))
            if (chip.isNotEmpty()) {
                Text(
                    chip,
                    color = StatsTheme.headChipInk,
                    fontSize = AppDimensions.fontXs,
                    modifier = Modifier
                        .background(StatsTheme.headChipBg, RoundedCornerShape(AppDimensions.radiusFull))
                        .then(if (onChipClick != null) Modifier.clickable(onClick = onChipClick) else Modifier)
                        .padding(horizontal = 8.dp, vertical = 3.dp)
                )
            }
        }
        Text(StatsCopy.of(title), color = colors.textTertiary, fontSize = 10.sp, modifier = Modifier.padding(top = 4.dp, bottom = 8.dp))
        content()
    }
}

@Composable
private fun DeltaChip(delta: StatsDelta) {
    if (!delta.show) return
    Text(
        delta.text,
        color = Color.White,
        fontSize = 10.sp,
        modifier = Modifier
            .padding(start = 8.dp, bottom = 8.dp)
            .background(StatsTheme.heroChipBg, RoundedCornerShape(10.dp))
            .padding(horizontal = 8.dp, vertical = 3.dp)
    )
}

@Composable
private fun HeroMetric(label: String, value: String, delta: StatsDelta?, modifier: Modifier) {
    Column(modifier) {
        Text(value, color = StatsTheme.heroText, fontSize = AppDimensions.fontLg, fontWeight = FontWeight.Bold)
        Text(
            if (delta?.show == true) "$label · ${delta.text}" else label,
            color = StatsTheme.heroTextDim,
            fontSize = 10.sp
        )
    }
}

@Composable
private fun FunnelNode(label: String, value: Int, color: Color, modifier: Modifier) {
    Column(modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        Text("$value", color = color, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        Text(label, color = AppTheme.colors.textTertiary, fontSize = AppDimensions.fontXs)
    }
}

@Composable
private fun HabitCell(label: String, value: String, modifier: Modifier) {
    Column(modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        Text(value, color = AppTheme.colors.textPrimary, fontSize = AppDimensions.fontMd, fontWeight = FontWeight.Bold)
        Text(label, color = AppTheme.colors.textTertiary, fontSize = AppDimensions.fontXs)
    }
}

/** 一行占比：色点 + 名称 + 次数 + 占比条 */
@Composable
private fun ShareRow(label: String, count: Int, percent: Double, color: Color) {
    val colors = AppTheme.colors
    Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.size(8.dp).background(color, CircleShape))
        Text(label, color = colors.textPrimary, fontSize = AppDimensions.fontSm, modifier = Modifier.padding(start = 6.dp).width(96.dp), maxLines = 1)
        Box(
            Modifier
                .weight(1f)
                .height(6.dp)
                .background(StatsTheme.metricTrack, RoundedCornerShape(3.dp))
        ) {
            Box(Modifier.fillMaxWidth((percent / 100.0).coerceIn(0.0, 1.0).toFloat()).fillMaxHeight().background(color, RoundedCornerShape(3.dp)))
        }
        Text("$count 次 · ${percent.roundToInt()}%", color = colors.textTertiary, fontSize = AppDimensions.fontXs, modifier = Modifier.padding(start = 8.dp))
    }
}

/** 柱状图：每柱 (标签, 值, 柱顶文字)，按 max 归一 */
@Composable
private fun BarChart(bars: List<Triple<String, Double, String>>, max: Double) {
    val colors = AppTheme.colors
    Row(Modifier.fillMaxWidth().height(96.dp), verticalAlignment = Alignment.Bottom, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
        bars.forEach { (_, value, top) ->
            Column(Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                if (top.isNotEmpty()) Text(top, color = colors.textTertiary, fontSize = 9.sp)
                Box(
                    Modifier
                        .fillMaxWidth()
                        .height((72 * (value / max).coerceIn(0.0, 1.0)).dp.coerceAtLeast(2.dp))
                        .background(if (value > 0) StatsTheme.barTo else StatsTheme.metricTrack, RoundedCornerShape(3.dp))
                )
            }
        }
    }
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
        bars.forEach { (label, _, _) ->
            Text(label, color = colors.textTertiary, fontSize = 9.sp, maxLines = 1, modifier = Modifier.weight(1f), textAlign = TextAlign.Center)
        }
    }
}

@Composable
private fun Note(text: String) {
    Text(text, color = AppTheme.colors.textSecondary, fontSize = AppDimensions.fontXs, modifier = Modifier.padding(top = 6.dp))
}

/** 分享方式选择：海报 / 长图 */
@Composable
private fun ShareModeSheet(onPick: (String) -> Unit, onDismiss: () -> Unit) {
    val colors = AppTheme.colors
    Box(
        Modifier
            .fillMaxSize()
            .background(ComponentScrim.darkFiftyFive)
            .clickable(onClick = onDismiss),
        contentAlignment = Alignment.BottomCenter
    ) {
        Column(
            Modifier
                .fillMaxWidth()
                .background(colors.card, RoundedCornerShape(topStart = AppDimensions.radiusXl, topEnd = AppDimensions.radiusXl))
                .clickable(enabled = false) {}
                .padding(AppDimensions.spacingLg),
            verticalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm)
        ) {
            Text("选择分享样式", color = colors.textPrimary, fontSize = AppDimensions.fontMd, fontWeight = FontWeight.Bold)
            listOf("poster" to "分享海报（一屏概览）", "long" to "分享长图（完整报告）").forEach { (mode, label) ->
                Text(
                    label,
                    color = colors.textPrimary,
                    fontSize = AppDimensions.fontBase,
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(colors.backgroundSecondary, RoundedCornerShape(AppDimensions.radiusMd))
                        .clickable { onPick(mode) }
                        .padding(AppDimensions.spacingMd)
                )
            }
            Text(
                "取消",
                color = colors.textSecondary,
                fontSize = AppDimensions.fontBase,
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .clickable(onClick = onDismiss)
                    .padding(AppDimensions.spacingSm)
            )
        }
    }
}
