package com.jaltara.snapwhen.ui.page.home

import android.content.Context
import com.jaltara.snapwhen.data.api.UserRepository
import com.jaltara.snapwhen.data.model.FavoriteLocation
import com.jaltara.snapwhen.data.model.PredictionFilter
import com.jaltara.snapwhen.data.model.PredictionRecord
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/**
 * 应用首页的状态管理
 */
class HomeState {

    // --- 加载与缓存 ---

    /** 先用本地缓存填充收藏地点，再从服务端刷新并写回缓存 */
    suspend fun loadFavoriteLocations(context: Context?) {
        context?.let { loadFavoriteLocationsFromCache(it) }
        // Runs to completion before the favorites request starts, so the latest prediction is
        // settled before the server list arrives.
        loadRecentPrediction(context)
        try {
            val list = UserRepository.listAllFavoriteLocations()
            favoriteLocations = list
            context?.let { saveFavoriteLocationsToCache(list, it) }
            // Skipped when the request throws, leaving the cached favorites in place.
            loadSunTimes()
        } catch (e: Exception) { }
    }

    private suspend fun loadFavoriteLocationsFromCache(context: Context) {
        try {
            val cached = readPref(context, KEY_FAVORITE_LOCATIONS_CACHE)
            if (cached.isNotEmpty()) {
                val list = json.decodeFromString(ListSerializer(FavoriteLocation.serializer()), cached)
                // An empty cached list leaves the current favorites untouched.
                if (list.isNotEmpty()) favoriteLocations = list
            }
        } catch (e: Exception) { }
    }

    private suspend fun saveFavoriteLocationsToCache(list: List<FavoriteLocation>, context: Context) {
        try {
            val jsonStr = json.encodeToString(ListSerializer(FavoriteLocation.serializer()), list)
            writePref(context, KEY_FAVORITE_LOCATIONS_CACHE, jsonStr)
        } catch (e: Exception) { }
    }

    /** 缓存中的记录仅在当前没有最近预测时使用，随后总是从服务端取最新一条 */
    suspend fun loadRecentPrediction(context: Context? = null) {
        if (context != null) {
            try {
                val cached = readPref(context, KEY_RECENT_PREDICTION)
                // Cache only fills an empty slot and never overwrites a prediction already held in
                // memory.
                if (cached.isNotEmpty() && recentPrediction == null) {
                    val record = json.decodeFromString(PredictionRecord.serializer(), cached)
                    // A cached record with an empty recordId is ignored.
                    if (record.recordId.isNotEmpty()) {
                        recentPrediction = record
                    }
                }
            } catch (e: Exception) { }
        }
        try {
            val filter = PredictionFilter("all", asc = "desc", status = "all")
            val records = UserRepository.getPredictions(1, 1, filter)
            if (records.records.isNotEmpty()) {
                recentPrediction = records.records[0]
                context?.let { ctx ->
                    val jsonStr = json.encodeToString(PredictionRecord.serializer(), records.records[0])
                    writePref(ctx, KEY_RECENT_PREDICTION, jsonStr)
                }
            } else {
                // An empty server result clears the prediction, including one just restored from
                // cache.
                recentPrediction = null
            }
        } catch (e: Exception) { }
    }

    /**
     * Unlike loadFavoriteLocations, this skips the cache read and loadSunTimes.
     */
    suspend fun refreshFavoriteLocationsIfNeeded(context: Context? = null) {
        loadRecentPrediction(context)
        try {
            val list = UserRepository.listAllFavoriteLocations()
            favoriteLocations = list
            context?.let { saveFavoriteLocationsToCache(list, it) }
        } catch (e: Exception) { }
    }

    // --- 地点方法 ---
    val defaultFavoriteLocation: FavoriteLocation?
        get() = favoriteLocations.firstOrNull { it.isDefault }

    companion object {
        /**
         * Lets cached JSON that has fields the current models lack still decode instead of
         * throwing.
         */
        private val json = Json { ignoreUnknownKeys = true }

        // --- 缓存键常量 ---
        private const val KEY_RECENT_PREDICTION = "snapwhen_home_recent_prediction"
        private const val KEY_FAVORITE_LOCATIONS_CACHE = "snapwhen_favorite_locations_cache"
    }
}
