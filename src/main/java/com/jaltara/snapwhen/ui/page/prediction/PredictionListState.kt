/*
 * Holds the Compose state and logic for a paged, filterable list of prediction records. The
 * applied* fields, together with datePreset, sort and typeMode, feed every loadRecords request.
 * The panel* fields are a draft that the filter panel edits; they are copied into the applied
 * fields only on confirm. Most filter changes launch a refresh in the supplied scope, and a
 * generation counter drops late results from superseded loads. While the panel is open, each edit
 * schedules a debounced count query built from the draft, and the class also handles chip popups,
 * recent locations, and batch deletion in edit mode.
 */
package com.jaltara.snapwhen.ui.page.prediction

import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.jaltara.snapwhen.data.api.UserRepository
import com.jaltara.snapwhen.data.model.PredictionFilter
import com.jaltara.snapwhen.data.model.PredictionRecord
import com.jaltara.snapwhen.data.net.ApiException
import com.jaltara.snapwhen.domain.util.normalizePredictTypeMode
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Every launched load, preview count and batch delete runs in scope; context is used only to show
 * toasts.
 */
class PredictionListState(
    private val scope: CoroutineScope,
    private val context: Context
) {
    var records by mutableStateOf<List<PredictionRecord>>(emptyList())
    var isLoading by mutableStateOf(false)
    var isLoadingMore by mutableStateOf(false)
    /**
     * One-based page. Load-more increments it before the request and rolls it back if the request
     * fails.
     */
    var currentPage by mutableStateOf(1)
    /**
     * Kept at 1 or more, so after a refresh that returns nothing, the load-more guard (currentPage
     * >= totalPages) stops further requests.
     */
    var totalPages by mutableStateOf(1)
    var total by mutableStateOf(0)
    /**
     * Server-side date preset sent with every load. Only "today" and "last7days" are stored here;
     * the other quick options become explicit start and end dates instead.
     */
    var datePreset by mutableStateOf("all")
    var sort by mutableStateOf("desc")
    var typeMode by mutableStateOf("all")
    var appliedStatus by mutableStateOf("")
    var appliedScene by mutableStateOf("")
    var appliedStartDate by mutableStateOf("")
    var appliedEndDate by mutableStateOf("")
    var appliedMinScore by mutableStateOf(0)
    var appliedMaxScore by mutableStateOf(100)
    /**
     * The min and max scores are sent only while this is true; the 0..100 defaults otherwise mean
     * no score filter.
     */
    var hasAppliedScore by mutableStateOf(false)
    var appliedLocation by mutableStateOf("")
    /**
     * The date popup option shown as selected; advancedFilterCount also counts it.
     */
    var appliedDateQuick by mutableStateOf("all")
    /**
     * Key of the open chip popup, or null when none is open.
     */
    var popupKey by mutableStateOf<String?>(null)
    var chipAnchors by mutableStateOf<Map<String, ChipAnchor>>(emptyMap())
    var showFilterPanel by mutableStateOf(false)
    var panelCategory by mutableStateOf("status")
    /**
     * The panel* fields are a draft edited in the filter panel. openFilterPanel fills them from
     * the applied values, and onPanelConfirm copies them back.
     */
    var panelStatus by mutableStateOf("")
    var panelScene by mutableStateOf("")
    var panelStartDate by mutableStateOf("")
    var panelEndDate by mutableStateOf("")
    var panelDateQuick by mutableStateOf("")
    var panelScoreMin by mutableStateOf(0)
    var panelScoreMax by mutableStateOf(100)
    var panelLocation by mutableStateOf("")
    var panelSort by mutableStateOf("desc")
    /**
     * -1 means the count is unknown or still pending; the UI shows a number only after
     * fetchPreviewCount stores a total.
     */
    var previewCount by mutableStateOf(-1)
    var recentLocations by mutableStateOf<List<String>>(emptyList())
    var isEditMode by mutableStateOf(false)
    var selectedIds by mutableStateOf<Set<String>>(emptySet())
    var isDeleting by mutableStateOf(false)
    var showBatchDeleteDialog by mutableStateOf(false)
    var addressDialog by mutableStateOf<String?>(null)
    /**
     * The latest debounced count job. It is cancelled when a new one is scheduled and when the
     * panel is confirmed.
     */
    private var previewJob: Job? = null
    /**
     * Bumped by every refresh; a load whose generation is no longer current is discarded.
     */
    private var loadGeneration = 0

    /**
     * Fetches page 1 and replaces the list on refresh, or fetches currentPage + 1 and appends on
     * load-more. Both paths build the filter from the applied fields only, so draft panel edits
     * never affect the list.
     */
    suspend fun loadRecords(isRefresh: Boolean) {
        val generation: Int
        if (isRefresh) {
            // A refresh always runs and supersedes any refresh or load-more still in flight.
            generation = ++loadGeneration
            isLoading = true
            isLoadingMore = false
            currentPage = 1
        } else {
            // Load-more advances the page before the request, so the request fetches the next
            // page. The guard also stops once the last known page has been reached, and while a
            // refresh is running.
            if (isLoading || isLoadingMore || currentPage >= totalPages) return
            // Load-more does not bump the generation. A refresh that starts while it is in flight
            // therefore makes its result stale.
            generation = loadGeneration
            isLoadingMore = true
            currentPage++
        }
        try {
            val filter = PredictionFilter(
                datePreset = datePreset,
                status = appliedStatus.ifEmpty { null },
                scene = appliedScene.ifEmpty { null },
                startDate = appliedStartDate.ifEmpty { null },
                endDate = appliedEndDate.ifEmpty { null },
                minScore = if (hasAppliedScore) appliedMinScore.toDouble() else null,
                maxScore = if (hasAppliedScore) appliedMaxScore.toDouble() else null,
                location = appliedLocation.ifEmpty { null },
                sort = sort,
                mode = typeMode
            )
            // Ten records per page.
            val result = UserRepository.getPredictions(currentPage, 10, filter)
            // Drops a superseded result. For example, a load-more for page 3 that returns after a
            // refresh has started would otherwise append page 3 to the new page-1 list.
            if (generation != loadGeneration) return
            // On load-more the new page is appended. For example, 10 existing records plus 10
            // returned gives 20.
            records = if (isRefresh) result.records else records + result.records
            totalPages = result.totalPages.coerceAtLeast(1)
            total = result.total
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            if (generation != loadGeneration) return
            // Restores the page number, so the next load-more asks for the same page again.
            if (!isRefresh) currentPage--
            Log.e("PredictionList", "prediction list load failed, refresh=$isRefresh page=$currentPage", e)
            // Uses the server's message for ApiException when it has one. Other errors get a fixed
            // text that depends on refresh versus load-more.
            val errMsg = if (e is ApiException) e.message ?: "加载失败，请稍后重试"
                         else if (isRefresh) "加载失败，请稍后重试"
                         else "加载更多失败，请重试"
            toast(errMsg)
        } finally {
            // Only the current load clears its own flag; a superseded load leaves the flags alone.
            if (generation == loadGeneration) {
                if (isRefresh) isLoading = false else isLoadingMore = false
            }
        }
    }

    /**
     * Clears every applied filter and any open popup, then reloads page 1. Edit mode and the panel
     * draft are left untouched.
     */
    fun onPredictionUpdated() {
        resetAllFilters()
        scope.launch { loadRecords(isRefresh = true) }
    }

    fun resetAllFilters() {
        datePreset = "all"
        sort = "desc"
        typeMode = "all"
        appliedStatus = ""
        appliedScene = ""
        appliedStartDate = ""
        appliedEndDate = ""
        appliedMinScore = 0
        appliedMaxScore = 100
        hasAppliedScore = false
        appliedLocation = ""
        appliedDateQuick = "all"
        closePopup()
    }

    fun exitEditMode() {
        isEditMode = false
        selectedIds = emptySet()
    }

    /**
     * Does nothing if the mode is unchanged. An applied scene the new mode does not offer is
     * dropped with a toast naming it; for example, "morning_glow" is dropped on switching to
     * "sunset".
     */
    fun onTypeModeChange(mode: String) {
        if (typeMode == mode) return
        typeMode = mode
        closePopup()
        if (appliedScene.isNotEmpty() && !isSceneValidForMode(appliedScene, mode)) {
            val oldName = getSceneName(appliedScene)
            appliedScene = ""
            val modeLabel = typeModeLabel(mode)
            toast("已切到${modeLabel}场景，「$oldName」条件已重置")
        }
        scope.launch { loadRecords(isRefresh = true) }
    }

    fun typeModeLabel(mode: String): String = when (mode) {
        "sunset" -> "日落"
        "sunrise" -> "日出"
        else -> "全部"
    }

    /**
     * Starts with the "all scenes" entry, then adds the sunset and/or sunrise lists. The mode
     * "all", and any unrecognised mode, gets both lists.
     */
    fun buildSceneOptions(mode: String): List<SceneOption> {
        val options = mutableListOf(PREDICTION_ALL_SCENE_OPTION)
        if (mode != "sunrise") options += SUNSET_SCENE_OPTIONS
        if (mode != "sunset") options += SUNRISE_SCENE_OPTIONS
        return options
    }

    fun isSceneValidForMode(scene: String, mode: String): Boolean =
        buildSceneOptions(mode).any { it.value == scene }

    /**
     * For mode "all" this yields three sections: one with an empty title holding the "all scenes"
     * entry, then the sunset group, then the sunrise group.
     */
    fun buildSceneGroups(mode: String): List<Pair<String, List<SceneOption>>> {
        // Consecutive options sharing a group title form one section.
        val groups = mutableListOf<Pair<String, MutableList<SceneOption>>>()
        // A title no option uses, so the first option always opens a section, even when its group
        // title is empty.
        var lastTitle = "__none__"
        for (option in buildSceneOptions(mode)) {
            if (option.group != lastTitle) {
                groups.add(option.group to mutableListOf())
                lastTitle = option.group
            }
            groups.last().second.add(option)
        }
        return groups.map { it.first to it.second.toList() }
    }

    fun showTypeBadge(): Boolean = typeMode == "all"

    /**
     * Copies the applied filters into the draft. A server-side "today" or "last7days" preset is
     * shown as explicit dates, so confirming the panel turns it into a date range.
     */
    fun openFilterPanel() {
        panelStatus = appliedStatus
        panelScene = appliedScene
        if (appliedStartDate.isNotEmpty() || appliedEndDate.isNotEmpty()) {
            panelStartDate = appliedStartDate
            panelEndDate = appliedEndDate
        } else if (datePreset == "today" || datePreset == "last7days") {
            val range = resolveDateQuickPreset(datePreset)
            panelStartDate = range.start
            panelEndDate = range.end
        } else {
            panelStartDate = ""
            panelEndDate = ""
        }
        panelDateQuick = ""
        panelScoreMin = if (hasAppliedScore) appliedMinScore else 0
        panelScoreMax = if (hasAppliedScore) appliedMaxScore else 100
        panelLocation = appliedLocation
        panelSort = sort
        previewCount = -1
        // Syncs recentLocations from the store, which addRecentLocation relies on when it rebuilds
        // the list.
        loadRecentLocations()
        showFilterPanel = true
        // Starts a count for the draft straight away, so the panel shows a number before any edit.
        schedulePreviewCount()
    }

    /**
     * Resets only the draft; the applied filters and the list stay unchanged until confirm.
     */
    fun onPanelReset() {
        panelStatus = ""
        panelScene = ""
        panelStartDate = ""
        panelEndDate = ""
        panelDateQuick = ""
        panelScoreMin = 0
        panelScoreMax = 100
        panelLocation = ""
        panelSort = "desc"
        schedulePreviewCount()
    }

    fun onPanelConfirm() {
        // Any range other than exactly 0..100 counts as a score filter. Choosing 0..100 by hand is
        // therefore the same as having no filter.
        val hasScore = !(panelScoreMin == 0 && panelScoreMax == 100)
        // Compares the dates as text, which matches date order for zero-padded yyyy-MM-dd strings.
        if (panelStartDate.isNotEmpty() && panelEndDate.isNotEmpty()
            && panelStartDate > panelEndDate
        ) {
            toast("开始日期不能晚于结束日期")
            return
        }
        appliedStatus = panelStatus
        appliedScene = panelScene
        appliedStartDate = panelStartDate
        appliedEndDate = panelEndDate
        appliedMinScore = if (hasScore) panelScoreMin else 0
        appliedMaxScore = if (hasScore) panelScoreMax else 100
        hasAppliedScore = hasScore
        appliedLocation = panelLocation
        sort = panelSort
        // Resets the quick-date highlight, because the dates now come from the panel rather than a
        // popup option.
        appliedDateQuick = "all"
        if (panelLocation.isNotEmpty()) {
            addRecentLocation(panelLocation)
        }
        // Explicit dates replace any server-side preset. The panel showed any preset as dates, so
        // with both dates empty the preset is cleared as well.
        datePreset = "all"
        showFilterPanel = false
        // Stops a pending count, so it cannot update previewCount after the panel has closed.
        previewJob?.cancel()
        scope.launch { loadRecords(isRefresh = true) }
    }

    /**
     * Clears one applied filter by chip key and reloads. An unknown key only closes the popup and
     * reloads.
     */
    fun clearFilter(type: String) {
        when (type) {
            "status" -> appliedStatus = ""
            "date" -> {
                appliedStartDate = ""
                appliedEndDate = ""
                appliedDateQuick = "all"
                datePreset = "all"
            }
            "sort" -> sort = "desc"
            "scene" -> appliedScene = ""
            "score" -> {
                appliedMinScore = 0
                appliedMaxScore = 100
                hasAppliedScore = false
            }
            "location" -> appliedLocation = ""
        }
        closePopup()
        scope.launch { loadRecords(isRefresh = true) }
    }

    /**
     * Clears the same four filters that advancedFilterCount counts, namely scene, date, score and
     * location. Status and sort are kept.
     */
    fun clearAdvancedFilters() {
        closePopup()
        appliedScene = ""
        appliedStartDate = ""
        appliedEndDate = ""
        appliedDateQuick = "all"
        datePreset = "all"
        appliedMinScore = 0
        appliedMaxScore = 100
        hasAppliedScore = false
        appliedLocation = ""
        scope.launch { loadRecords(isRefresh = true) }
    }

    fun statusChipText(): String =
        if (appliedStatus.isEmpty()) "" else statusLabel(appliedStatus)

    fun statusLabel(value: String): String =
        PREDICTION_STATUS_OPTIONS.firstOrNull { it.value == value }?.label ?: ""

    fun sceneChipText(): String = if (appliedScene.isEmpty()) "" else getSceneName(appliedScene)

    /**
     * Falls back to the preset label when no explicit dates are set. Otherwise each yyyy-MM-dd
     * bound is shortened to MM-dd, and an empty bound is shown as an open end.
     */
    fun dateChipText(): String {
        if (appliedStartDate.isEmpty() && appliedEndDate.isEmpty()) {
            return when (datePreset) {
                "today" -> "今天"
                "last7days" -> "近7天"
                else -> ""
            }
        }
        val start = if (appliedStartDate.isNotEmpty()) appliedStartDate.substring(5) else "不限"
        val end = if (appliedEndDate.isNotEmpty()) appliedEndDate.substring(5) else "至今"
        return "$start ~ $end"
    }

    fun scoreChipText(): String =
        if (!hasAppliedScore) "" else "${appliedMinScore}-${appliedMaxScore} 分"

    fun sortChipText(): String = if (sort == "asc") "最早" else ""

    /**
     * Returns 0 to 4. Status and sort are not counted.
     */
    fun advancedFilterCount(): Int {
        var count = 0
        if (appliedScene.isNotEmpty()) count++
        if (appliedDateQuick != "all" || appliedStartDate.isNotEmpty() || appliedEndDate.isNotEmpty()) count++
        if (hasAppliedScore) count++
        if (appliedLocation.isNotEmpty()) count++
        return count
    }

    fun togglePopup(key: String) {
        popupKey = if (popupKey == key) null else key
    }

    fun closePopup() {
        popupKey = null
    }

    /**
     * Writes a new map only when the measured anchor differs, so an unchanged layout does not
     * trigger state writes and recomposition.
     */
    fun onChipMeasured(key: String, x: Float, top: Float, bottom: Float) {
        val anchor = ChipAnchor(x, top, bottom)
        if (chipAnchors[key] != anchor) {
            chipAnchors = chipAnchors + (key to anchor)
        }
    }

    /**
     * Header rows (first argument true) come before each new non-empty scene group and get the
     * value "group_" plus the title. The status list omits its empty "all" entry. Any other key,
     * including "sort", gets the two sort options.
     */
    fun buildPopupOptions(key: String): List<FilterPopupOption> = when (key) {
        "status" -> PREDICTION_STATUS_OPTIONS.filter { it.value.isNotEmpty() }
            .map { FilterPopupOption(false, it.label, it.value) }
        "date" -> PREDICTION_DATE_PRESET_OPTIONS
            .map { FilterPopupOption(false, it.label, it.value) }
        "scene" -> buildList {
            var lastGroup = "__none__"
            for (scene in buildSceneOptions(typeMode)) {
                if (scene.group.isNotEmpty() && scene.group != lastGroup) {
                    add(FilterPopupOption(true, scene.group, "group_${scene.group}"))
                    lastGroup = scene.group
                }
                add(FilterPopupOption(false, scene.label, scene.value))
            }
        }
        "score" -> PREDICTION_SCORE_PRESETS
            .map { FilterPopupOption(false, it.label, it.value) }
        else -> listOf(
            FilterPopupOption(false, "最新优先", "desc"),
            FilterPopupOption(false, "最早优先", "asc")
        )
    }

    /**
     * The score option is matched by its preset name, so a range set in the panel that matches no
     * preset highlights nothing except a "custom" value.
     */
    fun isPopupOptionSelected(key: String, value: String): Boolean = when (key) {
        "status" -> appliedStatus == value
        "date" -> appliedDateQuick == value
        "sort" -> sort == value
        "scene" -> appliedScene == value
        "score" -> scorePresetOf(appliedMinScore, appliedMaxScore) == value
        else -> false
    }

    /**
     * Checks hasAppliedScore rather than its arguments. It returns "" with no score filter, which
     * selects the "" option, and "custom" for a range that matches none of the four bands.
     */
    fun scorePresetOf(min: Int, max: Int): String {
        if (!hasAppliedScore) return ""
        return when {
            min == 76 && max == 100 -> "hi"
            min == 56 && max == 75 -> "mid"
            min == 31 && max == 55 -> "low"
            min == 0 && max == 30 -> "poor"
            else -> "custom"
        }
    }

    /**
     * Status, sort and scene reload only when the value actually changes, whereas date and score
     * always reload. The else branch handles "scene" and any unknown key.
     */
    fun onPopupSelect(key: String, value: String) {
        closePopup()
        when (key) {
            "status" -> {
                if (appliedStatus != value) {
                    appliedStatus = value
                    scope.launch { loadRecords(isRefresh = true) }
                }
            }
            "date" -> {
                applyDateFilter(value)
            }
            "sort" -> {
                // Any value other than "asc" becomes "desc".
                val next = if (value == "asc") "asc" else "desc"
                if (sort != next) {
                    sort = next
                    scope.launch { loadRecords(isRefresh = true) }
                }
            }
            "score" -> {
                applyScorePreset(value)
            }
            else -> {
                if (appliedScene != value) {
                    appliedScene = value
                    scope.launch { loadRecords(isRefresh = true) }
                }
            }
        }
    }

    /**
     * "today" and "last7days" go to the server as a preset. "thisMonth" and "last3months" become
     * explicit dates computed now, and anything else, such as "all", clears the date filter.
     */
    fun applyDateFilter(value: String) {
        appliedDateQuick = value
        when (value) {
            "today", "last7days" -> {
                datePreset = value
                appliedStartDate = ""
                appliedEndDate = ""
            }
            "thisMonth", "last3months" -> {
                val range = resolveDateQuickPreset(value)
                datePreset = "all"
                appliedStartDate = range.start
                appliedEndDate = range.end
            }
            else -> {
                datePreset = "all"
                appliedStartDate = ""
                appliedEndDate = ""
            }
        }
        scope.launch { loadRecords(isRefresh = true) }
    }

    /**
     * The bands match PREDICTION_SCORE_PRESETS. An empty or unknown value gives the full 0..100
     * range.
     */
    fun resolveScorePresetRange(value: String): ScoreRange = when (value) {
        "hi" -> ScoreRange(76, 100)
        "mid" -> ScoreRange(56, 75)
        "low" -> ScoreRange(31, 55)
        "poor" -> ScoreRange(0, 30)
        else -> ScoreRange(0, 100)
    }

    /**
     * The value "" clears the score filter: it sets the range to 0..100 and hasAppliedScore to
     * false.
     */
    fun applyScorePreset(value: String) {
        val range = resolveScorePresetRange(value)
        appliedMinScore = range.min
        appliedMaxScore = range.max
        hasAppliedScore = value.isNotEmpty()
        scope.launch { loadRecords(isRefresh = true) }
    }

    fun applyPanelScorePreset(value: String) {
        val range = resolveScorePresetRange(value)
        panelScoreMin = range.min
        panelScoreMax = range.max
        schedulePreviewCount()
    }

    /**
     * The value "" counts as active whenever the draft range is 0..100.
     */
    fun isPanelScorePresetActive(value: String): Boolean {
        val range = resolveScorePresetRange(value)
        return panelScoreMin == range.min && panelScoreMax == range.max
    }

    /**
     * Debounces the count by 500 ms. For example, three edits within 300 ms cancel the first two
     * jobs and send one request 500 ms after the last edit.
     */
    fun schedulePreviewCount() {
        previewJob?.cancel()
        previewCount = -1
        previewJob = scope.launch {
            delay(500)
            fetchPreviewCount()
        }
    }

    /**
     * Sends datePreset "all" because openFilterPanel already turned any preset into draft dates. A
     * page size of 1 keeps the request small, since only the total is read.
     */
    private suspend fun fetchPreviewCount() {
        try {
            val hasScore = !(panelScoreMin == 0 && panelScoreMax == 100)
            val filter = PredictionFilter(
                datePreset = "all",
                status = panelStatus.ifEmpty { null },
                scene = panelScene.ifEmpty { null },
                startDate = panelStartDate.ifEmpty { null },
                endDate = panelEndDate.ifEmpty { null },
                minScore = if (hasScore) panelScoreMin.toDouble() else null,
                maxScore = if (hasScore) panelScoreMax.toDouble() else null,
                location = panelLocation.ifEmpty { null },
                sort = sort,
                mode = normalizePredictTypeMode(typeMode)
            )
            val result = UserRepository.getPredictions(1, 1, filter)
            // Skipped if the request throws, so previewCount stays -1 as set by
            // schedulePreviewCount.
            previewCount = result.total
        } catch (e: Exception) {
            // The preview count is optional; failures leave it unknown.
        }
    }

    /**
     * Remembers which quick option filled the draft dates and then recounts.
     */
    fun applyDateQuickPreset(preset: String) {
        panelDateQuick = preset
        val range = resolveDateQuickPreset(preset)
        panelStartDate = range.start
        panelEndDate = range.end
        schedulePreviewCount()
    }

    /**
     * All ranges end today in the device's default time zone. "last7days" starts 6 days back so
     * that today makes the seventh day; "thisMonth" starts on day 1, and "last3months" on the same
     * day three months earlier. An unknown preset yields empty strings, meaning no bounds.
     */
    fun resolveDateQuickPreset(preset: String): DateRange {
        val today = Calendar.getInstance()
        val end = formatPickerDate(today.time)
        return when (preset) {
            "today" -> DateRange(end, end)
            "last7days" -> {
                val start = Calendar.getInstance()
                start.add(Calendar.DAY_OF_MONTH, -6)
                DateRange(formatPickerDate(start.time), end)
            }
            "thisMonth" -> {
                val start = Calendar.getInstance()
                start.set(Calendar.DAY_OF_MONTH, 1)
                DateRange(formatPickerDate(start.time), end)
            }
            "last3months" -> {
                val start = Calendar.getInstance()
                start.add(Calendar.MONTH, -3)
                DateRange(formatPickerDate(start.time), end)
            }
            else -> DateRange("", "")
        }
    }

    fun loadRecentLocations() {
        recentLocations = RecentPredictionLocationStore.locations
    }

    /**
     * Moves the location to the front, removes its duplicate and keeps at most five entries. For
     * example, adding C to [A,B,C,D,E] gives [C,A,B,D,E], and adding F gives [F,A,B,C,D]. It
     * builds from recentLocations, so that list must already be loaded.
     */
    fun addRecentLocation(location: String) {
        if (location.isEmpty()) return
        RecentPredictionLocationStore.locations =
            listOf(location) + recentLocations.filter { it != location }.take(4)
        recentLocations = RecentPredictionLocationStore.locations
    }

    fun removeRecentLocation(location: String) {
        RecentPredictionLocationStore.locations = recentLocations.filter { it != location }
        recentLocations = RecentPredictionLocationStore.locations
    }

    /**
     * Uses the first non-empty code among actual, primary and best scene, or "" when all are
     * missing.
     */
    fun displaySceneCode(record: PredictionRecord): String =
        record.actualScene?.takeIf { it.isNotEmpty() }
            ?: record.primaryScene?.takeIf { it.isNotEmpty() }
            ?: record.bestScene?.takeIf { it.isNotEmpty() }
            ?: ""

    /**
     * Prefers the record's own primarySceneName even when the code came from actualScene, and
     * otherwise looks the code up locally.
     */
    fun displaySceneName(record: PredictionRecord): String {
        val code = displaySceneCode(record)
        if (code.isEmpty()) return ""
        return record.primarySceneName?.takeIf { it.isNotEmpty() } ?: getSceneName(code)
    }

    /**
     * Codes missing from SCENE_NAMES are returned unchanged.
     */
    fun getSceneName(scene: String): String =
        SCENE_NAMES[scene] ?: scene

    /**
     * Prefers the prediction location name, then the short address, then the full address.
     */
    fun displayAddress(record: PredictionRecord): String {
        val name = record.predictLocationName
        if (!name.isNullOrEmpty()) return name
        return record.shortAddress.takeIf { it.isNotEmpty() } ?: record.address
    }

    /**
     * Snapshots the selection before launching, so later taps cannot change what is deleted. On
     * success the refresh runs in the same coroutine, so isDeleting stays true until the reload
     * finishes. On failure the dialog and the selection are kept for a retry.
     */
    fun confirmBatchDelete() {
        if (selectedIds.isEmpty()) return
        val ids = selectedIds.toList()
        isDeleting = true
        scope.launch {
            try {
                UserRepository.batchDeletePredictions(ids)
                showBatchDeleteDialog = false
                exitEditMode()
                loadRecords(isRefresh = true)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Log.e("PredictionList", "batch delete failed", e)
                toast("删除失败，请稍后重试")
            } finally {
                isDeleting = false
            }
        }
    }

    fun toast(msg: String) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }
}

