/*
 * Holds the UI state of an archived record's detail page and runs its actions: loading the record,
 * sharing it, removing it from the archive, and requesting AI photo advice. Compose-observable
 * fields are written from coroutines launched in the given scope, and the page reads them to show
 * dialogs, panels and progress. AI advice streams into streamingBlocks and is either finalized
 * locally when the stream ends or, if the server says it is still generating, filled in by polling
 * the cached result. Sharing and the advice mode depend on detail, so they need load to have
 * succeeded.
 */
package com.jaltara.snapwhen.ui.page.archive

import android.content.Context
import android.graphics.Bitmap
import android.widget.Toast
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import coil3.SingletonImageLoader
import coil3.request.ImageRequest
import coil3.request.SuccessResult
import coil3.toBitmap
import com.jaltara.snapwhen.app.SnapwhenAppState
import com.jaltara.snapwhen.data.api.SunsetRepository
import com.jaltara.snapwhen.data.api.UserRepository
import com.jaltara.snapwhen.data.local.SettingsStore
import com.jaltara.snapwhen.data.model.AdviceBlock
import com.jaltara.snapwhen.data.model.AiAdviceResult
import com.jaltara.snapwhen.data.model.ArchiveDetail
import com.jaltara.snapwhen.domain.util.CosImageUrl
import com.jaltara.snapwhen.domain.util.isSunriseType
import com.jaltara.snapwhen.ui.component.share.ShareAction
import com.jaltara.snapwhen.ui.component.share.ShareCaptureController
import com.jaltara.snapwhen.ui.component.share.ShareDataBuilder
import com.jaltara.snapwhen.ui.nav.AppNav
import java.time.OffsetDateTime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json

