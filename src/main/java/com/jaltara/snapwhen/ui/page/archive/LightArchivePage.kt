/*
 * Shows a paged, filterable list of archive records, with all of its data and actions held in one
 * remembered LightArchiveState. The first page loads on entry and again whenever
 * SnapwhenAppState.archiveUpdatedTrigger changes. Later pages load when the footer at the end of
 * the list is composed and currentPage is still below totalPages. The top-bar filter button, the
 * mode chips, the removable filter chips and the bottom filter panel all read and call into that
 * same state object, and the panel edits state.panelFilter until its reset or confirm button is
 * pressed. Tapping a card pushes the "ArchiveDetail" route with the card's recordId.
 */
package com.jaltara.snapwhen.ui.page.archive

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.app.SnapwhenAppState
import com.jaltara.snapwhen.data.model.ARCHIVE_AESTHETIC_TAG_OPTIONS
import com.jaltara.snapwhen.data.model.ARCHIVE_DATE_PRESET_OPTIONS
import com.jaltara.snapwhen.data.model.ARCHIVE_PREDICT_TYPE_OPTIONS
import com.jaltara.snapwhen.data.model.ARCHIVE_SCORE_RANGE_OPTIONS
import com.jaltara.snapwhen.data.model.ArchiveCard
import com.jaltara.snapwhen.data.model.aestheticTagToText
import com.jaltara.snapwhen.domain.util.CosImageUrl
import com.jaltara.snapwhen.domain.util.jsNumberText
import com.jaltara.snapwhen.ui.component.CachedImage
import com.jaltara.snapwhen.ui.component.ComponentScrim
import com.jaltara.snapwhen.ui.component.PredictTypeBadge
import com.jaltara.snapwhen.ui.nav.AppNav
import com.jaltara.snapwhen.ui.page.ScaffoldBackground
import com.jaltara.snapwhen.ui.page.TopBar
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme
import kotlinx.coroutines.launch

/**
 * 追光档案 —— 档案统计 + 类型切换 + 已选筛选项 + 档案卡片列表（分页加载更多）+ 筛选面板。
 */
