/*
 * Fetches the mid-autumn recommendation config and moon phase data via ApiClient.request; both
 * calls are unauthenticated GETs decoded with the result type's serializer and tagged with the
 * shared TAG.
 */
package com.jaltara.snapwhen.data.api

import com.jaltara.snapwhen.data.model.MidAutumnConfig
import com.jaltara.snapwhen.data.net.ApiClient

/** 月相与中秋仓库 */
object MoonRepository {
    private const val TAG = "MoonRepository"

    /** 中秋推荐配置 */
    suspend fun getMidAutumnConfig(): MidAutumnConfig {
        return ApiClient.request(
            path = "/moon/midautumn/config",
            method = "GET",
            serializer = MidAutumnConfig.serializer(),
            requireAuth = false,
            tag = TAG
        )
    }

    /** 月相（经纬度需同时提供才会附加到请求中） */
    suspend fun getMoonPhase(
        date: String,
        latitude: Double? = null,
        longitude: Double? = null
    ): MoonPhaseVO {
        var path = "/moon/phase?date=$date"
        // Coordinates are appended only when both are non-null, so latitude 39.9 with a null
        // longitude sends only the date query parameter.
        if (latitude != null && longitude != null) {
            path += "&latitude=$latitude&longitude=$longitude"
        }
        return ApiClient.request(
            path = path,
            method = "GET",
            serializer = MoonPhaseVO.serializer(),
            requireAuth = false,
            tag = TAG
        )
    }
}
