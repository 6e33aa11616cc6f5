package com.jaltara.snapwhen.data.api

import com.jaltara.snapwhen.data.model.AppUpdateCheckResult
import com.jaltara.snapwhen.data.net.ApiClient

/**
 * App 版本检查仓库。
 * `GET /app/update/check?platform=&versionCode=`
 */
object AppUpdateRepository {

    /**
     * checkUpdate sends no auth (requiresAuth = false). It places platform and versionCode into
     * the query string as given.
     */
    private const val TAG = "AppUpdateRepository"

    /**
     * @param platform 操作系统标识，默认 `"android"`
     * @param versionCode 当前 App 的 versionCode，直接拼入 query param。
     */
    suspend fun checkUpdate(
        platform: String = "android",
        versionCode: Int,
    ): AppUpdateCheckResult = ApiClient.request(
        path = "/app/update/check?platform=$platform&versionCode=$versionCode",
        method = "GET",
        serializer = AppUpdateCheckResult.serializer(),
        requireAuth = false,
        tag = TAG,
    )
}