@Composable
fun LightArchivePage() {
    val colors = AppTheme.colors
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // remember has no keys, so the state object is built once, from the scope and context seen on
    // first composition. A later context or scope is not passed to it.
    val state = remember { LightArchiveState(scope, context) }

    // 首次进入，以及解档 / AI 建议生成后（archiveUpdatedTrigger 变化）重新拉取
    LaunchedEffect(SnapwhenAppState.archiveUpdatedTrigger) { state.loadData(true) }

    // The filter panel is emitted after this scaffold in the same composable, so it draws on top
    // of the whole page.
    ScaffoldBackground {
        Column(
            Modifier
                .fillMaxSize()
                .systemBarsPadding()
                .wrapContentWidth()
                .widthIn(max = AppDimensions.contentMaxWidth)
        ) {
            // The label is rebuilt on each recomposition from activeFilterCount. For example, two
            // active filters give "筛选(2)" in the primary color, and zero gives plain "筛选" in the
            // secondary color.
            TopBar(title = "追光档案", onBack = { AppNav.pop() }, centerTitle = true, action = {
                val count = state.activeFilterCount()
                Text(
                    if (count > 0) "筛选($count)" else "筛选",
                    color = if (count > 0) colors.primary else colors.textSecondary,
                    fontSize = AppDimensions.fontSm,
                    modifier = Modifier
                        .clickable { state.openFilterPanel() }
                        .padding(horizontal = AppDimensions.spacingMd, vertical = AppDimensions.spacingSm)
                )
            })

            // 类型切换（全部 / 日出 / 日落），标签带各类型档案数
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = AppDimensions.spacingLg, vertical = AppDimensions.spacingSm),
                horizontalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm)
            ) {
                // The same option list is used again in the filter panel. Here the guard skips
                // switchMode when the tapped mode is already current, so re-tapping the selected
                // chip does not reload.
                ARCHIVE_PREDICT_TYPE_OPTIONS.forEach { opt ->
                    OptionChip(
                        text = state.modeChipLabel(opt.value, opt.label),
                        selected = state.currentMode() == opt.value,
                        onClick = { if (state.currentMode() != opt.value) state.switchMode(opt.value) }
                    )
                }
            }

            // The full-screen spinner appears only while loading with no cards yet. A reload that
            // starts while cards are present keeps the existing list on screen.
            if (state.isLoading && state.cards.isEmpty()) {
                Column(
                    Modifier.fillMaxSize(),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Center
                ) {
                    CircularProgressIndicator(Modifier.size(32.dp), color = colors.primary, strokeWidth = 3.dp)
                }
            } else {
                LazyColumn(
                    Modifier
                        .fillMaxSize()
                        .padding(horizontal = AppDimensions.spacingLg),
                    verticalArrangement = Arrangement.spacedBy(AppDimensions.spacingMd)
                ) {
                    // Stats sit inside the LazyColumn as its first item, so they scroll away with
                    // the cards rather than staying pinned.
                    item { ArchiveStatsCard(state) }
                    // 列表为空时已选筛选项仍保留，便于逐个移除
                    val chips = state.activeFilterChips()
                    // The chip list is only used here to decide whether the row is emitted.
                    // ActiveFilterChips calls activeFilterChips again to draw the chips.
                    if (chips.isNotEmpty()) {
                        item { ActiveFilterChips(state) }
                    }
                    // The empty view sits below the stats and any chip row, so filters that match
                    // nothing can still be removed from the chips above it.
                    if (state.cards.isEmpty()) {
                        item { ArchiveEmptyView(state) }
                    } else {
                        // LazyColumn keys must be unique, so two cards with the same recordId
                        // would fail here. Keying by recordId also keeps each row's composition
                        // tied to its record when pages are appended.
                        items(state.cards, key = { it.recordId }) { card ->
                            ArchiveCardItem(
                                card = card,
                                showTypeBadge = state.showTypeBadge(),
                                onClick = { AppNav.push("ArchiveDetail", mapOf("recordId" to card.recordId)) }
                            )
                        }
                        // This footer item is composed only when the end of the list scrolls into
                        // view. That composition is what starts the next page load, through
                        // ArchiveLoadMoreFooter.
                        item {
                            // While loadMoreFailed is true, onLoadMore does nothing. Scrolling the
                            // footer out of composition clears the flag, so bringing it back into
                            // view allows another attempt.
                            DisposableEffect(Unit) { onDispose { state.loadMoreFailed = false } }
                            // hasMore is a plain page comparison. For example, currentPage 2 of
                            // totalPages 3 still loads the next page, and 3 of 3 shows the end
                            // text.
                            ArchiveLoadMoreFooter(
                                isLoadingMore = state.isLoadingMore,
                                hasMore = state.currentPage < state.totalPages,
                                onLoadMore = { if (!state.loadMoreFailed) scope.launch { state.loadData(false) } }
                            )
                        }
                    }
                }
            }
        }
    }

    // The panel covers the page only while showFilterPanel is true. Its scrim and its close action
    // both go through the state.
    if (state.showFilterPanel) {
        ArchiveFilterPanel(state)
    }
}

/** 档案统计：档案数 / 平均分 / 出片率 / 连续追光 */
@Composable
private fun ArchiveStatsCard(state: LightArchiveState) {
    // Nothing in this card triggers loading. It only shows whatever stats the state holds at the
    // moment.
    val colors = AppTheme.colors
    // stats may be null. In that case every value below falls back to "--" instead of failing.
    val s = state.stats
    Row(
        Modifier
            .fillMaxWidth()
            .background(colors.card, RoundedCornerShape(AppDimensions.radiusLg))
            .padding(vertical = AppDimensions.spacingLg),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Without stats every cell shows "--".
        listOf(
            "档案数" to (s?.archiveCount?.toString() ?: "--"),
            "平均分" to (s?.let { jsNumberText(it.avgActualScore) } ?: "--"),
            "出片率" to (s?.let { "${jsNumberText(it.successRate)}%" } ?: "--"),
            "连续追光" to (s?.let { "${it.continuousDays}天" } ?: "--"),
        ).forEach { (label, value) ->
            Column(Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                // Each cell takes an equal weight, so the four columns split the card width evenly
                // whatever the value lengths.
                Text(value, color = colors.textOrange, fontSize = AppDimensions.fontLg, fontWeight = FontWeight.Bold)
                Text(label, color = colors.textTertiary, fontSize = AppDimensions.fontXs, modifier = Modifier.padding(top = 2.dp))
            }
        }
    }
}

