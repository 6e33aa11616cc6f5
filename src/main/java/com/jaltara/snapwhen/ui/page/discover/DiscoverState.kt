/*
 * Holds the Compose-observable state and actions for the discover tab. The spot list is paged
 * through the repository: refresh loads page 1, loadMore appends later pages, and a version
 * counter lets loadMore drop results that a newer refresh has overtaken. A city has to be resolved
 * into a code before any list request goes out. Resolution tries the loaded spot cities first,
 * then the backend catalog, then the bundled CITY_DICT. Likes update the list optimistically and
 * roll back if the request fails. Signals left in SnapwhenAppState by other pages are applied
 * through applyPendingSpotUpdate.
 */
package com.jaltara.snapwhen.ui.page.discover

import android.content.Context
import android.util.Log

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import com.jaltara.snapwhen.app.SnapwhenAppState
import com.jaltara.snapwhen.data.api.SpotCommunityRepository
import com.jaltara.snapwhen.data.local.TokenManager
import com.jaltara.snapwhen.data.model.CITY_DICT
import com.jaltara.snapwhen.data.model.HOT_CITIES
import com.jaltara.snapwhen.data.model.SpotCity
import com.jaltara.snapwhen.data.model.SpotLikeUpdateData
import com.jaltara.snapwhen.data.model.SpotListQuery
import com.jaltara.snapwhen.data.model.SpotShareItem
import com.jaltara.snapwhen.data.model.cloneSpotShareItem
import com.jaltara.snapwhen.platform.location.CityLocator
import com.jaltara.snapwhen.ui.component.CityDictItem
import com.jaltara.snapwhen.ui.component.CityGroup
import com.jaltara.snapwhen.ui.component.HotCityItem

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * [DiscoverState]：发现 tab 的全部状态及其操作（机位列表、城市选择、筛选、点赞、提示）。
 */
