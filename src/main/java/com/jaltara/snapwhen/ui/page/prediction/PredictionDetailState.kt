/*
 * Holds the Compose-observable state of a prediction detail page that serves both sunrise and
 * sunset records, plus pure helpers that turn backend strings and numbers into display text. Most
 * fields are mutableStateOf delegates, so a write from the load, upload, feedback or share flows
 * recomposes whatever reads it. isSunriseRecord decides whether evalResult or sunriseEvalResult
 * feeds the share data, the feedback tag keys and the default shoot time. handleShare reads
 * detail, sceneTag, the matching evaluation result and locations when it is called, so these
 * should be filled before sharing.
 */
package com.jaltara.snapwhen.ui.page.prediction

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.jaltara.snapwhen.data.local.SettingsStore
import com.jaltara.snapwhen.data.model.AdviceBlock
import com.jaltara.snapwhen.data.model.AiAdviceResult
import com.jaltara.snapwhen.data.model.LocationRecommendation
import com.jaltara.snapwhen.data.model.PredictionPhoto
import com.jaltara.snapwhen.data.model.SunriseEvaluateResult
import com.jaltara.snapwhen.data.model.SunsetEvaluateResult
import com.jaltara.snapwhen.data.model.UploadPhotoResult
import com.jaltara.snapwhen.data.model.UserPredictionDetail
import com.jaltara.snapwhen.domain.util.isSunriseLowScoreMode
import com.jaltara.snapwhen.ui.component.share.ShareAction
import com.jaltara.snapwhen.ui.component.share.ShareCaptureController
import com.jaltara.snapwhen.ui.component.share.ShareDataBuilder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** 预测详情页状态 */
class PredictionDetailState {
    var recordId by mutableStateOf("")
    var detail by mutableStateOf<UserPredictionDetail?>(null)
    var evalResult by mutableStateOf<SunsetEvaluateResult?>(null)
    var isSunriseRecord by mutableStateOf(false)
    var sunriseEvalResult by mutableStateOf<SunriseEvaluateResult?>(null)
    var score by mutableIntStateOf(0)
    var photos by mutableStateOf<List<PredictionPhoto>>(emptyList())
    var locations by mutableStateOf<List<LocationRecommendation>>(emptyList())
    var levelText by mutableStateOf("")
    var sceneTag by mutableStateOf("")
    /**
     * Starts true, so the page opens in its loading state before any detail has been assigned.
     */
    var isLoading by mutableStateOf(true)
    var previewVisible by mutableStateOf(false)
    var previewUrl by mutableStateOf("")
    var previewFallback by mutableStateOf(false)
    var isDeleting by mutableStateOf(false)
    var showDeleteDialog by mutableStateOf(false)

    var aiAdviceResult by mutableStateOf<AiAdviceResult?>(null)
    var streamingBlocks by mutableStateOf<List<AdviceBlock>>(emptyList())
    var isGeneratingAdvice by mutableStateOf(false)
    var photoRejectReason by mutableStateOf("")
    var photoRejectText by mutableStateOf("")
    var isPreheating by mutableStateOf(false)
    var showDeletePhotoDialog by mutableStateOf(false)
    var isDeletingPhoto by mutableStateOf(false)
    var showReplacePhotoConfirm by mutableStateOf(false)
    var showAiAdviceIntroDialog by mutableStateOf(false)
    var showFeedbackCompareSheet by mutableStateOf(false)
    var isViewingExistingCompare by mutableStateOf(false)

    // 照片对比
    var pendingPhotoPath by mutableStateOf("")
    var showSaveSuccess by mutableStateOf(false)
    var archiveCountAfterSave by mutableIntStateOf(1)
    var uploadResult by mutableStateOf<UploadPhotoResult?>(null)
    var comparePhotoLoading by mutableStateOf(false)
    var comparePhotoFailed by mutableStateOf(false)

    // 保存/上传状态
    var isSavingArchive by mutableStateOf(false)
    var isUploadingPhoto by mutableStateOf(false)

    // 上传面板
    var showUploadSheet by mutableStateOf(false)
    var isUploadingFromSheet by mutableStateOf(false)
    var isReplacePhotoMode by mutableStateOf(false)

    // 反馈输入态
    var feedbackSentiment by mutableIntStateOf(0)
    /**
     * The four flags pair by index with the four keys from feedbackTagKeys, so both lists must
     * keep the same length and order.
     */
    var feedbackTags by mutableStateOf(listOf(false, false, false, false))
    var feedbackDescription by mutableStateOf("")

    // 系统选图后暂存的 URI 字符串
    var selectedPhotoUri by mutableStateOf("")

    // 分享状态
    var showShareSheet by mutableStateOf(false)
    var shareController: ShareCaptureController? = null