/** 已选筛选项：每项可单独移除，末尾「清空」 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun ActiveFilterChips(state: LightArchiveState) {
    // Every chip removes only its own filter type, while the trailing "清空" calls
    // clearPanelFilters.
    val colors = AppTheme.colors
    FlowRow(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm),
        verticalArrangement = Arrangement.spacedBy(AppDimensions.spacingXs)
    ) {
        // Chips come straight from the state on each recomposition, so removing one redraws the
        // row without it.
        state.activeFilterChips().forEach { chip ->
            Text(
                "${chip.label} ✕",
                color = colors.primary,
                fontSize = AppDimensions.fontXs,
                modifier = Modifier
                    .background(colors.primaryLighter, RoundedCornerShape(AppDimensions.radiusFull))
                    .clickable { state.removeFilterChip(chip.type) }
                    .padding(horizontal = 10.dp, vertical = 4.dp)
            )
        }
        Text(
            "清空",
            color = colors.textTertiary,
            fontSize = AppDimensions.fontXs,
            modifier = Modifier
                .clickable { state.clearPanelFilters() }
                .padding(horizontal = 6.dp, vertical = 4.dp)
        )
    }
}

@Composable
private fun ArchiveCardItem(card: ArchiveCard, showTypeBadge: Boolean, onClick: () -> Unit) {
    // Colors are read from the theme on each call, so a theme change restyles every card.
    val colors = AppTheme.colors
    // A non-empty thumbnailUrl is used as is. A null or empty one falls back to photoUrl passed
    // through CosImageUrl.buildWebp with 480. With neither, CachedImage receives an empty string.
    val thumb = card.thumbnailUrl?.takeIf { it.isNotEmpty() }
        ?: card.photoUrl?.let { CosImageUrl.buildWebp(it, 480) } ?: ""
    Row(
        Modifier
            .fillMaxWidth()
            .background(colors.card, RoundedCornerShape(AppDimensions.radiusLg))
            .clickable(onClick = onClick)
            .padding(AppDimensions.spacingMd),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The fixed 72dp size, with a background, keeps each row's height steady while the image
        // is missing or still loading.
        CachedImage(
            url = thumb,
            modifier = Modifier
                .size(72.dp)
                .background(colors.backgroundSecondary, RoundedCornerShape(AppDimensions.radiusMd)),
            contentDescription = "实拍作品"
        )
        Column(
            Modifier
                .weight(1f)
                .padding(start = AppDimensions.spacingMd)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The date is shown as the raw string from the card, with no formatting here.
                Text(card.date, color = colors.textPrimary, fontSize = AppDimensions.fontBase, fontWeight = FontWeight.Medium)
                if (showTypeBadge) {
                    // The badge appears only when the page asks for it. A card with a null
                    // predictType is drawn as "sunset".
                    PredictTypeBadge(predictType = card.predictType ?: "sunset", marginLeft = 6.dp, compact = true)
                }
            }
            // An empty shortAddress falls back to the full address, and maxLines 1 with an
            // ellipsis keeps the row to one line.
            Text(
                card.shortAddress.ifEmpty { card.address },
                color = colors.textSecondary,
                fontSize = AppDimensions.fontSm,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.padding(top = 2.dp)
            )
            // Each score is formatted independently. A card with an actual score but no predicted
            // one shows "--" only in the predicted slot.
            Text(
                "实拍 ${card.actualScore?.let { jsNumberText(it) } ?: "--"} 分 · 预测 ${card.predictedScore?.let { jsNumberText(it) } ?: "--"} 分",
                color = colors.textTertiary,
                fontSize = AppDimensions.fontXs,
                modifier = Modifier.padding(top = 2.dp)
            )
        }
        // 审美标签（AI 建议生成后才有）
        Text(
            aestheticTagToText(card.aestheticTag),
            color = if (card.aestheticTag != null) colors.purple else colors.textTertiary,
            fontSize = AppDimensions.fontXs,
            modifier = Modifier
                .background(colors.backgroundSecondary, RoundedCornerShape(AppDimensions.radiusFull))
                .padding(horizontal = 8.dp, vertical = 3.dp)
        )
    }
}

/**
 * The empty view lives inside the LazyColumn, so the stats card and filter chips above it stay
 * visible.
 */