internal class DiscoverState(
    private val scope: CoroutineScope,
    private val context: Context
) {
    private val repository = SpotCommunityRepository

    // ── List ──────────────────────────────────────────────
    // 机位数据。更新时整体替换列表，Compose 才能感知变化。
    var spots by mutableStateOf(emptyList<SpotShareItem>())
    var loading by mutableStateOf(false)
    /**
     * Last page successfully loaded; loadMore requests page + 1 from here.
     */
    var page by mutableStateOf(1)
    // 是否还有下一页
    var hasMore by mutableStateOf(true)
    // 每次 refresh 递增；loadMore 返回时版本不一致则丢弃结果。
    private var listVersion = 0

    // ── City ──
    // `cityCode` 是列表请求的筛选 key，`cityName` 用于展示。
    var cityCode by mutableStateOf("")
    var cityName by mutableStateOf("")
    var isLocatingCity by mutableStateOf(false)
    var spotCities by mutableStateOf(emptyList<SpotCity>())
    var allCities by mutableStateOf(emptyList<CityDictItem>())
    var showCitySelector by mutableStateOf(false)
    var citySearch by mutableStateOf("")

    // ── City selector data ──
    var citiesLoading by mutableStateOf(false)
    var cityGroups by mutableStateOf(emptyList<CityGroup>())
    var hotCities by mutableStateOf(emptyList<HotCityItem>())

    // ── Filters ──────────────────────────────────────────
    // 两个独立筛选条件：`typeMode` 决定显示哪些类型，`sortBy` 决定列表排序。
    // 两者都会带进每次列表请求。
    var typeMode by mutableStateOf("all")
    var sortBy by mutableStateOf("recommend")
    var showSpotSheet by mutableStateOf(false)
    var showAllCategories by mutableStateOf(false)

    // ── Feedback ──────────────────────────────────────────
    // 单通道 toast：最近一次操作的错误/提示文案。`null` = 无 toast。
    var toastMessage by mutableStateOf<String?>(null)

    // ── List actions ──────────────────────────────────────

    /** Reload page 1. */
    fun refresh() {
        if (cityCode.isEmpty()) return
        // Bumped before launching, so any loadMore already in flight sees a mismatched version and
        // discards its result. refresh does not check loading, so it can overlap a loadMore.
        listVersion++
        scope.launch {
            loading = true
            try {
                val result = repository.listSpots(buildQuery(1))
                // 以新列表为准，并过滤本地拉黑的机位
                spots = filterLocalBlocked(result.records)
                page = 1
                // For example, totalPages 1 gives false and totalPages 3 gives true.
                hasMore = result.totalPages > 1
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                Log.e("DiscoverTab", "spot list load failed, city=$cityCode sort=$sortBy type=$typeMode", e)
                toastMessage = e.message ?: "加载机位失败"
            } finally {
                loading = false
            }
        }
    }

    fun loadMore() {
        // Skips the call while any load is running, when no city is set, or after the last page.
        if (cityCode.isEmpty() || loading || !hasMore) return
        val version = listVersion
        scope.launch {
            loading = true
            try {
                val nextPage = page + 1
                val result = repository.listSpots(buildQuery(nextPage))
                // A refresh ran meanwhile, so this page belongs to a list that has been replaced.
                if (version != listVersion) return@launch
                // 下一页为空时不推进页码，只标记没有更多；有数据时去重后追加。
                if (result.records.isEmpty()) {
                    hasMore = false
                } else {
                    // Deduplicates by id, so an item returned on both the current page and the
                    // next one appears only once.
                    val existIds = spots.map { it.id }.toHashSet()
                    val newItems = filterLocalBlocked(result.records).filter { it.id !in existIds }
                    spots = spots + newItems
                    page = nextPage
                    // For example, nextPage 2 with totalPages 2 sets hasMore to false.
                    hasMore = nextPage < result.totalPages
                }
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                Log.e("DiscoverTab", "spot list load more failed, city=$cityCode page=$page", e)
                toastMessage = e.message ?: "加载更多失败"
            } finally {
                // When stale, the loading flag is left for the overlapping refresh to clear.
                if (version == listVersion) loading = false
            }
        }
    }

    private fun buildQuery(page: Int): SpotListQuery {
        val lat = SnapwhenAppState.currentLat
        val lon = SnapwhenAppState.currentLon
        // 经纬度都有效时才带上定位
        val located = lat != 0.0 && lon != 0.0
        return SpotListQuery(
            cityCode,
            sortBy,
            page,
            20,
            if (located) lat else null,
            if (located) lon else null,
            typeMode
        )
    }

    /**
     * Defensive client-side filter against the local blocklist.
     */
    private fun filterLocalBlocked(list: List<SpotShareItem>): List<SpotShareItem> {
        val blocked = SnapwhenAppState.getLocalBlockedSpotIds()
        // With an empty blocklist, the input list is returned unchanged.
        if (blocked.isEmpty()) return list
        return list.filter { it.id !in blocked }
    }

    /** 切换类型筛选并刷新列表。 */
    fun changeTypeMode(mode: String) {
        // Selecting the current mode again does not trigger a refetch.
        if (typeMode == mode) return
        typeMode = mode
        refresh()
    }

    // ── City helpers ──────────────────────────────────────

    /**
     * 为选择器拉取机位城市和全部城市；全部城市为空或请求失败时回退到本地
     * [CITY_DICT]，保证字母分组和热门入口不为空。
     */
    suspend fun loadCities() {
        // Guards against overlapping loads; both requests catch their own exceptions, so the flag
        // is always reset below.
        if (citiesLoading) return
        citiesLoading = true
        // 机位城市失败不影响后续加载
        try { spotCities = repository.listSpotCities() } catch (_: Exception) {}
        try {
            val remote = repository.listAllCities()
            // An empty remote list falls back to the local dictionary. For a letter such as "b"
            // (lowercase) or "AB", the letter from CITY_DICT for the same code is used, and "#" if
            // that code is not there.
            allCities = remote.takeIf { it.isNotEmpty() }?.map {
                CityDictItem(
                    it.cityCode, it.cityName,
                    // 只接受单个大写字母作分组字母，否则取本地字典中的字母，
                    // 仍没有则归入 "#"。
                    letter = it.letter.takeIf { l -> l.length == 1 && l[0] in 'A'..'Z' }
                        ?: CITY_DICT.firstOrNull { d -> d.cityCode == it.cityCode }?.letter
                        ?: "#"
                )
            } ?: CITY_DICT.toCityDictItems()
        } catch (_: Exception) {
            // 目录接口不可用 —— 本地字典兜底保证选择器可用
            allCities = CITY_DICT.toCityDictItems()
        }
        citiesLoading = false
        rebuildCityGroups()
    }

    /**
     * Converts the data-model CityDictItem into the UI CityDictItem of the same simple name.
     */
    private fun List<com.jaltara.snapwhen.data.model.CityDictItem>.toCityDictItems(): List<CityDictItem> =
        map { CityDictItem(it.cityCode, it.cityName, it.letter) }

    fun rebuildCityGroups() {
        val kw = citySearch.trim()
        val source = allCities.ifEmpty { CITY_DICT.toCityDictItems() }
        // With a keyword, a city is kept if its name contains the keyword or its letter equals it
        // ignoring case, so "b" keeps the whole B group.
        val filtered = if (kw.isEmpty()) source
        else source.filter { it.cityName.contains(kw) || it.letter.equals(kw, ignoreCase = true) }

        // Empty letters join "#". The sort puts "#" last (false sorts before true), then orders
        // the other groups alphabetically. Names within a group use plain String ordering, and the
        // third value is the letter followed by all city codes in the group.
        cityGroups = filtered.groupBy { it.letter.ifEmpty { "#" } }
            .toList()
            .sortedWith(
                compareBy<Pair<String, List<CityDictItem>>> { it.first == "#" }
                    .thenBy { it.first }
            )
            .map { (l, items) ->
                CityGroup(l, items.sortedBy { it.cityName }, l + items.joinToString("") { it.cityCode })
            }

        // The spot count comes from spotCities, and is 0 when a hot city has no entry there.
        hotCities = HOT_CITIES.map { h ->
            val sc = spotCities.find { it.cityCode == h.cityCode }
            HotCityItem(h.cityCode, h.cityName, h.letter, sc?.spotCount ?: 0)
        }
    }

    /**
     * 把某个城市名称解析成 [cityCode]，成功后刷新列表。
     */
    fun resolveCityCodeThenRefresh(name: String) {
        scope.launch {
            // An empty name returns silently without a toast.
            if (name.isEmpty()) return@launch
            // Also requires the matched code to be non-empty before loading the list.
            if (resolveCityCode(name) && cityCode.isNotEmpty()) {
                refresh()
            }
        }
    }

    /**
     * 把城市名（可带「市」后缀）解析为 [cityCode]。
     *
     * 返回 `true` 表示已解析（可调 [refresh]），`false` 表示未找到 ——
     * 同时写出 toast。调用方在自己的流程里决定如何处理。
     */
    private suspend fun resolveCityCode(name: String): Boolean {
        // For example, "北京市" and "北京" both reduce to "北京", so either spelling matches.
        val pure = name.removeSuffix("市")
        // 1) 已加载的机位城市列表
        spotCities.find { it.cityName.removeSuffix("市") == pure || it.cityName == name }
            ?.let { matched ->
                cityCode = matched.cityCode
                return true
            }
        // 2) 后端城市目录
        try {
            // The catalog is fetched again on every call instead of reading allCities. A failure
            // here falls through to the local dictionary.
            val all = repository.listAllCities()
            all.find { it.cityName.removeSuffix("市") == pure || it.cityName == name }
                ?.let { matched ->
                    cityCode = matched.cityCode
                    return true
                }
        } catch (_: Exception) {}
        // 3) 本地城市字典兜底
        CITY_DICT.find { it.cityName.removeSuffix("市") == pure || it.cityName == name }
            ?.let { matched ->
                cityCode = matched.cityCode
                return true
            }
        // Reached only when all three sources miss; cityCode keeps its previous value.
        toastMessage = "暂无机位覆盖「$name」，请手动选择城市"
        return false
    }

    fun autoLocateCurrentCity() {
        scope.launch {
            isLocatingCity = true
            try {
                // A SecurityException thrown here is reported with the permission message below.
                val resolvedCity = CityLocator.resolveCurrentCity(context)
                if (resolvedCity.isNullOrEmpty()) {
                    toastMessage = "无法识别当前城市，请手动选择"
                    return@launch
                }
                // The name is shown, and synced to SnapwhenAppState, before code resolution, so it
                // stays displayed even if resolution fails.
                cityName = resolvedCity
                // 同步到 [SnapwhenAppState]
                SnapwhenAppState.updateAddressCity(resolvedCity)
                if (resolveCityCode(resolvedCity)) {
                    refresh()
                }
            } catch (_: SecurityException) {
                toastMessage = "需要定位权限才能显示当前城市机位"
            } catch (_: Exception) {
                toastMessage = "定位失败，请手动选择城市"
            } finally {
                isLocatingCity = false
            }
        }
    }

    /**
     * 解析初始城市，顺序：
     *   1. 已有城市（[cityCode] 非空）—— 直接沿用
     *   2. [addressCity] 非空 —— 按名称解析
     *   3. GPS 定位当前城市
     */
    suspend fun locateOrResolveCity(addressCity: String) {
        // An existing selection is kept, and nothing else runs.
        if (cityCode.isNotEmpty()) return
        // Loads cities inline so that step 1 of resolveCityCode has data to match against.
        if (spotCities.isEmpty()) loadCities()
        if (addressCity.isNotEmpty()) {
            cityName = addressCity
            // Launched and not awaited, so this function returns before the list refresh
            // completes.
            resolveCityCodeThenRefresh(addressCity)
        } else {
            autoLocateCurrentCity()
        }
    }

    // ── Like (auth-gated, instant optimistic toggle) ──────

    fun toggleLike(spot: SpotShareItem) {
        // 游客门禁：点赞 / 取消点赞需要登录；游客模式直接提示登录。
        if (TokenManager.isGuestMode()) {
            toastMessage = "登录后可点赞"
            return
        }
        // 立即更新列表并通知 [SnapwhenAppState]；网络请求失败时回滚列表项。
        val prevLiked = spot.liked
        val prevCount = spot.likeCount
        val newLiked = !prevLiked
        // For example, liked with count 5 becomes unliked with 4, and unliked with 5 becomes liked
        // with 6.
        val newCount = if (prevLiked) prevCount - 1 else prevCount + 1

        // If the spot is not in the list, replaceSpot does nothing, but the notification below
        // still fires.
        replaceSpot(spot.copy(liked = newLiked, likeCount = newCount))
        SnapwhenAppState.notifySpotLikeUpdated(
            SpotLikeUpdateData(spot.id, newLiked, newCount)
        )

        scope.launch {
            try {
                // The request is chosen from the state before the toggle.
                if (prevLiked) repository.unlikeSpot(spot.id) else repository.likeSpot(spot.id)
            } catch (e: Exception) {
                // 回滚本地状态，用户知道点赞没生效
                replaceSpot(spot)
                SnapwhenAppState.notifySpotLikeUpdated(SpotLikeUpdateData(spot.id, prevLiked, prevCount))
                toastMessage = "操作失败，请重试"
            }
        }
    }

    /**
     * 按 id 在 [spots] 中找到机位并切换点赞；找不到时不做任何事。
     */
    fun toggleLikeById(id: Long) {
        val spot = spots.firstOrNull { it.id == id } ?: return
        toggleLike(spot)
    }

    private fun replaceSpot(next: SpotShareItem) {
        val idx = spots.indexOfFirst { it.id == next.id }
        if (idx < 0) return
        // The list is copied and the slot replaced, so Compose sees a new list; the stored item is
        // a clone of next.
        spots = spots.toMutableList().also { it[idx] = cloneSpotShareItem(next) }
    }

    // ── Foreground: apply events fired by other tabs / detail pages ──

    /**
     * 应用其他页面留下的事件：
     *
     *  - [SnapwhenAppState.spotDeletedId] / [SnapwhenAppState.spotLocalBlockId]
     *      → 把本地列表里匹配 id 的机位移除；移除成功后清空这两个信号并重新加载城市。
     *  - [SnapwhenAppState.spotLikeUpdateData]
     *      → 找到同 id 的机位，写入新的点赞状态 / 总数。
     *  - 以上都没有生效且已选城市时 → 稍后刷新列表。
     */
    fun applyPendingSpotUpdate() {
        var consumed = false

        // 1. 从本地列表中移除已删除 / 本地拉黑的机位，删除信号优先。
        val removeId = if (SnapwhenAppState.spotDeletedId > 0L) {
            SnapwhenAppState.spotDeletedId
        } else {
            SnapwhenAppState.spotLocalBlockId
        }
        if (removeId > 0L) {
            val before = spots.size
            spots = spots.filter { it.id != removeId }
            // The signals are cleared only when something was actually removed, so an id not in
            // the list stays pending.
            consumed = spots.size != before
            if (consumed) {
                SnapwhenAppState.spotDeletedId = 0L
                SnapwhenAppState.spotLocalBlockId = 0L
                // 移除后重新加载城市列表
                scope.launch { loadCities() }
            }
        }

        // 2. 单条点赞同步：在内存列表里就地替换，避免一次完整 refresh。
        val likeData = SnapwhenAppState.spotLikeUpdateData
        if (likeData != null) {
            // A spotId of 0 or less is ignored, but the like signal is cleared below whether or
            // not it matched.
            if (likeData.spotId > 0) {
                val idx = spots.indexOfFirst { it.id == likeData.spotId }
                if (idx >= 0) {
                    val target = spots[idx]
                    val nextSpot = target.copy(
                        liked = likeData.liked,
                        likeCount = likeData.likeCount
                    )
                    replaceSpot(nextSpot)
                    consumed = true
                }
            }
            SnapwhenAppState.spotLikeUpdateData = null
        }

        // 3. 以上都没有生效且已选城市时，延迟 500ms 后刷新列表。
        if (!consumed && cityCode.isNotEmpty()) {
            scope.launch {
                delay(500)
                refresh()
            }
        }
    }
}
