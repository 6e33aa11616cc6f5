/*
 * Holds the state of a paged archive list: cards, stats and two filter copies, the applied filter
 * that drives loading and a panel draft edited in the filter sheet. Each action that changes the
 * applied filter (chip removal, panel confirm, clear, mode switch) launches loadData(true) on the
 * given scope, restarting at page 1, while loadData(false) appends the next page. A generation
 * counter lets a newer refresh make older loads drop their results and leave the loading flags
 * alone. Panel edits touch only panelFilter until onPanelConfirm copies it into appliedFilter.
 */
package com.jaltara.snapwhen.ui.page.archive

import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.jaltara.snapwhen.data.api.UserRepository
import com.jaltara.snapwhen.data.model.ArchiveCard
import com.jaltara.snapwhen.data.model.ArchiveFilter
import com.jaltara.snapwhen.data.model.ArchiveFilterChip
import com.jaltara.snapwhen.data.model.ArchiveStats
import com.jaltara.snapwhen.data.model.ArchiveYearOption
import com.jaltara.snapwhen.data.model.archiveAestheticTagLabel
import com.jaltara.snapwhen.data.model.archiveDatePresetLabel
import com.jaltara.snapwhen.data.model.archiveScoreRangeLabel
import com.jaltara.snapwhen.data.model.buildArchiveYearOptions
import com.jaltara.snapwhen.data.model.countActiveFilters
import com.jaltara.snapwhen.data.model.createDefaultArchiveFilter
import com.jaltara.snapwhen.data.model.isArchiveFilterEmpty
import com.jaltara.snapwhen.data.net.ApiException
import com.jaltara.snapwhen.domain.util.normalizePredictTypeMode
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class LightArchiveState(
    private val scope: CoroutineScope,
    private val context: Context
) {
    private val pageSize = 10
    /**
     * Bumped by every refresh; each load captures it and compares after the network call to learn
     * whether its result still belongs to the list on screen.
     */
    private var loadGeneration = 0
    
    var stats by mutableStateOf<ArchiveStats?>(null)
    var cards by mutableStateOf<List<ArchiveCard>>(emptyList())
    var isLoading by mutableStateOf(false)
    var isLoadingMore by mutableStateOf(false)
    var currentPage by mutableStateOf(1)
    var totalPages by mutableStateOf(1)
    var total by mutableStateOf(0)
    var appliedFilter by mutableStateOf(createDefaultArchiveFilter())
    var panelFilter by mutableStateOf(createDefaultArchiveFilter())
    var showFilterPanel by mutableStateOf(false)
    var showYearDropdown by mutableStateOf(false)
    var yearOptions: List<ArchiveYearOption> = buildArchiveYearOptions()
    // Set when a load-more fails; the footer clears it when it leaves the screen, so scrolling back retries.
    var loadMoreFailed = false

    suspend fun loadData(isRefresh: Boolean) {
        if (isRefresh) {
            // A refresh requested while another load is running supersedes it.
            loadGeneration += 1
            isLoading = true
            isLoadingMore = false
            currentPage = 1
        } else {
            // Load-more is skipped while a refresh or another load-more runs or once the last
            // known page is loaded.
            if (isLoading || isLoadingMore || currentPage >= totalPages) return
            isLoadingMore = true
            currentPage += 1
        }
        // Captured after the increment, so a refresh holds the newest value. Example: refresh A
        // holds 3, refresh B bumps it to 4 before A returns; A's result is dropped and A's finally
        // leaves isLoading to B.
        val gen = loadGeneration
        // Stats are fetched only on refresh and before the list; loadStats swallows its own
        // errors, so a stats failure never stops the list from loading.
        if (isRefresh) loadStats()
        try {
            val result = UserRepository.getArchiveList(currentPage, pageSize, appliedFilter)
            if (gen != loadGeneration) return
            // A refresh replaces the list; a load-more appends its page after the cards already
            // shown.
            cards = if (isRefresh) result.records else cards + result.records
            total = result.total
            // Kept at least 1 so an empty result still ends paging: with currentPage 1 and
            // totalPages 1 the load-more guard returns at once.
            totalPages = result.totalPages.coerceAtLeast(1)
        } catch (e: CancellationException) {
            // Rethrown so coroutine cancellation propagates instead of being reported as a load
            // failure.
            throw e
        } catch (e: Exception) {
            if (!isRefresh && gen == loadGeneration) {
                // Rolls the page back so the next attempt asks for the same page again. Example:
                // loading page 3 fails, currentPage returns to 2, and the retry requests 3.
                currentPage -= 1
                loadMoreFailed = true
            }
            Log.e("LightArchive", "archive list load failed, refresh=$isRefresh page=$currentPage", e)
            // An ApiException shows the server's message when it has one; other errors get a
            // generic text that depends on whether it was a refresh or a load-more.
            val msg = if (e is ApiException) {
                e.message ?: "加载失败，请稍后重试"
            } else if (!isRefresh) {
                "加载更多失败，请重试"
            } else {
                "加载失败，请稍后重试"
            }
            toast(msg)
        } finally {
            // A superseded load must not clear the flag, because the newer load that replaced it
            // still owns it.
            if (gen == loadGeneration) {
                if (isRefresh) isLoading = false else isLoadingMore = false
            }
        }
    }

    /**
     * On failure stats keep their previous value.
     */
    private suspend fun loadStats() {
        try {
            val type = currentMode()
            stats = UserRepository.getArchiveStats(type)
        } catch (e: Exception) {
            // stats failed
        }
    }

    fun currentMode(): String = normalizePredictTypeMode(appliedFilter.mode)

    /**
     * Badges are shown only when the normalized mode is "all".
     */
    fun showTypeBadge(): Boolean = currentMode() == "all"

    /**
     * Without stats the label is returned bare; any value other than sunrise or sunset gets the
     * sum. Example: 3 sunrise and 5 sunset give "label 8".
     */
    fun modeChipLabel(value: String, label: String): String {
        val s = stats ?: return label
        val count = when (value) {
            "sunrise" -> s.sunriseCount
            "sunset" -> s.sunsetCount
            else -> s.sunriseCount + s.sunsetCount
        }
        return "$label $count"
    }

    /**
     * Chips come in a fixed order: date preset, year, tags, score range, location. The second
     * field is the key removeFilterChip expects, with tag chips keyed "tag:<tag>". Year 0 gets its
     * own label instead of a numbered year.
     */
    fun activeFilterChips(): List<ArchiveFilterChip> {
        val chips = mutableListOf<ArchiveFilterChip>()
        val f = appliedFilter
        if (f.datePreset != "all") {
            chips.add(ArchiveFilterChip(archiveDatePresetLabel(f.datePreset), "datePreset"))
        }
        f.year?.let {
            chips.add(ArchiveFilterChip(if (it == 0) "更早" else "${it}年", "year"))
        }
        f.aestheticTags.forEach { tag ->
            chips.add(ArchiveFilterChip(archiveAestheticTagLabel(tag), "tag:$tag"))
        }
        if (f.scoreRange != "all") {
            chips.add(ArchiveFilterChip(archiveScoreRangeLabel(f.scoreRange), "scoreRange"))
        }
        if (f.location.isNotEmpty()) {
            chips.add(ArchiveFilterChip(f.location, "location"))
        }
        return chips
    }

    fun activeFilterCount(): Int = countActiveFilters(appliedFilter)

    fun removeFilterChip(type: String) {
        appliedFilter = when {
            type == "datePreset" -> appliedFilter.copy(datePreset = "all")
            type == "year" -> appliedFilter.copy(year = null)
            // substring(4) strips the "tag:" prefix; every entry equal to that tag is removed. An
            // unknown key leaves the filter as it is but still refreshes.
            type.startsWith("tag:") -> appliedFilter.copy(
                aestheticTags = appliedFilter.aestheticTags.filter { it != type.substring(4) }
            )
            type == "scoreRange" -> appliedFilter.copy(scoreRange = "all")
            type == "location" -> appliedFilter.copy(location = "")
            else -> appliedFilter
        }
        scope.launch { loadData(true) }
    }

    fun openFilterPanel() {
        // The draft gets its own tag list, so toggling tags in the panel leaves the applied filter
        // alone until confirm.
        panelFilter = appliedFilter.copy(aestheticTags = appliedFilter.aestheticTags.toList())
        showYearDropdown = false
        showFilterPanel = true
    }

    fun closeFilterPanel() {
        showFilterPanel = false
        showYearDropdown = false
    }

    fun onPanelConfirm() {
        appliedFilter = panelFilter.copy(aestheticTags = panelFilter.aestheticTags.toList())
        showFilterPanel = false
        showYearDropdown = false
        scope.launch { loadData(true) }
    }

    fun onPanelReset() {
        // Resets only the draft, mode included; the list changes only after confirm.
        panelFilter = createDefaultArchiveFilter()
        showYearDropdown = false
    }

    fun clearPanelFilters() {
        // Clears every condition of the applied filter but keeps the current normalized mode.
        appliedFilter = createDefaultArchiveFilter().copy(mode = currentMode())
        scope.launch { loadData(true) }
    }

    fun selectDatePreset(preset: String) {
        // Date preset and year exclude each other: picking a preset clears the year, and
        // selectYear resets the preset to "all".
        panelFilter = panelFilter.copy(datePreset = preset, year = null)
    }

    fun selectYear(year: Int) {
        panelFilter = panelFilter.copy(datePreset = "all", year = year)
        showYearDropdown = false
    }

    fun toggleAestheticTag(tag: String) {
        val current = panelFilter.aestheticTags
        panelFilter = panelFilter.copy(
            aestheticTags = if (current.contains(tag)) current - tag else current + tag
        )
    }

    fun selectScoreRange(range: String) {
        panelFilter = panelFilter.copy(scoreRange = range)
    }

    fun updatePanelLocation(value: String) {
        panelFilter = panelFilter.copy(location = value)
    }

    fun selectPredictTypeMode(mode: String) {
        panelFilter = panelFilter.copy(mode = mode)
    }

    fun switchMode(mode: String) {
        appliedFilter = appliedFilter.copy(mode = mode)
        scope.launch { loadData(true) }
    }

    fun isEmptyByFilter(): Boolean {
        val s = stats
        // When stats show no records at all, the empty list is not blamed on the filter.
        if (s != null && s.sunriseCount + s.sunsetCount == 0) return false
        return !isArchiveFilterEmpty(appliedFilter)
    }

    fun emptyHint(): String {
        // Without a filter to blame, the hint asks the user to upload photos; otherwise it
        // suggests switching mode or changing the filter.
        if (!isEmptyByFilter()) return "上传实拍照片后，追光档案会在此展示"
        val type = currentMode()
        return when (type) {
            "sunrise" -> "可切到「全部」或「日落」看看其他追光记录"
            "sunset" -> "可切到「全部」或「日出」看看其他追光记录"
            else -> "可点右上角「筛选」重新调整条件"
        }
    }

    private fun toast(msg: String) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }
}