    /** 分享回调 */
    fun handleShare(scope: CoroutineScope, action: ShareAction) {
        // With no controller attached or no detail loaded, the call returns quietly and launches
        // nothing.
        val controller = shareController ?: return
        val d = detail ?: return
        scope.launch {
            // The QR setting is read inside the coroutine, so each share uses its current value.
            val qrEnabled = SettingsStore.isShareQrEnabled()
            val formattedDate = formatDisplayDate(d.evaluateDate)
            // A scene tag computed by the page wins, then the backend tag, then an empty string.
            val effectiveSceneTag = sceneTag.ifEmpty { d.sceneTag ?: "" }
            val shareData = if (isSunriseRecord) {
                val sr = sunriseEvalResult
                // The low-score sunrise layout gets neither the scene tag nor the location list.
                if (isSunriseLowScoreMode(sr)) {
                    ShareDataBuilder.buildSunriseLowScoreData(sr, d.address, formattedDate, qrEnabled)
                } else {
                    ShareDataBuilder.buildSunrisePredictionData(sr, d.address, formattedDate, effectiveSceneTag, locations, qrEnabled)
                }
            } else {
                ShareDataBuilder.buildSunsetPredictionData(evalResult, d.address, formattedDate, effectiveSceneTag, locations, qrEnabled)
            }
            val title = if (isSunriseRecord) "Snapwhen 日出预测分享" else "Snapwhen 日落预测分享"
            controller.runShare(shareData, title, action)
        }
    }

    // 地址展示对话框（null=不显示，非null=显示地址文字）
    var addressDialogText by mutableStateOf<String?>(null)

    /**
     * Compose state, so the page's reload effect sees it as soon as an action sets it. preheatJob
     * and shareController are plain fields and never trigger recomposition.
     */
    var needReloadOnResume by mutableStateOf(false)
    var preheatJob: Job? = null

    // ───────────────────────── 格式化工具 ─────────────────────────

    fun formatDisplayDate(dateStr: String): String {
        // Splits on "-" and runs each month and day part through toIntOrNull, so "03" prints as 3
        // and a non-numeric part prints as 0. Any string that does not split into exactly three
        // parts is returned unchanged.
        if (dateStr.isEmpty()) return ""
        val p = dateStr.split("-")
        return if (p.size == 3) "${p[0]}年${p[1].toIntOrNull() ?: 0}月${p[2].toIntOrNull() ?: 0}日" else dateStr
    }

    /**
     * Parses like formatDisplayDate but leaves out the year, keeping only month and day.
     */
    fun formatShortDate(dateStr: String): String {
        if (dateStr.isEmpty()) return ""
        val p = dateStr.split("-")
        return if (p.size == 3) "${p[1].toIntOrNull() ?: 0}月${p[2].toIntOrNull() ?: 0}日" else dateStr
    }

    /**
     * If only one end is present, that end is shown alone. "--" appears only when both ends are
     * null or empty.
     */
    fun formatTimeRange(start: String?, end: String?): String = when {
        start.isNullOrEmpty() && end.isNullOrEmpty() -> "--"
        start.isNullOrEmpty() -> end ?: "--"
        end.isNullOrEmpty() -> start
        else -> "$start-$end"
    }

    /**
     * Rounds to two decimals: 0.12345 becomes round(1234.5) = 1235, then 12.35, shown as "12.35%".
     * Unlike pctValue, it does not clamp.
     */
    fun pctText(value: Double?): String =
        if (value == null) "--" else "${Math.round(value * 10000.0) / 100.0}%"

    /**
     * Clamps to 0..1 before scaling, so 1.2 gives 100.0 and null gives 0.0. This suits
     * progress-style widgets.
     */
    fun pctValue(value: Double?): Double =
        if (value == null) 0.0 else value.coerceIn(0.0, 1.0) * 100.0

    /**
     * Adds the width as a new query string, so the url is expected to carry no query of its own.
     */
    fun photoThumbUrl(url: String, maxWidth: Int): String = "$url?maxWidth=$maxWidth"

    fun pad2(n: Int): String = if (n < 10) "0$n" else n.toString()

    /**
     * Unknown codes pass through unchanged, so a name that is already readable is shown as it is.
     */
    fun sceneNameOf(code: String): String = when (code) {
        "timelapse" -> "延时"
        "silhouette" -> "剪影"
        "sun_disc" -> "落日圆盘"
        "fire_cloud" -> "火烧云"
        "mixed" -> "混合"
        "poor" -> "条件差"
        else -> code
    }

