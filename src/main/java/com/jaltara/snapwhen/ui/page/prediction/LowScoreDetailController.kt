/*
 * Runs the prediction detail page for one sunset score record and exposes every field as Compose
 * snapshot state for the UI to read. loadDetail fetches the record, fills detail, evaluateResult
 * and photos, recomputes the score breakdown and environment metrics, then loads cached AI advice,
 * which can start a polling loop every 3 seconds. User actions (upload, replace, feedback,
 * archive, delete, AI advice) launch coroutines in the injected scope, toggle their busy flags and
 * mostly finish by calling loadDetail again. The advice stream and the polling loop share
 * streamingBlocks, isGeneratingAdvice and the photo reject fields. init must run once after
 * construction, and handlePageHide or dispose stop the polling.
 */
package com.jaltara.snapwhen.ui.page.prediction

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.jaltara.snapwhen.data.api.SunsetRepository
import com.jaltara.snapwhen.data.api.UserRepository
import com.jaltara.snapwhen.data.model.AdviceBlock
import com.jaltara.snapwhen.data.model.AiAdviceResult
import com.jaltara.snapwhen.data.model.BarMetric
import com.jaltara.snapwhen.data.model.PhotoCompareReport
import com.jaltara.snapwhen.data.model.PredictionPhoto
import com.jaltara.snapwhen.data.model.SunsetEvaluateResult
import com.jaltara.snapwhen.data.model.UploadPhotoResult
import com.jaltara.snapwhen.data.model.UserPredictionDetail
import com.jaltara.snapwhen.data.net.ApiException
import com.jaltara.snapwhen.domain.util.getAQIColor
import com.jaltara.snapwhen.domain.util.getClarityDesc
import com.jaltara.snapwhen.domain.util.getHumidityDesc
import com.jaltara.snapwhen.domain.util.getPM25Desc
import com.jaltara.snapwhen.ui.component.share.ShareCaptureController
import com.jaltara.snapwhen.ui.nav.AppNav
import com.jaltara.snapwhen.ui.theme.AppColors
import java.time.OffsetDateTime
import java.util.Calendar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * 预测详情页业务控制器。
 * 包含：生命周期（初始化 / onResume / onPause）、后台预热轮询、AI 建议 streaming、照片校验、
 * 追光反馈、分享、删除、低分原因拆分等。所有 var 用 mutableStateOf；副作用通过构造注入。
 */
