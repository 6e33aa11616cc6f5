/*
 * Runs the photo upload and AI-advice steps for one prediction record and exposes each step's
 * status as Compose snapshot state for the UI to read. rememberPhotoUploadFlow ties one instance
 * to the composition's coroutine scope and stops polling when the composition is disposed. submit
 * uploads the chosen photo. fetchPhotoAiAdvice streams advice blocks, and if the server reports
 * that generation is still running, it hands off to startPolling, which reads the cached result
 * every 3 seconds until advice or a rejection arrives. loadCachedAiAdvice restores a stored result
 * and resumes polling if generation is still under way. setPredictionToken should be called before
 * the network calls that send the token.
 */
package com.jaltara.snapwhen.ui.component

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import android.content.Context
import android.net.Uri
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.jaltara.snapwhen.data.api.SunriseRepository
import com.jaltara.snapwhen.data.api.SunsetRepository
import com.jaltara.snapwhen.data.api.UserRepository
import com.jaltara.snapwhen.data.model.AdviceBlock
import com.jaltara.snapwhen.data.model.AiAdviceResult
import com.jaltara.snapwhen.data.model.UploadPhotoResult
import com.jaltara.snapwhen.data.net.StreamChunk
import com.jaltara.snapwhen.domain.util.isSunriseType
import com.jaltara.snapwhen.domain.util.normalizePredictType
import java.time.OffsetDateTime
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.serialization.json.Json

@Composable
fun rememberPhotoUploadFlow(): PhotoUploadFlow {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The instance is rebuilt only when the context changes, and it keeps the application context
    // rather than the composition's context.
    val flow = remember(context) {
        PhotoUploadFlow(context.applicationContext, scope)
    }
    // Only the polling job needs an explicit stop here. The other coroutines run in the remembered
    // scope, which Compose cancels when the composition is left.
    DisposableEffect(flow) {
        onDispose { flow.dispose() }
    }
    return flow
}