    /**
     * Order of precedence: the backend sceneTag first, then scene.primarySceneName, then
     * sceneFitness.bestSceneName, then the bestScene code, and last the detail's own
     * sceneFitness.bestScene. Whatever wins is mapped through sceneNameOf and given the "场景"
     * suffix. For example, a backend tag "fire_cloud" yields "火烧云场景". When every source is empty,
     * the result is an empty string.
     */
    fun buildSceneTag(evalRes: SunsetEvaluateResult?, d: UserPredictionDetail): String {
        val backend = d.sceneTag
        if (!backend.isNullOrEmpty()) return "${sceneNameOf(backend)}场景"
        var name = ""
        if (evalRes != null) {
            val primary = evalRes.scene?.primarySceneName
            name = if (!primary.isNullOrEmpty()) primary else {
                val bn = evalRes.sceneFitness.bestSceneName
                if (!bn.isNullOrEmpty()) bn else (evalRes.sceneFitness.bestScene ?: "")
            }
        }
        val fitness = d.sceneFitness
        if (name.isEmpty() && fitness != null) name = fitness.bestScene ?: ""
        if (name.isEmpty()) return ""
        return "${sceneNameOf(name)}场景"
    }

    /**
     * Any reason not listed falls back to the generic "校验未通过" title.
     */
    fun rejectTitleOf(reason: String): String = when (reason) {
        "not_sunset" -> "非日落主题"
        "not_sunrise" -> "非日出主题"
        "screenshot_or_webimage" -> "截图或网络图片"
        "date_mismatch" -> "拍摄日期不匹配"
        "no_photo" -> "未上传照片"
        "photo_locked" -> "照片已锁定"
        else -> "校验未通过"
    }

    /**
     * A null or unrecognised section id gets the default pin icon.
     */
    fun sectionIcon(sectionId: String?): String = when (sectionId) {
        "overview" -> "📋"
        "location" -> "📍"
        "comparison" -> "📊"
        "summary" -> "✨"
        "composition" -> "🎨"
        "camera" -> "📷"
        else -> "📌"
    }

    /** 反馈标签 key 列表（按日出/日落动态切换） */
    fun feedbackTagKeys(): List<String> = when {
        // Only the first key differs between sunrise and sunset. The positions must line up with
        // feedbackTags.
        isSunriseRecord -> listOf("no_sunrise", "time_off", "score_high", "cloud_wrong")
        else -> listOf("no_sunset", "time_off", "score_high", "cloud_wrong")
    }

    /** 更换照片可用次数文字 */
    fun replaceRemainingText(): String {
        // A missing detail, limit or used count gives empty text, and so does a remainder of zero
        // or less. For example, max 3 and used 1 gives "当前还剩 2 次更换机会。".
        val d = detail ?: return ""
        val maxCount = d.maxPhotoUploadCount ?: return ""
        val used = d.photoUploadCount ?: return ""
        val left = maxCount - used
        return if (left > 0) "当前还剩 $left 次更换机会。" else ""
    }

    /** 上传面板初始拍摄时间（HH:mm） */
    fun initialShootTime(): String {
        // The sheet is prefilled only when replacing a photo. The last five characters are kept,
        // so a value ending in "18:42" yields "18:42"; this relies on the time coming at the end
        // of the string.
        if (!isReplacePhotoMode) return ""
        val raw = detail?.shootTime ?: ""
        return if (raw.length > 5) raw.substring(raw.length - 5) else raw
    }

    /** 上传面板初始拍摄地址 */
    fun initialShootAddress(): String {
        // Prefilled only in replace mode. A missing detail or address gives an empty string.
        if (!isReplacePhotoMode) return ""
        return detail?.shootAddress ?: ""
    }

    /** 默认时间选择器取值：优先日出/日落时间，fallback 当前时间 */
    fun defaultShootTime(): String {
        if (isSunriseRecord) {
            val sr = sunriseEvalResult
            // The visible sunrise time is preferred over the astronomical sunrise time.
            val st = sr?.visibleSunriseTime ?: sr?.sunriseTime
            // Keeps the first five characters, so "06:12:30" becomes "06:12". Shorter or empty
            // values fall through to the current time.
            if (!st.isNullOrEmpty() && st.length >= 5) return st.substring(0, 5)
        } else {
            val st = evalResult?.sunsetTime
            if (!st.isNullOrEmpty() && st.length >= 5) return st.substring(0, 5)
        }
        // The fallback is the device's local current time, zero-padded through pad2. For example,
        // hour 7 and minute 5 become "07:05".
        val now = java.util.Calendar.getInstance()
        return "${pad2(now.get(java.util.Calendar.HOUR_OF_DAY))}:${pad2(now.get(java.util.Calendar.MINUTE))}"
    }

    /** 当前详情中的拍摄时间（HH:mm） */
    fun shootHhmm(): String = parseHhmm(detail?.shootTime ?: "")
}