/** 筛选选项：提交值与展示文案 */
data class PredictionOption(val value: String, val label: String)

/** 状态筛选；"待归档" 一项覆盖上传后到归档前的各个状态 */
val PREDICTION_STATUS_OPTIONS = listOf(
    PredictionOption("", "全部状态"),
    PredictionOption("created", "待拍摄"),
    PredictionOption("photo_uploaded,verified,ai_advised,reviewed", "待归档"),
    PredictionOption("archived", "已归档"),
)

/** 日期快捷选项 */
val PREDICTION_DATE_PRESET_OPTIONS = listOf(
    PredictionOption("all", "全部日期"),
    PredictionOption("today", "今天"),
    PredictionOption("last7days", "近7天"),
    PredictionOption("thisMonth", "本月"),
    PredictionOption("last3months", "近3个月"),
)

/** 评分档位，边界与 resolveScorePresetRange 一致 */
val PREDICTION_SCORE_PRESETS = listOf(
    PredictionOption("", "全部分数"),
    PredictionOption("hi", "76-100 强烈建议"),
    PredictionOption("mid", "56-75 建议拍摄"),
    PredictionOption("low", "31-55 一般"),
    PredictionOption("poor", "0-30 不建议"),
)

/**
 * Its empty value clears the scene filter when selected, and its empty group means
 * buildPopupOptions adds no header before it.
 */