class PhotoUploadFlow(
    private val context: Context,
    private val scope: CoroutineScope,
) {
    var isUploading by mutableStateOf(false); private set
    var error by mutableStateOf<String?>(null); internal set
    var isReplaceMode by mutableStateOf(false); private set

    var uploadedPhotoUrl by mutableStateOf(""); private set
    var uploadResult by mutableStateOf<UploadPhotoResult?>(null); private set
    var aiAdvice by mutableStateOf<AiAdviceResult?>(null); private set
    var aiLoading by mutableStateOf(false); internal set
    /**
     * Grows as stream blocks arrive. It is replaced by cached blocks when those are non-empty, and
     * it is emptied on a rejection or a reset.
     */
    var streamingBlocks by mutableStateOf<List<AdviceBlock>>(emptyList()); internal set
    var photoRejectReason by mutableStateOf(""); private set
    var photoRejectText by mutableStateOf(""); private set
    var selectedPhotoUri by mutableStateOf(""); private set
    /**
     * Sent with the upload and with both advice streams, but not with the cache reads.
     */
    private var predictionToken: String? = null
    /**
     * Lenient decoding that ignores unknown keys lets blocks with extra or loosely formatted
     * fields still parse.
     */
    private val adviceJson = Json { ignoreUnknownKeys = true; isLenient = true }
    /**
     * Holds at most one polling coroutine; startPolling checks it before launching another.
     */
    private var pollJob: Job? = null

    fun markReplaceMode(value: Boolean) { isReplaceMode = value }

    fun setPredictionToken(token: String?) { predictionToken = token }

    fun pickPhoto(uri: String) { selectedPhotoUri = uri }

    fun clearError() { error = null }

    fun submit(photoUri: String, shootTime: String, shootAddress: String, recordId: String, predictType: String) {
        // A second submit is ignored while an upload is in flight.
        if (isUploading) return
        scope.launch {
            isUploading = true; error = null
            try {
                // A blank address or time is trimmed and passed as null rather than as an empty
                // string.
                val result = UserRepository.uploadPredictionPhoto(
                    context = context,
                    recordId = recordId,
                    uri = Uri.parse(photoUri),
                    shootAddress = shootAddress.trim().ifEmpty { null },
                    shootTime = shootTime.trim().ifEmpty { null },
                    predictionToken = predictionToken,
                )
                uploadResult = result; uploadedPhotoUrl = result.photoUrl; selectedPhotoUri = ""
                // In replace mode, the earlier photo's advice and rejection are cleared so they
                // are not shown alongside the new photo.
                if (isReplaceMode) {
                    aiAdvice = null; streamingBlocks = emptyList()
                    photoRejectReason = ""; photoRejectText = ""
                }
            } catch (e: Exception) {
                error = e.message ?: "上传失败"
            } finally {
                isUploading = false
            }
        }
    }

    fun deletePhoto(recordId: String, predictType: String) {
        scope.launch {
            error = null
            try {
                // Polling stops before the delete so that a running poll cannot write advice for
                // the removed photo. Local state is cleared only after the delete succeeds; on
                // failure only error changes.
                stopPolling()
                SunsetRepository.deletePredictionPhoto(recordId)
                uploadedPhotoUrl = ""; uploadResult = null
                aiAdvice = null; streamingBlocks = emptyList()
                photoRejectReason = ""; photoRejectText = ""
            } catch (e: Exception) {
                error = e.message ?: "删除失败"
            }
        }
    }

    /**
     * This is a best-effort restore, so any failure is swallowed. Polling starts only when there
     * is no advice and generating is exactly true; null counts as not generating.
     */
    fun loadCachedAiAdvice(recordId: String, predictType: String) {
        val type = normalizePredictType(predictType)
        scope.launch {
            try {
                val cached = fetchCached(recordId, type)
                applyCached(cached)
                if (!cached.hasAdvice && cached.generating == true) {
                    startPolling(recordId, type)
                }
            } catch (_: Exception) { }
        }
    }

    fun fetchPhotoAiAdvice(recordId: String, predictType: String) {
        // Any earlier poll is cancelled so that it and this stream never both write
        // streamingBlocks.
        stopPolling()
        val type = normalizePredictType(predictType)
        aiLoading = true; streamingBlocks = emptyList()
        photoRejectReason = ""; photoRejectText = ""

        scope.launch {
            var generationStarted = false
            try {
                // An error chunk sets error. Each other chunk that is not done is first tried as a
                // JSON block. A "done" block with GENERATING means the server continues in the
                // background, so polling takes over. A plain "done" block is ignored, a reject
                // block records the rejection, and any other block is appended. Non-JSON text,
                // such as "Golden hour starts soon", becomes a paragraph block.
                streamAdvice(recordId, type).collect { chunk ->
                    if (chunk.error != null) {
                        error = chunk.error; aiLoading = false
                    } else if (!chunk.done) {
                        val block = parseBlock(chunk.text)
                        if (block != null) {
                            when {
                                block.type == "done" && block.errorCode == "GENERATING" -> {
                                    generationStarted = true
                                    startPolling(recordId, type)
                                }
                                block.type == "done" -> { /* stream end */ }
                                block.type == "reject" -> applyReject(block.reason, block.text)
                                else -> streamingBlocks = streamingBlocks + block
                            }
                        } else if (chunk.text.isNotEmpty()) {
                            streamingBlocks = streamingBlocks + AdviceBlock(
                                type = "paragraph",
                                text = chunk.text,
                            )
                        }
                    }
                }
            } catch (e: Exception) {
                error = e.message ?: "AI建议获取失败"; aiLoading = false
            }
            // Once polling has taken over, aiLoading stays true until the poll loop resets it.
            // Otherwise, including after an exception, the result is finalized here.
            if (!generationStarted) {
                finishGeneration()
            }
        }
    }

    fun dispose() { stopPolling() }

    /**
     * Sunrise types use the sunrise repository without a mode; every other normalized type is
     * passed as the mode to the sunset repository.
     */
    private fun streamAdvice(recordId: String, type: String): Flow<StreamChunk> =
        if (isSunriseType(type)) SunriseRepository.getPhotoAiAdvice(recordId, predictionToken = predictionToken)
        else SunsetRepository.getPhotoAiAdvice(recordId, predictionToken = predictionToken, mode = type)

    private suspend fun fetchCached(recordId: String, type: String): AiAdviceResult =
        if (isSunriseType(type)) SunriseRepository.getCachedAiAdvice(recordId)
        else SunsetRepository.getCachedAiAdvice(recordId, type)

    private fun startPolling(recordId: String, type: String) {
        if (pollJob?.isActive == true) return
        aiLoading = true
        // Poll the cache until advice or a rejection arrives; fetch errors are retried
        pollJob = scope.launch {
            while (isActive) {
                // The delay comes first, so the first cache read happens 3 seconds after polling
                // starts.
                delay(3000)
                try {
                    val cached = fetchCached(recordId, type)
                    if (cached.hasAdvice && cached.blocks.isNotEmpty()) {
                        applyCached(cached)
                        break
                    }
                    if (!cached.photoRejectReason.isNullOrEmpty()) {
                        applyCached(cached)
                        break
                    }
                } catch (e: CancellationException) {
                    throw e
                } catch (_: Exception) { }
            }
            // These lines run only after a break. On cancellation they are skipped, and
            // stopPolling clears pollJob itself.
            aiLoading = false
            pollJob = null
        }
    }

    private fun stopPolling() { pollJob?.cancel(); pollJob = null }

    /**
     * aiAdvice is always replaced, but blocks are replaced only when the cache has non-empty
     * advice, so an empty cache read keeps any streamed blocks. A non-empty rejection reason
     * clears the blocks and ends loading.
     */
    private fun applyCached(cached: AiAdviceResult) {
        aiAdvice = cached
        if (cached.hasAdvice && cached.blocks.isNotEmpty()) {
            streamingBlocks = cached.blocks
        }
        photoRejectReason = cached.photoRejectReason ?: ""
        photoRejectText = cached.photoRejectText ?: ""
        if (photoRejectReason.isNotEmpty()) {
            streamingBlocks = emptyList()
            aiLoading = false
        }
    }

    /**
     * A null or empty reason records nothing visible and leaves the blocks and the loading state
     * as they are.
     */
    private fun applyReject(reason: String?, text: String?) {
        photoRejectReason = reason ?: ""
        photoRejectText = text ?: ""
        if (photoRejectReason.isNotEmpty()) {
            streamingBlocks = emptyList()
            aiLoading = false
        }
    }

    /**
     * Without an error or a rejection, the advice is marked complete. Blocks an existing aiAdvice
     * already holds are kept; otherwise the streamed blocks are used. With no aiAdvice at all, a
     * new result is created and stamped with the current time.
     */
    private fun finishGeneration() {
        aiLoading = false
        if (error == null && photoRejectReason.isEmpty()) {
            aiAdvice = aiAdvice?.copy(
                hasAdvice = true,
                blocks = if (aiAdvice?.blocks?.isNotEmpty() == true) aiAdvice!!.blocks else streamingBlocks,
                generating = false,
            ) ?: AiAdviceResult(hasAdvice = true, blocks = streamingBlocks, generatedAt = OffsetDateTime.now().toString(), generating = false)
        }
    }

    /**
     * Only text whose first non-space character is "{" is decoded. A decode failure returns null,
     * and the caller then treats the text as a plain paragraph.
     */
    private fun parseBlock(text: String): AdviceBlock? {
        if (text.isEmpty() || !text.trimStart().startsWith("{")) return null
        return runCatching { adviceJson.decodeFromString(AdviceBlock.serializer(), text) }.getOrNull()
    }
}