@Composable
private fun ArchiveEmptyView(state: LightArchiveState) {
    val colors = AppTheme.colors
    Column(
        Modifier
            .fillMaxWidth()
            .padding(vertical = 48.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text("🗂️", fontSize = 48.sp)
        // isEmptyByFilter picks between the "no matching archives" title and the "no archives yet"
        // title. The state also supplies the hint line below it.
        Text(
            if (state.isEmptyByFilter()) "没有符合条件的档案" else "还没有追光档案",
            color = colors.textSecondary,
            fontSize = AppDimensions.fontBase,
            modifier = Modifier.padding(top = AppDimensions.spacingMd)
        )
        Text(
            state.emptyHint(),
            color = colors.textTertiary,
            fontSize = AppDimensions.fontXs,
            modifier = Modifier.padding(top = AppDimensions.spacingXs)
        )
    }
}

/** 列表底部：空闲且还有下一页时自动加载 */
@Composable
private fun ArchiveLoadMoreFooter(isLoadingMore: Boolean, hasMore: Boolean, onLoadMore: () -> Unit) {
    val colors = AppTheme.colors
    Row(
        Modifier
            .fillMaxWidth()
            .height(48.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The spinner branch removes the effect below from composition while a page is loading.
        if (isLoadingMore) {
            CircularProgressIndicator(Modifier.size(AppDimensions.iconMd), color = colors.primary, strokeWidth = 2.dp)
        } else if (!hasMore) {
            // Once no pages remain, the footer shows the end marker and never calls onLoadMore
            // again.
            Text("— 已经到底了 —", color = colors.textTertiary, fontSize = 11.sp)
        } else {
            // LaunchedEffect(Unit) fires each time this branch enters composition. After a page
            // finishes, the footer comes back here and triggers the next request, so loading
            // chains while the footer stays visible and pages remain.
            LaunchedEffect(Unit) { onLoadMore() }
        }
    }
}

/** 筛选面板：记录类型、日期（快捷 / 年份下拉）、作品评价、评分范围、地区；确定后才生效 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun ArchiveFilterPanel(state: LightArchiveState) {
    val colors = AppTheme.colors
    // The panel reads panelFilter, not the filter already applied, so the list does not change
    // while options are toggled.
    val f = state.panelFilter
    // The full-screen scrim closes the panel on any tap that reaches it.
    Box(
        Modifier
            .fillMaxSize()
            .background(ComponentScrim.darkFiftyFive)
            .clickable { state.closeFilterPanel() },
        contentAlignment = Alignment.BottomCenter
    ) {
        // The empty detectTapGestures consumes taps on the sheet, so they do not fall through to
        // the scrim's clickable and close the panel.
        Column(
            Modifier
                .fillMaxWidth()
                .background(colors.card, RoundedCornerShape(topStart = AppDimensions.radiusXl, topEnd = AppDimensions.radiusXl))
                .pointerInput(Unit) { detectTapGestures { } }
                .padding(AppDimensions.spacingLg),
            verticalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm)
        ) {
            Text("筛选档案", color = colors.textPrimary, fontSize = AppDimensions.fontMd, fontWeight = FontWeight.Bold)

            FilterSectionTitle("记录类型")
            FlowRow(horizontalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm)) {
                ARCHIVE_PREDICT_TYPE_OPTIONS.forEach { opt ->
                    OptionChip(opt.label, f.mode == opt.value) { state.selectPredictTypeMode(opt.value) }
                }
            }

            FilterSectionTitle("拍摄日期")
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm),
                verticalArrangement = Arrangement.spacedBy(AppDimensions.spacingXs)
            ) {
                // A preset shows as selected only while no year is chosen, so picking a year
                // visually overrides any preset.
                ARCHIVE_DATE_PRESET_OPTIONS.forEach { opt ->
                    OptionChip(opt.label, f.year == null && f.datePreset == opt.value) { state.selectDatePreset(opt.value) }
                }
                Box {
                    // If f.year is null or not in yearOptions, yearLabel is null and the chip
                    // reads "按年份".
                    val yearLabel = state.yearOptions.firstOrNull { it.value == f.year }?.label
                    // The chip toggles the dropdown flag in the state. The chip looks selected
                    // whenever any year is set.
                    OptionChip("${yearLabel ?: "按年份"} ▾", f.year != null) { state.showYearDropdown = !state.showYearDropdown }
                    // Tapping outside the menu closes it through onDismissRequest. Each item hands
                    // its year value to selectYear.
                    DropdownMenu(expanded = state.showYearDropdown, onDismissRequest = { state.showYearDropdown = false }) {
                        state.yearOptions.forEach { y ->
                            DropdownMenuItem(text = { Text(y.label) }, onClick = { state.selectYear(y.value) })
                        }
                    }
                }
            }

            FilterSectionTitle("作品评价（可多选）")
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm),
                verticalArrangement = Arrangement.spacedBy(AppDimensions.spacingXs)
            ) {
                // Tags are multi-select: each chip's selected look comes from whether its value is
                // in f.aestheticTags, and a tap toggles it.
                ARCHIVE_AESTHETIC_TAG_OPTIONS.forEach { opt ->
                    OptionChip(opt.label, opt.value in f.aestheticTags) { state.toggleAestheticTag(opt.value) }
                }
            }

            FilterSectionTitle("评分范围")
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm),
                verticalArrangement = Arrangement.spacedBy(AppDimensions.spacingXs)
            ) {
                // The score range is single-select, with equality against f.scoreRange deciding
                // which chip is highlighted.
                ARCHIVE_SCORE_RANGE_OPTIONS.forEach { opt ->
                    OptionChip(opt.label, f.scoreRange == opt.value) { state.selectScoreRange(opt.value) }
                }
            }

            FilterSectionTitle("地区")
            Box(
                Modifier
                    .fillMaxWidth()
                    .background(colors.backgroundSecondary, RoundedCornerShape(AppDimensions.radiusMd))
                    .padding(horizontal = AppDimensions.spacingMd, vertical = 10.dp)
            ) {
                // The placeholder sits in the same Box beneath the text field and disappears as
                // soon as the location has any character.
                if (f.location.isEmpty()) {
                    Text("输入城市或地点关键词", color = colors.textTertiary, fontSize = AppDimensions.fontSm)
                }
                // Every keystroke goes to updatePanelLocation, so the field shows what panelFilter
                // holds after the state handles it.
                BasicTextField(
                    value = f.location,
                    onValueChange = { state.updatePanelLocation(it) },
                    singleLine = true,
                    textStyle = TextStyle(color = colors.textPrimary, fontSize = AppDimensions.fontSm),
                    modifier = Modifier.fillMaxWidth()
                )
            }

            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(top = AppDimensions.spacingMd),
                horizontalArrangement = Arrangement.spacedBy(AppDimensions.spacingMd)
            ) {
                // Both buttons take equal weight, splitting the row width. Reset and confirm are
                // handled entirely in the state.
                PanelButton("重置", filled = false, modifier = Modifier.weight(1f)) { state.onPanelReset() }
                PanelButton("确定", filled = true, modifier = Modifier.weight(1f)) { state.onPanelConfirm() }
            }
        }
    }
}

@Composable
private fun FilterSectionTitle(text: String) {
    Text(
        text,
        color = AppTheme.colors.textSecondary,
        fontSize = AppDimensions.fontSm,
        fontWeight = FontWeight.Medium,
        modifier = Modifier.padding(top = AppDimensions.spacingXs)
    )
}

/**
 * An unselected chip still gets a 1dp border, drawn transparent, so toggling selection does not
 * change the chip's size.
 */
@Composable
private fun OptionChip(text: String, selected: Boolean, onClick: () -> Unit) {
    val colors = AppTheme.colors
    // Padding comes after clickable, so the padded area is part of the tap target.
    Text(
        text,
        color = if (selected) colors.primary else colors.textSecondary,
        fontSize = AppDimensions.fontSm,
        fontWeight = if (selected) FontWeight.Medium else FontWeight.Normal,
        modifier = Modifier
            .background(if (selected) colors.primaryLighter else colors.backgroundSecondary, RoundedCornerShape(AppDimensions.radiusFull))
            .border(1.dp, if (selected) colors.primary else Color.Transparent, RoundedCornerShape(AppDimensions.radiusFull))
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 6.dp)
    )
}

@Composable
private fun PanelButton(text: String, filled: Boolean, modifier: Modifier = Modifier, onClick: () -> Unit) {
    val colors = AppTheme.colors
    Box(
        modifier
            .height(44.dp)
            .background(if (filled) colors.primary else colors.backgroundSecondary, RoundedCornerShape(AppDimensions.radiusLg))
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        // A filled button uses inverse text on the primary color, and an outline-style one uses
        // secondary text on the secondary background.
        Text(
            text,
            color = if (filled) colors.textInverse else colors.textSecondary,
            fontSize = AppDimensions.fontBase,
            fontWeight = FontWeight.Medium
        )
    }
}
