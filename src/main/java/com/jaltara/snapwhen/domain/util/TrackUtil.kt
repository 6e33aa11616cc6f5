/*
 * Sends tracking events to the server as JSON POST requests to one fixed path, without waiting for
 * a result. track launches a coroutine on a shared IO-dispatcher scope and returns at once. The
 * request body is built from an event code and an optional share source, encoded with
 * ApiClient.json and sent through ApiClient.requestUnit. The FeatureCode and ShareSource constants
 * supply the values callers pass in.
 */
package com.jaltara.snapwhen.domain.util

import com.jaltara.snapwhen.data.net.ApiClient
import com.jaltara.snapwhen.data.net.NetworkConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.serialization.Serializable

object TrackUtil {

    private const val TRACK_PATH = "/api/feature/track"

    /**
     * SupervisorJob stops one failed child from cancelling the whole scope, so later track calls
     * can still launch.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * 埋点事件码
     */
    object FeatureCode {
        const val AI_SHOOTING_TIP = "AI_SHOOTING_TIP"
        const val PREDICTION_DETAIL = "PREDICTION_DETAIL"
        const val SUNSET_PREDICTION = "SUNSET_PREDICTION"
        const val FEEDBACK_SUBMIT = "FEEDBACK_SUBMIT"
        const val AI_CHAT = "AI_CHAT"
        const val LIGHT_ARCHIVE_VIEW = "LIGHT_ARCHIVE_VIEW"
        const val FAVORITE_LOCATION = "FAVORITE_LOCATION"
        const val SPOT_SHARE_SUBMIT = "SPOT_SHARE_SUBMIT"
        const val SHARE = "SHARE"
    }

    /**
     * 分享来源标识
     */
    object ShareSource {
        const val HOME = "HOME"
        const val PREDICTION = "PREDICTION"
        const val ARCHIVE = "ARCHIVE"
        const val LOW_SCORE = "LOW_SCORE"
        const val STATS = "STATS"
    }

    @Serializable
    private data class TrackBody(
        val featureCode: String,
        val shareSource: String? = null
    )

    /**
     * 发送埋点事件（静默，不等待结果）
     *
     * @param featureCode 事件码（必填）
     * @param shareSource 分享来源（可选）
     */
    fun track(featureCode: String, shareSource: String? = null) {
        scope.launch {
            // Any exception from encoding or from the request is caught and dropped, so callers
            // never learn whether a send succeeded.
            runCatching {
                val body = TrackBody(
                    featureCode = featureCode,
                    shareSource = shareSource
                )
                val bodyStr = ApiClient.json.encodeToString(TrackBody.serializer(), body)
                ApiClient.requestUnit(
                    path = TRACK_PATH,
                    method = "POST",
                    body = bodyStr,
                    tag = "TrackUtil"
                )
            }
            // Dev-environment check; its result is not used
            NetworkConfig.baseUrl.contains("dev.")
        }
    }
}