class LowScoreDetailController(
    private val scope: CoroutineScope,
    private val appContext: Context,
    initialRecordId: String,
    initialEvaluateResult: SunsetEvaluateResult?,
    initialAddress: String,
) {
    /**
     * An empty id means there is no backend record: init skips loading, and polling, upload, photo
     * deletion and record deletion all return early.
     */
    var recordId: String by mutableStateOf(initialRecordId)
        private set
    /**
     * Seeded from the constructor and replaced on each successful loadDetail; syncDerivedState
     * reads only this value.
     */
    var evaluateResult: SunsetEvaluateResult? by mutableStateOf(initialEvaluateResult)
        private set
    var isLoading: Boolean by mutableStateOf(false)
        private set

    // ---- 派生字段 ----
    var score: Int by mutableStateOf(0); private set
    /**
     * Holds the evaluate date rewritten by syncDerivedState from dash to slash separators.
     */
    var dateText: String by mutableStateOf(""); private set
    var deductionItems: List<DeductionItem> by mutableStateOf(emptyList()); private set
    var envMetrics: List<EnvMetric> by mutableStateOf(emptyList()); private set
    /**
     * Starts as the constructor address and is overwritten only when a loaded detail carries a
     * non-empty address.
     */
    var locationName: String by mutableStateOf(initialAddress)
        private set

    // ---- 分享面板 ----
    var showShareSheet: Boolean by mutableStateOf(false)
    /**
     * Plain field, not snapshot state; while it is null, handleShareImage and handleSaveToAlbum do
     * nothing.
     */
    var shareController: ShareCaptureController? = null
    var showDeleteDialog: Boolean by mutableStateOf(false)
    var isDeleting: Boolean by mutableStateOf(false)
        private set

    // ---- 拍照上传 ----
    var detail: UserPredictionDetail? by mutableStateOf(null)
        private set
    var photos: List<PredictionPhoto> by mutableStateOf(emptyList())
        private set
    var aiAdviceResult: AiAdviceResult? by mutableStateOf(null)
        private set
    var streamingBlocks: List<AdviceBlock> by mutableStateOf(emptyList())
        internal set
    var isGeneratingAdvice: Boolean by mutableStateOf(false)
        internal set
    var photoRejectReason: String by mutableStateOf("")
        private set
    var photoRejectText: String by mutableStateOf("")
        private set
    var showAiAdviceIntroDialog: Boolean by mutableStateOf(false)
    var isUploadingPhoto: Boolean by mutableStateOf(false)
        private set
    var showUploadSheet: Boolean by mutableStateOf(false)
    var isUploadingFromSheet: Boolean by mutableStateOf(false)
        private set
    var isReplacePhotoMode: Boolean by mutableStateOf(false)
        private set
    var showDeletePhotoDialog: Boolean by mutableStateOf(false)
    var isDeletingPhoto: Boolean by mutableStateOf(false)
        private set
    var showReplacePhotoConfirm: Boolean by mutableStateOf(false)
    var showFeedbackCompareSheet: Boolean by mutableStateOf(false)
        private set
    var isViewingExistingCompare: Boolean by mutableStateOf(false)
        private set
    /**
     * Result of the latest upload in this session; when isViewingExistingCompare is false, the
     * compare getters read it instead of detail.
     */
    var uploadResult: UploadPhotoResult? by mutableStateOf(null)
        private set

    // 对比反馈 sheet
    var feedbackSentiment: Int by mutableStateOf(0) // 0=未选
    /**
     * The four flags map by index to the issue keys in buildIssueTags.
     */
    var feedbackTags: List<Boolean> by mutableStateOf(listOf(false, false, false, false))
    var feedbackDescription: String by mutableStateOf("")
    var isSavingArchive: Boolean by mutableStateOf(false)
        private set
    var showSaveSuccess: Boolean by mutableStateOf(false)
        private set
    /**
     * Set after archiving from the stats call, or from uploadResult and then 1 if that call fails.
     */
    var archiveCountAfterSave: Int by mutableStateOf(1)
        private set

    // 高清图预览
    var previewVisible: Boolean by mutableStateOf(false)
        private set
    var previewUrl: String by mutableStateOf("")
        private set
    var previewFallback: Boolean by mutableStateOf(false)
        private set

    // ---- 后台预热状态 ----
    private var isPreheating: Boolean by mutableStateOf(false)
    private var preheatJob: Job? = null
    /**
     * Plain flag, not UI state: advice flows set it so that the next handlePageShow reloads the
     * record once.
     */
    private var needReloadOnResume: Boolean = false

    /**
     * With a record id the derived fields keep their defaults (score 0, empty lists) until the
     * fetch returns; without one they are computed from the constructor's evaluate result.
     */
    fun init() {
        if (recordId.isNotEmpty()) {
            scope.launch { loadDetail() }
        } else {
            syncDerivedState()
        }
    }

    /**
     * Cancels only the polling job; other coroutines launched here keep running as long as the
     * injected scope lives.
     */
    fun dispose() {
        stopPreheatPolling()
    }

    /**
     * The flag is cleared before the launch, so each request to reload is served only once.
     */
    fun handlePageShow() {
        if (needReloadOnResume && recordId.isNotEmpty()) {
            needReloadOnResume = false
            scope.launch { loadDetail() }
        }
    }

    /**
     * Stopping here is not undone by handlePageShow; polling restarts only if a later load finds
     * the advice still generating.
     */
    fun handlePageHide() {
        stopPreheatPolling()
    }

    // ---- 详情加载 ----
    private suspend fun loadDetail() {
        // The finally block resets this flag on every path, including the 401 redirect.
        isLoading = true
        try {
            val d = UserRepository.getPredictionDetail(recordId)
            detail = d
            if (d.address.isNotEmpty()) locationName = d.address
            // When the server sends no full evaluate result, a minimal one is built from just the
            // record's date and score.
            val result = d.evaluateResult ?: SunsetEvaluateResult(date = d.evaluateDate, score = d.score)
            evaluateResult = result
            photos = d.photos ?: emptyList()
            syncDerivedState()
            // Called last because it needs recordId and may start polling; it swallows its own
            // errors, so the load never toasts because of it.
            loadCachedAiAdvice()
        } catch (e: ApiException) {
            // ApiException must be caught before Exception; a 401 sends the user to login instead
            // of showing a toast.
            if (e.httpCode == 401) AppNav.clearToLogin()
            else toast(e.message.ifEmpty { "加载失败" })
        } catch (e: Exception) {
            // A generic failure without a message falls back to the default text.
            toast(e.message ?: "加载失败")
        } finally { isLoading = false }
    }

    private fun syncDerivedState() {
        // With no result, all four derived fields are reset so the UI does not keep values from an
        // earlier record.
        val r = evaluateResult ?: run {
            score = 0; dateText = ""; deductionItems = emptyList(); envMetrics = emptyList(); return
        }
        // toInt truncates, so a score of 72.9 shows as 72.
        score = r.score.toInt()
        // Exactly three dash-separated parts become slash-separated (A-B-C gives A/B/C); anything
        // else is shown unchanged.
        dateText = r.date.split("-").let { if (it.size == 3) "${it[0]}/${it[1]}/${it[2]}" else r.date }
        deductionItems = buildDeductionItems(r)
        envMetrics = buildEnvMetrics(r)
    }

    // ---- 低分原因拆分 ----
    /**
     * 把 100 − 总分按各项原始影响的占比分摊为扣分，只保留扣分大于 0 的项，扣分多的在前。
     */
    private fun buildDeductionItems(r: SunsetEvaluateResult): List<DeductionItem> {
        val cloud = r.cloudAnalysis
        // The best value of the combined mid and high cloud is treated as 45: upper 45 gives a raw
        // impact of 0 and the item is filtered out.
        val upper = cloud.high + cloud.mid
        // Raw impacts are the low cloud percent, 1.6 × |upper − 45|, 1.2 × PM2.5 and humidity − 10
        // floored at 0; items with no positive impact are dropped before the sum.
        val raw = listOf(
            RawImpactItem("☁️", "低云遮挡", "低云 ${Math.round(cloud.low)}%", "西向地平线被低云压住，阳光难以穿透染色", cloud.low, severityOf(cloud.low, 30.0, 60.0)),
            RawImpactItem("🌤", if (upper < 45) "中高云不足" else "中高云过厚", "中高云 ${Math.round(upper)}%", "中高云接近 45% 时最易被染红", 1.6 * Math.abs(upper - 45), severityOf(Math.abs(upper - 45), 15.0, 30.0)),
            RawImpactItem("🌫", "空气浑浊", "PM2.5 ${Math.round(r.aqi.pm25)}", "颗粒物多会让天空发灰、色彩变淡", 1.2 * r.aqi.pm25, severityOf(r.aqi.pm25, 35.0, 75.0)),
            RawImpactItem("💧", "湿度偏高", "湿度 ${Math.round(r.humidity)}%", "水汽重时远景发蒙，通透度下降", (r.humidity - 10).coerceAtLeast(0.0), severityOf(r.humidity, 60.0, 80.0)),
        ).filter { it.rawImpact > 0 }
        val total = raw.sumOf { it.rawImpact }
        // Clamped so that a score above 100 gives no points to distribute.
        val lost = (100 - r.score).coerceAtLeast(0.0)
        // Happens when every raw item was filtered out; returning early avoids dividing by zero.
        if (total <= 0) return emptyList()
        // Example with score 60, so 40 points lost: impacts low 50, upper 25 → 32, PM2.5 10 → 12,
        // humidity 66 → 56, total 150. Shares are 13, 9, 3 and 15, sorted as humidity, low cloud,
        // upper cloud, air. Because each share is rounded, the sum can differ slightly from the
        // lost points.
        return raw.map { DeductionItem(it.icon, it.title, it.metricText, it.description, Math.round(lost * it.rawImpact / total).toInt(), it.severity) }
            .filter { it.deduction > 0 }
            .sortedByDescending { it.deduction }
    }

    /**
     * Comparisons are strict, so a value equal to a threshold stays in the lower band:
     * severityOf(60.0, 30.0, 60.0) returns medium.
     */
    private fun severityOf(value: Double, medium: Double, high: Double): String = when {
        value > high -> "high"
        value > medium -> "medium"
        else -> "low"
    }

    /**
     * Bar fractions divide by 100, or by 150 for PM2.5, with no clamping, so a PM2.5 of 225 gives
     * a ratio of 1.5. Low cloud turns to the danger colour only above 60.
     */
    private fun buildEnvMetrics(r: SunsetEvaluateResult): List<EnvMetric> = listOf(
        EnvMetric("低云量", r.cloudAnalysis.low / 100, "${Math.round(r.cloudAnalysis.low)}%", if (r.cloudAnalysis.low > 60) "遮挡严重" else "可接受", if (r.cloudAnalysis.low > 60) AppColors.danger else AppColors.sky),
        EnvMetric("PM2.5", r.aqi.pm25 / 150, "${Math.round(r.aqi.pm25)}", getPM25Desc(r.aqi.pm25), getAQIColor(r.aqi.pm25).metricColor(AppColors.warning)),
        EnvMetric("湿度", r.humidity / 100, "${Math.round(r.humidity)}%", getHumidityDesc(r.humidity), AppColors.info),
        EnvMetric("通透度", r.clarityScore / 100, "${Math.round(r.clarityScore)}", getClarityDesc(r.clarityScore), AppColors.success),
    )

    // ---- AI 建议缓存 + 照片拒绝原因 ----
    private suspend fun loadCachedAiAdvice() {
        // Any failure leaves the current advice, blocks and reject fields untouched.
        try {
            val result = SunsetRepository.getCachedAiAdvice(recordId)
            aiAdviceResult = result
            // Blocks are replaced only by ready advice that has content; otherwise the blocks
            // already shown stay in place.
            if (result.hasAdvice && result.blocks.isNotEmpty()) {
                streamingBlocks = result.blocks
            }
            applyPhotoReject(result.photoRejectReason, result.photoRejectText)
            // Polling starts only when the server reports generation in progress and no advice
            // exists yet.
            if (!result.hasAdvice && result.generating == true) startPreheatPolling()
        } catch (_: Exception) { }
    }

    /**
     * Null inputs become empty strings. A non-empty reason clears the streamed blocks and ends the
     * generating state; an empty reason leaves both as they are.
     */
    internal fun applyPhotoReject(reason: String?, text: String?) {
        photoRejectReason = reason ?: ""
        photoRejectText = text ?: ""
        if (photoRejectReason.isNotEmpty()) {
            streamingBlocks = emptyList(); isGeneratingAdvice = false
        }
    }

    // ---- 后台预热轮询（每 3s 检查一次缓存）----
    internal fun startPreheatPolling() {
        // Guard for a single loop: while a job exists, further calls do nothing.
        if (preheatJob != null) return
        isPreheating = true
        preheatJob = scope.launch {
            while (isActive) {
                // The wait comes first, so the first check runs 3 s after start. The loop ends
                // only through stopPreheatPolling, which pollCachedAiAdvice itself calls once the
                // result is final.
                delay(3000)
                pollCachedAiAdvice()
            }
        }
    }

    private fun stopPreheatPolling() {
        if (preheatJob != null) {
            preheatJob?.cancel(); preheatJob = null; isPreheating = false
        }
    }

    /**
     * Three outcomes per tick: a reject ends the loop, ready advice ends the loop, and anything
     * else (still generating, or a network error swallowed below) waits for the next tick.
     */
    private suspend fun pollCachedAiAdvice() {
        if (recordId.isEmpty()) return
        try {
            val result = SunsetRepository.getCachedAiAdvice(recordId)
            val rejectReason = result.photoRejectReason
            if (!result.hasAdvice && !rejectReason.isNullOrEmpty()) {
                aiAdviceResult = result
                applyPhotoReject(result.photoRejectReason, result.photoRejectText)
                stopPreheatPolling()
                // The detail is reloaded on the next page show so that the record's state matches
                // the rejection.
                needReloadOnResume = true
                return
            }
            if (result.hasAdvice && result.blocks.isNotEmpty()) {
                aiAdviceResult = result
                streamingBlocks = result.blocks
                applyPhotoReject(result.photoRejectReason, result.photoRejectText)
                stopPreheatPolling()
                // Also clears the flag left set when the stream handed generation over to the
                // background.
                isGeneratingAdvice = false
            }
        } catch (_: Exception) { }
    }

    // ---- 工具函数 ----
    fun formatShortDate(dateStr: String): String {
        // Parts go through toInt, so a three-part input must be numeric; leading zeros drop, so 07
        // becomes 7.
        if (dateStr.isEmpty()) return ""
        val parts = dateStr.split("-")
        return if (parts.size == 3) "${parts[1].toInt()}月${parts[2].toInt()}日" else dateStr
    }
    /**
     * Zero-pads single digits for clock text; for example 5 becomes 05.
     */
    private fun pad2(n: Int): String = if (n < 10) "0$n" else "$n"

    /**
     * Lenient by design of the checks: any missing or unparsable date or scene time allows the
     * upload. It blocks, with a toast, only while the current time is before the earliest scene
     * time on the evaluate date.
     */
    fun validateUploadTime(): Boolean {
        val date = detail?.evaluateDate ?: return true
        if (date.isEmpty()) return true
        val parts = date.split("-")
        if (parts.size != 3) return true
        val y = parts[0].toIntOrNull() ?: return true
        val m = parts[1].toIntOrNull() ?: return true
        val d = parts[2].toIntOrNull() ?: return true
        val earliestMin = getEarliestSceneTimeMinutes() ?: return true
        // Example: 1085 minutes gives 18:05.
        val startH = earliestMin / 60; val startM = earliestMin % 60
        val cal = Calendar.getInstance()
        // Calendar months are zero-based, hence m - 1; Calendar.getInstance uses the device's
        // default time zone.
        cal.set(y, m - 1, d, startH, startM, 0); cal.set(Calendar.MILLISECOND, 0)
        if (System.currentTimeMillis() < cal.timeInMillis) {
            val timeStr = "${pad2(startH)}:${pad2(startM)}"
            toast("日落还没开始（$date $timeStr），此刻的照片可能并非日落实况")
            return false
        }
        return true
    }

    /**
     * Takes the earliest of the start times for golden hour, blue hour, sunset, the four peaks and
     * the timelapse; entries that do not parse are skipped.
     */
    private fun getEarliestSceneTimeMinutes(): Int? {
        val ev = evaluateResult ?: return null
        val candidates = mutableListOf<String>()
        ev.goldenHour.start.takeIf { it.isNotEmpty() }?.let { candidates.add(it) }
        ev.blueHour.start.takeIf { it.isNotEmpty() }?.let { candidates.add(it) }
        ev.sunsetTime.takeIf { it.isNotEmpty() }?.let { candidates.add(it) }
        ev.peakMoment.fireCloudPeak.start.takeIf { it.isNotEmpty() }?.let { candidates.add(it) }
        ev.peakMoment.sunDiscPeak.start.takeIf { it.isNotEmpty() }?.let { candidates.add(it) }
        ev.peakMoment.silhouettePeak.start.takeIf { it.isNotEmpty() }?.let { candidates.add(it) }
        ev.peakMoment.overallPeak.start.takeIf { it.isNotEmpty() }?.let { candidates.add(it) }
        ev.timelapseAdvice.startTime.takeIf { it.isNotEmpty() }?.let { candidates.add(it) }
        // -1 marks "none found" because valid minute values are never negative.
        var best: Int = -1
        for (it in candidates) {
            val parsed = parseTimeToMinutes(it) ?: continue
            if (best < 0 || parsed < best) best = parsed
        }
        return if (best < 0) null else best
    }

    /**
     * Mirror of the earliest lookup over end times; sunsetTime has no end and is not a candidate.
     */
    private fun getLatestSceneTimeMinutes(): Int? {
        val ev = evaluateResult ?: return null
        val candidates = mutableListOf<String>()
        // 黄金时刻 / 蓝调 / 巅峰 / 延时收尾全部纳入
        ev.goldenHour.end.takeIf { it.isNotEmpty() }?.let { candidates.add(it) }
        ev.blueHour.end.takeIf { it.isNotEmpty() }?.let { candidates.add(it) }
        ev.peakMoment.fireCloudPeak.end.takeIf { it.isNotEmpty() }?.let { candidates.add(it) }
        ev.peakMoment.sunDiscPeak.end.takeIf { it.isNotEmpty() }?.let { candidates.add(it) }
        ev.peakMoment.silhouettePeak.end.takeIf { it.isNotEmpty() }?.let { candidates.add(it) }
        ev.peakMoment.overallPeak.end.takeIf { it.isNotEmpty() }?.let { candidates.add(it) }
        ev.timelapseAdvice.endTime.takeIf { it.isNotEmpty() }?.let { candidates.add(it) }
        var best: Int = -1
        for (it in candidates) {
            val parsed = parseTimeToMinutes(it) ?: continue
            // Any parsed value is 0 or more, so the first valid candidate always replaces the -1
            // sentinel.
            if (parsed > best) best = parsed
        }
        return if (best < 0) null else best
    }

    fun isShootTimeInWindow(): Boolean {
        val shootTimeRaw = detail?.shootTime ?: return false
        if (shootTimeRaw.isEmpty()) return false
        // Keeps the part after a space or a T, so "X 18:20" gives "18:20".
        val timePart = when {
            shootTimeRaw.contains(' ') -> shootTimeRaw.split(" ").getOrNull(1) ?: shootTimeRaw
            shootTimeRaw.contains('T') -> shootTimeRaw.split("T").getOrNull(1) ?: shootTimeRaw
            else -> shootTimeRaw
        }
        // A time with seconds such as "18:20:00" splits into three parts, fails to parse, and the
        // method returns false.
        val shootMin = parseTimeToMinutes(timePart) ?: return false
        val earliestMin = getEarliestSceneTimeMinutes() ?: return false
        val latestMin = getLatestSceneTimeMinutes() ?: return false
        // The range is inclusive at both ends and spans from the earliest start to the latest end
        // of all scene windows.
        return shootMin in earliestMin..latestMin
    }

    private fun parseTimeToMinutes(time: String): Int? {
        if (time.isEmpty()) return null
        // Accepts only "H:M" within a day, e.g. "18:05" gives 1085; "24:00" or "18:05:00" gives
        // null.
        val parts = time.split(":"); if (parts.size != 2) return null
        val h = parts[0].toIntOrNull() ?: return null
        val m = parts[1].toIntOrNull() ?: return null
        return if (h in 0..23 && m in 0..59) h * 60 + m else null
    }

    // ---- 拍照上传链路 ----
    fun onInfoTipClick() { if (validateUploadTime()) onOpenUploadSheet(false) }

    fun onOpenUploadSheet(isReplace: Boolean = false) {
        // Needs a loaded detail and no upload in progress. The time check applies only to a first
        // upload; replacements skip it.
        if (detail == null || isUploadingPhoto) return
        if (!isReplace && !validateUploadTime()) return
        isReplacePhotoMode = isReplace
        showUploadSheet = true
    }

    fun confirmUploadFromSheet(photoPath: String, shootTime: String, shootAddress: String) {
        if (recordId.isEmpty() || isUploadingFromSheet) return
        scope.launch {
            isUploadingFromSheet = true; isUploadingPhoto = true
            try {
                // In replace mode the old photo is deleted first, except when the record is
                // already ai_advised.
                if (isReplacePhotoMode && detail?.status != "ai_advised") {
                    SunsetRepository.deletePredictionPhoto(recordId)
                }
                val uri = Uri.parse(photoPath)
                // Blank address or time is sent as null rather than as an empty string.
                val result = UserRepository.uploadPredictionPhoto(
                    context = appContext,
                    recordId = recordId,
                    uri = uri,
                    shootAddress = shootAddress.trim().ifEmpty { null },
                    shootTime = shootTime.trim().ifEmpty { null },
                )
                // The feedback form is reset so that the compare sheet for the new photo starts
                // blank.
                showUploadSheet = false
                feedbackSentiment = 0
                feedbackTags = listOf(false, false, false, false)
                feedbackDescription = ""
                uploadResult = result
                // Advice and reject state belonged to the replaced photo, so they are cleared
                // before the reload.
                if (isReplacePhotoMode) {
                    aiAdviceResult = null; streamingBlocks = emptyList()
                    photoRejectReason = ""; photoRejectText = ""
                }
                // Awaited here; loadDetail catches its own errors, so the success toast appears
                // even if the reload fails.
                loadDetail()
                toast("实拍已上传，可获取AI建议")
            } catch (e: Exception) {
                // Failures whose message contains "cancel" are not shown to the user.
                if (e.message?.contains("cancel") != true) toast(e.message ?: "上传失败")
            } finally {
                isUploadingFromSheet = false; isUploadingPhoto = false
            }
        }
    }

    /**
     * Goes straight to replace mode, which skips validateUploadTime.
     */
    fun onReplacePhotoFromCompare() {
        showFeedbackCompareSheet = false
        feedbackDescription = ""
        onOpenUploadSheet(true)
    }

    fun onRequestReplacePhoto() {
        val d = detail ?: return
        // Only an explicit false blocks; a null flag lets the flow continue.
        if (d.canReplacePhoto == false) { toast("照片上传次数已用完，无法再更换"); return }
        // Records that already have AI advice ask for confirmation first instead of opening the
        // sheet.
        if (d.status == "ai_advised") { showReplacePhotoConfirm = true; return }
        if (showFeedbackCompareSheet) onReplacePhotoFromCompare() else onOpenUploadSheet(true)
    }

    fun getReplaceRemainingText(): String {
        val d = detail ?: return ""
        // Both counts are required; if either is null the text is empty. For example, max 3 and
        // count 1 give "还剩 2 次".
        val remaining = (d.maxPhotoUploadCount ?: return "") - (d.photoUploadCount ?: return "")
        return if (remaining > 0) "当前还剩 $remaining 次更换机会。" else ""
    }

    fun getInitialShootTime(): String {
        val d = detail
        if (isReplacePhotoMode && d != null) {
            val st = d.shootTime ?: ""
            // Keeps the last five characters, assuming the value ends in HH:mm; a value such as "X
            // 18:42" gives "18:42".
            return if (st.length > 5) st.substring(st.length - 5) else st
        }
        return ""
    }
    fun getInitialShootAddress(): String {
        val d = detail
        if (isReplacePhotoMode && d != null) return d.shootAddress ?: ""
        return ""
    }

    fun getDefaultShootTime(): String {
        val st = evaluateResult?.sunsetTime
        // Takes the first five characters of the sunset time, so "18:42:00" gives "18:42";
        // otherwise the device clock is used.
        if (st != null && st.length >= 5) return st.substring(0, 5)
        val now = java.util.Calendar.getInstance()
        return "${pad2(now.get(java.util.Calendar.HOUR_OF_DAY))}:${pad2(now.get(java.util.Calendar.MINUTE))}"
    }

    // ---- 对比反馈 ----
    fun onViewCompare() {
        // Restores the saved sentiment and description; saved tags are not restored, so the chips
        // start cleared. Clearing uploadResult and setting the flag points the compare getters at
        // detail.
        val d = detail ?: return
        feedbackSentiment = d.sentiment ?: 0
        feedbackTags = listOf(false, false, false, false)
        feedbackDescription = d.feedbackDescription ?: ""
        uploadResult = null
        isViewingExistingCompare = true
        showFeedbackCompareSheet = true
    }
    fun closeFeedbackCompareSheet() {
        // The sheet cannot be closed while a save is in flight.
        if (isSavingArchive) return
        showFeedbackCompareSheet = false
    }

    fun openPreview(url: String) {
        // The fallback flag is reset on every open so that an earlier failure does not carry over.
        previewUrl = url; previewFallback = false; previewVisible = true
    }
    fun closePreview() { previewVisible = false }
    fun onShowDeletePhotoDialog() { showDeletePhotoDialog = true }

    fun onSaveFeedback() {
        if (isSavingArchive) return
        // Sentiment is mandatory here, unlike onSaveToArchive.
        if (feedbackSentiment <= 0) { toast("请先选择追光收获"); return }
        scope.launch {
            isSavingArchive = true
            try {
                val tags = buildIssueTags()
                // Never null at this point, because of the guard before launch.
                val sentStr = if (feedbackSentiment > 0) feedbackSentiment else null
                val desc = feedbackDescription.trim().ifEmpty { null }
                UserRepository.updateLightweightFeedback(recordId, sentStr, tags, desc)
                showFeedbackCompareSheet = false
                toast("追光收获已记下")
                // Asks the home screen to refresh after any server-side change.
                com.jaltara.snapwhen.app.SnapwhenAppState.triggerHomeRefresh()
            } catch (e: Exception) {
                toast(e.message ?: "保存失败")
            } finally { isSavingArchive = false }
        }
    }

    /**
     * Saving feedback is best effort and its errors are ignored; only a failed archive call shows
     * the error toast.
     */
    fun onSaveToArchive() {
        if (isSavingArchive) return
        scope.launch {
            isSavingArchive = true
            try {
                val tags = buildIssueTags()
                val sentStr = if (feedbackSentiment > 0) feedbackSentiment else null
                val desc = feedbackDescription.trim().ifEmpty { null }
                // The feedback call is skipped entirely when nothing was entered.
                if (sentStr != null || tags != null || desc != null) {
                    try { UserRepository.updateLightweightFeedback(recordId, sentStr, tags, desc) }
                    catch (_: Exception) { }
                }
                UserRepository.archivePrediction(recordId)
                try {
                    val stats = UserRepository.getArchiveStats()
                    archiveCountAfterSave = stats.archiveCount
                } catch (_: Exception) { archiveCountAfterSave = uploadResult?.archiveCount ?: 1 }
                showSaveSuccess = true
                com.jaltara.snapwhen.app.SnapwhenAppState.triggerHomeRefresh()
                // Reloaded so that the record shows its archived state.
                loadDetail()
            } catch (e: Exception) {
                toast(e.message ?: "保存失败")
            } finally { isSavingArchive = false }
        }
    }

    /**
     * Builds a JSON array string, e.g. flags true, false, true, false give
     * ["no_sunset","score_high"]; null when nothing is selected. The index check ignores flags
     * beyond the four keys.
     */
    private fun buildIssueTags(): String? {
        val keys = listOf("no_sunset", "time_off", "score_high", "cloud_wrong")
        val selected = mutableListOf<String>()
        feedbackTags.forEachIndexed { index, chosen -> if (chosen && index < keys.size) selected.add(keys[index]) }
        return if (selected.isNotEmpty()) selected.joinToString(prefix = "[", postfix = "]", separator = ",") { "\"$it\"" } else null
    }

    fun onCloseSaveSuccess() {
        showSaveSuccess = false
        // The record is reloaded when the success dialog closes as well as after archiving.
        scope.launch { loadDetail() }
    }

    // ---- AI 建议（streaming）----
    fun onAiAdviceClick() {
        // Checks run in order: local generation, server generation, locked photo (silent), then
        // the need for a photo. Only after all pass does the intro dialog open.
        if (isGeneratingAdvice) { toast("AI 建议正在生成中，请稍后回来查看"); return }
        val ai = aiAdviceResult
        if (ai?.generating == true) { toast("AI 建议正在生成中，请稍后回来查看"); return }
        if (ai?.photoLocked == true) return
        if (photos.isEmpty()) { toast("请先上传实拍照片"); return }
        showAiAdviceIntroDialog = true
    }

    fun startAiAdviceGeneration() {
        // Stops any polling so that it cannot overwrite the blocks being streamed; the reload flag
        // makes the next page show refresh the record.
        stopPreheatPolling()
        isGeneratingAdvice = true
        streamingBlocks = emptyList()
        photoRejectReason = ""; photoRejectText = ""
        needReloadOnResume = true
        scope.launch {
            var completed = false
            var failed = false
            var keepGenerating = false
            try {
                // Error events end the stream handling; raw text that does not parse as a block is
                // skipped.
                SunsetRepository.getPhotoAiAdvice(recordId).collect { event ->
                    if (event.error != null) { toast(event.error); isGeneratingAdvice = false; failed = true; return@collect }
                    val parsed = parseAdviceBlock(event.raw) ?: return@collect
                    when {
                        // Must come before the plain done case: this done hands generation to the
                        // server, so polling takes over and isGeneratingAdvice stays true.
                        parsed.type == "done" && parsed.errorCode == "GENERATING" -> {
                            // 服务端转入后台生成，改为轮询缓存
                            keepGenerating = true; completed = true; startPreheatPolling()
                        }
                        parsed.type == "reject" -> {
                            applyPhotoReject(parsed.reason, parsed.text); completed = true
                        }
                        parsed.type == "done" -> completed = true
                        else -> streamingBlocks = streamingBlocks + parsed
                    }
                }
            } catch (e: Exception) {
                // An exception also marks the run as not completed, so onAdviceStreamComplete is
                // skipped.
                toast(e.message ?: "AI建议获取失败"); isGeneratingAdvice = false; completed = false
            }
            // Finishes only after a done or reject event with no error and no hand-off to
            // background generation.
            if (completed && !keepGenerating && !failed) onAdviceStreamComplete()
        }
    }

    internal fun parseAdviceBlock(text: String): AdviceBlock? {
        // A cheap check for a JSON object first; decode failures also return null instead of
        // throwing.
        if (text.isEmpty() || !text.trimStart().startsWith("{")) return null
        return runCatching { adviceJson.decodeFromString(AdviceBlock.serializer(), text) }.getOrNull()
    }

    private fun onAdviceStreamComplete() {
        isGeneratingAdvice = false
        // A rejection ends the flow without locking the photo; only the home refresh and the
        // reload on next show happen.
        if (photoRejectReason.isNotEmpty()) { needReloadOnResume = true; com.jaltara.snapwhen.app.SnapwhenAppState.triggerHomeRefresh(); return }
        // Marks the record advised locally, and locks the photo on the existing advice or on a new
        // result built from the streamed blocks with the current timestamp.
        detail = detail?.copy(status = "ai_advised")
        aiAdviceResult = (aiAdviceResult?.copy(photoLocked = true) ?: run {
            AiAdviceResult(
                hasAdvice = true,
                blocks = streamingBlocks,
                generatedAt = OffsetDateTime.now().toString(),
                photoLocked = true,
            )
        })
        needReloadOnResume = true
        com.jaltara.snapwhen.app.SnapwhenAppState.triggerHomeRefresh()
    }

    fun onDeletePhoto() {
        if (recordId.isEmpty() || isDeletingPhoto) return
        scope.launch {
            isDeletingPhoto = true
            try {
                // After a successful delete the dialogs close, the detail reloads, and then the
                // home refresh is triggered.
                SunsetRepository.deletePredictionPhoto(recordId)
                toast("照片已删除")
                showDeletePhotoDialog = false
                showFeedbackCompareSheet = false
                loadDetail()
                com.jaltara.snapwhen.app.SnapwhenAppState.triggerHomeRefresh()
            } catch (e: Exception) { toast(e.message ?: "删除失败") } finally {
                isDeletingPhoto = false
            }
        }
    }

    fun handleShareImage() {
        // Does nothing without a capture controller or an evaluate result.
        val controller = shareController ?: return
        val result = evaluateResult ?: return
        scope.launch { shareImage(result, controller) }
    }

    fun handleSaveToAlbum() {
        val controller = shareController ?: return
        val result = evaluateResult ?: return
        scope.launch { saveToAlbum(result, controller) }
    }

    fun onDeleteRecord() {
        if (recordId.isEmpty() || isDeleting) return
        scope.launch {
            isDeleting = true
            try {
                UserRepository.deletePrediction(recordId)
                com.jaltara.snapwhen.app.SnapwhenAppState.triggerHomeRefresh()
                toast("已删除")
                // Leaves the page only on success; the finally block closes the dialog even when
                // deletion fails.
                AppNav.pop()
            } catch (e: Exception) {
                toast(e.message ?: "删除失败")
            } finally { isDeleting = false; showDeleteDialog = false }
        }
    }

    /**
     * The source follows isViewingExistingCompare: the saved record when viewing, the latest
     * upload otherwise.
     */
    fun getCompareReport(): PhotoCompareReport? =
        if (isViewingExistingCompare) detail?.compareReport else uploadResult?.compareReport

    fun getPhotoUrl(): String =
        if (isViewingExistingCompare) photos.firstOrNull()?.url ?: ""
        else uploadResult?.photoUrl ?: ""

    /**
     * Missing values fall back to 0.
     */
    fun getExifVerified(): Int =
        if (isViewingExistingCompare) detail?.exifVerified ?: 0
        else uploadResult?.exifVerified ?: 0

    /**
     * Falls back to the verified-time text when the source has no message.
     */
    fun getExifMessage(): String =
        if (isViewingExistingCompare) detail?.exifMessage ?: "已验证拍摄时间"
        else uploadResult?.exifMessage ?: "已验证拍摄时间"

    fun getBarMetrics(): List<BarMetric> = getCompareReport()?.barMetrics ?: emptyList()

    /**
     * Uses the application context so that a toast can be shown from any coroutine here.
     */
    fun toast(message: String) = Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show()
}