val PREDICTION_ALL_SCENE_OPTION = SceneOption("全部场景", "", "")

/**
 * Every entry shares one group title, so buildSceneGroups and buildPopupOptions each produce a
 * single section for this list.
 */
val SUNSET_SCENE_OPTIONS = listOf(
    SceneOption("火烧云", "fire_cloud", "日落场景"),
    SceneOption("落日圆盘", "sun_disc", "日落场景"),
    SceneOption("剪影", "silhouette", "日落场景"),
    SceneOption("延时摄影", "timelapse", "日落场景"),
)

val SUNRISE_SCENE_OPTIONS = listOf(
    SceneOption("朝霞", "morning_glow", "日出场景"),
    SceneOption("云海", "sea_of_clouds", "日出场景"),
    SceneOption("雾隙光", "mist_ray", "日出场景"),
    SceneOption("雪山金顶", "snow_peak_golden", "日出场景"),
)

/**
 * Maps each sunset and sunrise scene code to its label. It is declared after both lists, so they
 * are already initialised when it is built.
 */
private val SCENE_NAMES: Map<String, String> =
    (SUNSET_SCENE_OPTIONS + SUNRISE_SCENE_OPTIONS).associate { it.value to it.label }

/** 日期区间（yyyy-MM-dd，空串表示不限） */
data class DateRange(val start: String, val end: String)

/**
 * Creates a new formatter on each call in the default time zone. Locale.US keeps the digits ASCII,
 * so the results compare correctly as text.
 */
fun formatPickerDate(date: Date): String = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date)