/** 追光档案详情 State */
internal class ArchiveDetailState(
    val recordId: String,
    private val scope: CoroutineScope,
    private val context: Context,
) {
    val readOnly = false
    /**
     * Set from outside; handleShare does nothing while it is null.
     */
    var shareController: ShareCaptureController? = null

    /**
     * Null both before load finishes and after a failed load; isLoading tells the two apart.
     */
    var detail by mutableStateOf<ArchiveDetail?>(null)
    var isLoading by mutableStateOf(true)
    var showShareSheet by mutableStateOf(false)
    var showUnarchiveDialog by mutableStateOf(false)
    var isUnarchiving by mutableStateOf(false)
    var showPhotoViewer by mutableStateOf(false)

    // ═══ AI 建议 ═══
    var aiAdviceResult by mutableStateOf<AiAdviceResult?>(null)
    /**
     * Grows one block per streamed chunk during generation, and is replaced wholesale by cached
     * blocks when the cache or polling supplies them.
     */
    var streamingBlocks by mutableStateOf<List<AdviceBlock>>(emptyList())
    var isGeneratingAdvice by mutableStateOf(false)
    var showAiAdvicePanel by mutableStateOf(false)
    var showAiAdviceIntroDialog by mutableStateOf(false)

    /**
     * Skips unknown keys and parses leniently, so extra fields in a streamed block do not make it
     * fall back to plain text.
     */
    private val adviceJson = Json {
        ignoreUnknownKeys = true
        isLenient = true
    }
    /**
     * Only one polling job is kept; startPolling and startGeneration cancel the previous one
     * first.
     */
    private var pollJob: Job? = null

    /**
     * Recomputed from detail on every read, so it is "sunset" until detail has loaded.
     */
    private val adviceMode: String
        get() = if (isSunriseType(detail?.predictType)) "sunrise" else "sunset"

    // ═══ 加载 ═══
    suspend fun load() {
        isLoading = true
        try {
            detail = UserRepository.getArchiveDetail(recordId)
            // Runs after detail is set because adviceMode reads detail.predictType; its own
            // failures are swallowed and never reach the catch below.
            loadCachedAdvice()
        } catch (_: Exception) {
            detail = null
        } finally {
            isLoading = false
        }
    }

    private suspend fun loadCachedAdvice() {
        val cached = try {
            SunsetRepository.getCachedAiAdvice(recordId, adviceMode)
        } catch (_: Exception) {
            return
        }
        try {
            // Only a cache entry that has advice and at least one block replaces the state; an
            // empty entry leaves the current blocks untouched.
            if (cached.hasAdvice && cached.blocks.isNotEmpty()) {
                aiAdviceResult = cached
                streamingBlocks = cached.blocks
            }
        } catch (_: Exception) {
            // 缓存解析失败不影响页面
        }
    }

    /**
     * Also true when the record has a photo quality score, in which case onAiAdviceClick opens the
     * panel and fetches the cache instead of showing the intro dialog.
     */
    fun hasAiAdvice(): Boolean =
        (aiAdviceResult?.hasAdvice == true) || detail?.photoQualityScore != null

    private suspend fun preloadSharePhoto(): Bitmap? {
        val d = detail ?: return null
        // Prefers a non-empty thumbnail URL, else builds a 1080-wide WebP URL from photoUrl; with
        // neither, no bitmap is passed to the share data.
        val url = d.thumbnailUrl?.takeIf { it.isNotEmpty() }
            ?: CosImageUrl.buildWebp(d.photoUrl ?: return null, 1080)
        return try {
            val request = ImageRequest.Builder(context)
                .data(url)
                .build()
            val loader = SingletonImageLoader.get(context)
            val result = loader.execute(request)
            (result as? SuccessResult)?.image?.toBitmap()
        } catch (_: Exception) {
            null
        }
    }

    fun handleShare(action: ShareAction) {
        // Controller and detail are captured now, so later changes to detail do not affect this
        // share.
        val controller = shareController ?: return
        val d = detail ?: return
        scope.launch {
            val qrOn = SettingsStore.isShareQrEnabled()
            val bmp = preloadSharePhoto()
            val shareData = ShareDataBuilder.buildArchiveData(d, bmp, qrOn)
            controller.runShare(shareData, "Snapwhen 追光档案分享", action)
        }
    }

    fun onAiAdviceClick() {
        // While a generation is running, only the panel is reopened, so a second request is never
        // started.
        if (isGeneratingAdvice) {
            showAiAdvicePanel = true
            return
        }
        if (hasAiAdvice()) {
            showAiAdvicePanel = true
            scope.launch { loadCachedAdvice() }
        } else {
            showAiAdviceIntroDialog = true
        }
    }

    fun startGeneration() {
        // Cancels earlier polling so it cannot overwrite the new stream's blocks.
        stopPolling()
        isGeneratingAdvice = true
        streamingBlocks = emptyList()
        showAiAdvicePanel = true

        scope.launch {
            // After the stream ends, onStreamComplete runs only if a done or error chunk arrived,
            // no error occurred and no GENERATING block switched to polling.
            var needsPolling = false
            var generationComplete = false
            var generationFailed = false
            try {
                SunsetRepository.getPhotoAiAdvice(recordId, null, adviceMode).collect { chunk ->
                    if (chunk.error != null) {
                        toast(chunk.error ?: "AI建议获取失败")
                        isGeneratingAdvice = false
                        generationFailed = true
                        generationComplete = true
                    } else if (chunk.done) {
                        generationComplete = true
                    } else {
                        // Raw text that parses as a JSON block is kept as-is; otherwise non-empty
                        // plain text becomes a paragraph block and empty text is ignored.
                        val block = parseBlock(chunk.raw)
                        if (block == null) {
                            if (chunk.text.isNotEmpty()) {
                                streamingBlocks = streamingBlocks + AdviceBlock(
                                    type = "paragraph",
                                    text = chunk.text,
                                )
                            }
                        } else if (block.type == "done" && block.errorCode == "GENERATING") {
                            // 服务端仍在生成，改为轮询缓存结果
                            needsPolling = true
                            // isGeneratingAdvice stays true here; the polling job clears it.
                            startPolling()
                        } else if (block.type != "done") {
                            streamingBlocks = streamingBlocks + block
                        }
                    }
                }
            } catch (e: Exception) {
                toast(e.message ?: "AI建议获取失败")
                isGeneratingAdvice = false
                generationFailed = true
                generationComplete = true
            }
            if (generationComplete && !needsPolling && !generationFailed) {
                onStreamComplete()
            }
        }
    }

    internal fun parseBlock(text: String): AdviceBlock? {
        if (text.isEmpty()) return null
        // Leading whitespace is allowed, but text not starting with a brace skips decoding
        // entirely.
        if (!text.trimStart().startsWith("{")) return null
        return try {
            adviceJson.decodeFromString(AdviceBlock.serializer(), text)
        } catch (_: Throwable) {
            null
        }
    }

    private suspend fun onStreamComplete() {
        isGeneratingAdvice = false
        // Built from the locally accumulated blocks with a local timestamp rather than refetched.
        aiAdviceResult = AiAdviceResult(
            hasAdvice = true,
            blocks = streamingBlocks,
            generatedAt = OffsetDateTime.now().toString(),
        )
        SnapwhenAppState.notifyArchiveUpdated()
        SnapwhenAppState.notifyPredictionUpdated()
        // Refetches detail, for example to pick up a new photo quality score; on failure the old
        // detail is kept.
        runCatching { detail = UserRepository.getArchiveDetail(recordId) }
    }

    internal fun startPolling() {
        stopPolling()
        pollJob = scope.launch {
            // Up to 60 checks 3000 ms apart, so the first check comes after 3 s and polling gives
            // up after about 3 minutes.
            repeat(60) {
                delay(3000)
                // A failed fetch counts as an empty attempt instead of ending the polling.
                val cached = runCatching {
                    SunsetRepository.getCachedAiAdvice(recordId, adviceMode)
                }.getOrNull()
                if (cached?.hasAdvice == true && cached.blocks.isNotEmpty()) {
                    aiAdviceResult = cached
                    streamingBlocks = cached.blocks
                    isGeneratingAdvice = false
                    SnapwhenAppState.notifyArchiveUpdated()
                    return@launch
                }
            }
            // Reached only after all 60 attempts found nothing; the spinner stops and
            // streamingBlocks keeps whatever it held.
            isGeneratingAdvice = false
        }
    }

    private fun stopPolling() {
        pollJob?.cancel()
        pollJob = null
    }

    fun unarchive() {
        // Set before launching, so the UI can show progress at once.
        isUnarchiving = true
        scope.launch {
            try {
                UserRepository.unarchivePrediction(recordId)
                toast("已移出追光档案")
                showUnarchiveDialog = false
                SnapwhenAppState.notifyArchiveUpdated()
                SnapwhenAppState.notifyPredictionUpdated()
                // The page is left only on success; on failure the dialog stays open with an error
                // toast.
                AppNav.pop()
            } catch (e: Exception) {
                toast(e.message ?: "移出失败")
            } finally {
                isUnarchiving = false
            }
        }
    }

    private fun toast(msg: String) =
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
}
