/*
 * Extension functions on PredictionDetailState load one prediction record and handle the actions
 * on its detail screen: deleting, archiving, saving feedback, uploading or replacing a photo, and
 * getting AI advice on that photo. They share mutable flags on the state (isDeleting,
 * isSavingArchive, isUploadingFromSheet, isGeneratingAdvice, isPreheating), and each flag stops
 * its action from starting again while it is already running. A successful upload starts AI advice
 * generation right away. Generation streams chunks into streamingBlocks, and it switches to
 * polling the cached advice if the server reports GENERATING or the stream throws. Completion goes
 * through onAdviceStreamComplete, which locks the photo, and most actions set needReloadOnResume
 * and notify SnapwhenAppState.
 */
package com.jaltara.snapwhen.ui.page.prediction

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.compose.runtime.Composable
import com.jaltara.snapwhen.app.SnapwhenAppState
import com.jaltara.snapwhen.data.api.SunsetRepository
import com.jaltara.snapwhen.data.api.UserRepository
import com.jaltara.snapwhen.data.model.AdviceBlock
import com.jaltara.snapwhen.data.model.AiAdviceResult
import com.jaltara.snapwhen.data.net.ApiException
import com.jaltara.snapwhen.domain.util.getSunriseSceneTagName
import com.jaltara.snapwhen.domain.util.normalizePredictType
import com.jaltara.snapwhen.ui.component.AiAdviceIntroDialog
import com.jaltara.snapwhen.ui.nav.AppNav
import com.jaltara.snapwhen.ui.theme.ScoreLevel
import java.time.OffsetDateTime
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

/**
 * isLoading is true only while this runs. An ApiException with code 401 sends the user to login,
 * any other failure is only printed and leaves the previous state in place, and cancellation is
 * rethrown so the coroutine can still be cancelled.
 */
suspend fun PredictionDetailState.loadDetail(recordId: String) {
    isLoading = true
    try {
        val detailData = UserRepository.getPredictionDetail(recordId)
        detail = detailData
        // If the server returns an empty recordId, the id that was requested is used. The cache
        // lookup below and all later actions read this.recordId.
        this.recordId = detailData.recordId.ifEmpty { recordId }
        // Only a normalized type of "sunrise" takes the sunrise branch, and every other type is
        // handled as sunset.
        isSunriseRecord = normalizePredictType(detailData.predictType) == "sunrise"
        photos = detailData.photos ?: emptyList()

        if (isSunriseRecord) {
            val sunriseEval = detailData.sunriseEvaluateResult
            evalResult = null
            sunriseEvalResult = sunriseEval
            score = (sunriseEval?.score ?: detailData.score).toInt()
            // An empty level string counts as missing, so the level is then derived from the score
            // through ScoreLevel.level.
            levelText = sunriseEval?.level?.ifEmpty { null } ?: ScoreLevel.level(score)
            // Only the first scene tag is used, and an empty tag gives an empty sceneTag without
            // calling the lookup.
            sceneTag = sunriseEval?.sceneTags?.firstOrNull()
                ?.takeIf { it.isNotEmpty() }
                ?.let { getSunriseSceneTagName(it) }
                .orEmpty()
            locations = emptyList()
        } else {
            val evalRes = detailData.evaluateResult
            evalResult = evalRes
            sunriseEvalResult = null
            score = (evalRes?.score ?: detailData.score).toInt()
            levelText = evalRes?.level?.ifEmpty { null } ?: ScoreLevel.level(score)
            sceneTag = buildSceneTag(evalRes, detailData)
            locations = evalRes?.locationRecommendations ?: emptyList()
        }

        // A failed cache read becomes null, so the detail still shows without any cached advice.
        val cached = runCatching {
            SunsetRepository.getCachedAiAdvice(this.recordId, normalizePredictType(detailData.predictType))
        }.getOrNull()
        aiAdviceResult = cached
        // Cached blocks replace streamingBlocks only when advice exists. Otherwise any blocks
        // already there are kept.
        if (cached != null && cached.hasAdvice && cached.blocks.isNotEmpty()) {
            streamingBlocks = cached.blocks
        }
        applyPhotoReject(cached?.photoRejectReason, cached?.photoRejectText)
    } catch (e: ApiException) {
        if (e.httpCode == 401) {
            AppNav.clearToLogin()
        } else {
            println("[PredictionDetail] loadDetail failed: ${e.message}")
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        println("[PredictionDetail] loadDetail failed: ${e.message}")
    } finally {
        isLoading = false
    }
}

/**
 * Null inputs are stored as empty strings. A non-empty reject reason throws away partly streamed
 * blocks and ends the generating state, while an empty reason changes nothing else.
 */
private fun PredictionDetailState.applyPhotoReject(reason: String?, text: String?) {
    photoRejectReason = reason.orEmpty()
    photoRejectText = text.orEmpty()
    if (photoRejectReason.isNotEmpty()) {
        streamingBlocks = emptyList()
        isGeneratingAdvice = false
    }
}

suspend fun PredictionDetailState.deleteRecord() {
    if (recordId.isEmpty() || isDeleting) return
    isDeleting = true
    try {
        UserRepository.deletePrediction(recordId)
        // The notification is sent only after the delete succeeds. An exception still reaches the
        // caller, but the flag is reset first.
        SnapwhenAppState.notifyPredictionUpdated()
    } finally {
        isDeleting = false
    }
}

suspend fun PredictionDetailState.deletePhoto() {
    if (recordId.isEmpty() || isDeletingPhoto) return
    isDeletingPhoto = true
    try {
        SunsetRepository.deletePredictionPhoto(recordId)
        showDeletePhotoDialog = false
        showFeedbackCompareSheet = false
        // 清除 AI 建议状态
        aiAdviceResult = null
        streamingBlocks = emptyList()
        needReloadOnResume = true
        SnapwhenAppState.notifyPredictionUpdated()
    } finally {
        isDeletingPhoto = false
    }
}

suspend fun PredictionDetailState.archive() {
    // This uses the same isSavingArchive flag as saveFeedback, so archiving and saving feedback
    // cannot run at the same time.
    if (isSavingArchive) return
    isSavingArchive = true
    try {
        UserRepository.archivePrediction(recordId)
        showSaveSuccess = true
        needReloadOnResume = true
        SnapwhenAppState.notifyPredictionUpdated()
    } finally {
        isSavingArchive = false
    }
}

/** 保存追光收获（轻量反馈）：情绪必选，标签按 feedbackTagKeys 的顺序取选中的项 */
suspend fun PredictionDetailState.saveFeedback(context: Context) {
    if (isSavingArchive) return
    if (feedbackSentiment <= 0) {
        Toast.makeText(context, "请先选择追光收获", Toast.LENGTH_SHORT).show()
        return
    }
    isSavingArchive = true
    try {
        // The selected keys are written as a JSON-style array. For example, keys [a,b,c] with
        // flags [true,false,true] give ["a","c"]. Flags missing from feedbackTags count as
        // unselected, and an empty selection sends null.
        val tags = feedbackTagKeys().filterIndexed { i, _ -> feedbackTags.getOrElse(i) { false } }
            .takeIf { it.isNotEmpty() }?.joinToString(prefix = "[", postfix = "]", separator = ",") { "\"$it\"" }
        UserRepository.updateLightweightFeedback(recordId, feedbackSentiment, tags, feedbackDescription.trim().ifEmpty { null })
        showFeedbackCompareSheet = false
        needReloadOnResume = true
        Toast.makeText(context, "追光收获已记下", Toast.LENGTH_SHORT).show()
    } catch (e: ApiException) {
        Toast.makeText(context, e.message.ifEmpty { "保存失败" }, Toast.LENGTH_SHORT).show()
    } finally {
        isSavingArchive = false
    }
}

/**
 * Opening the sheet this way always starts in add mode, not replace mode.
 */
fun PredictionDetailState.openUploadSheet() {
    showUploadSheet = true
    isReplacePhotoMode = false
}

fun PredictionDetailState.requestReplacePhoto() {
    // The upload sheet opens in replace mode right away only when no advice has been loaded or
    // streamed. Otherwise the user must confirm first.
    if (aiAdviceResult == null && streamingBlocks.isEmpty()) {
        showUploadSheet = true
        isReplacePhotoMode = true
    } else {
        showReplacePhotoConfirm = true
    }
}

fun PredictionDetailState.pickPhoto(uri: String) {
    selectedPhotoUri = uri
}

suspend fun PredictionDetailState.uploadPhoto(
    context: Context,
    scope: CoroutineScope,
    shootTime: String,
    shootAddress: String
) {
    // A photo must have been picked first. Empty shoot time or address values are sent as null.
    if (selectedPhotoUri.isEmpty() || isUploadingFromSheet) return
    isUploadingFromSheet = true
    try {
        UserRepository.uploadPredictionPhoto(
            context,
            recordId,
            Uri.parse(selectedPhotoUri),
            shootAddress.ifEmpty { null },
            shootTime.ifEmpty { null }
        )
        showUploadSheet = false
        isReplacePhotoMode = false
        selectedPhotoUri = ""
        needReloadOnResume = true
        SnapwhenAppState.notifyPredictionUpdated()
        // Advice generation starts on the caller's scope as soon as the upload succeeds.
        startAiAdviceGeneration(scope)
    } catch (e: ApiException) {
        // An upload error is shown through photoRejectText, and photoRejectReason is left
        // unchanged.
        photoRejectText = e.message ?: "上传失败，请稍后重试"
    } finally {
        isUploadingFromSheet = false
    }
}

/**
 * The parser ignores unknown keys and accepts lenient syntax, so extra fields in a chunk do not
 * make it fall back to plain text.
 */
private val detailAdviceJson = Json {
    ignoreUnknownKeys = true
    isLenient = true
}

/**
 * Earlier blocks and reject state are cleared before the stream starts. isGeneratingAdvice stays
 * true until an error chunk arrives, a reject is applied, completion runs or polling ends.
 */
fun PredictionDetailState.startAiAdviceGeneration(scope: CoroutineScope) {
    if (isGeneratingAdvice) return
    isGeneratingAdvice = true
    streamingBlocks = emptyList()
    photoRejectReason = ""
    photoRejectText = ""
    needReloadOnResume = true

    scope.launch {
        // After collect returns, completion runs only when a done chunk arrived, no error chunk
        // came, and polling has not taken over.
        var completedNormally = false
        var failed = false
        var keepGenerating = false
        val mode = if (isSunriseRecord) "sunrise" else "sunset"
        try {
            SunsetRepository.getPhotoAiAdvice(recordId, mode = mode).collect { chunk ->
                when {
                    // An error chunk ends generation without running completion handling after
                    // collect.
                    chunk.error != null -> {
                        isGeneratingAdvice = false
                        failed = true
                    }
                    chunk.done -> {
                        completedNormally = true
                    }
                    else -> {
                        // The raw payload is preferred over text. A JSON object becomes a typed
                        // block, and any other non-empty text is appended as a paragraph block.
                        val rawChunk = chunk.raw.ifEmpty { chunk.text }
                        val adviceBlock = parseAdviceBlock(rawChunk)
                        if (adviceBlock == null) {
                            if (chunk.text.isNotEmpty()) {
                                streamingBlocks = streamingBlocks + AdviceBlock("paragraph", text = chunk.text)
                            }
                        } else {
                            when (adviceBlock.type) {
                                "done" -> if (adviceBlock.errorCode == "GENERATING") {
                                    keepGenerating = true
                                    pollPhotoAiAdvice(scope, mode)
                                }
                                "reject" -> applyPhotoReject(adviceBlock.reason, adviceBlock.text)
                                else -> streamingBlocks = streamingBlocks + adviceBlock
                            }
                        }
                    }
                }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Any failure other than cancellation falls back to polling, which then ends the
            // generating state itself.
            pollPhotoAiAdvice(scope, mode)
            return@launch
        }
        if (completedNormally && !keepGenerating && !failed) {
            onAdviceStreamComplete()
        }
    }
}

private fun parseAdviceBlock(rawChunk: String): AdviceBlock? {
    // Only text that starts with '{' after leading whitespace is parsed. Malformed JSON returns
    // null, so the caller treats it as plain text.
    if (rawChunk.isEmpty() || !rawChunk.trimStart().startsWith("{")) return null
    return runCatching { detailAdviceJson.decodeFromString<AdviceBlock>(rawChunk) }.getOrNull()
}

private fun PredictionDetailState.pollPhotoAiAdvice(scope: CoroutineScope, mode: String) {
    // This flag lets only one poller run at a time.
    if (isPreheating) return
    isPreheating = true
    scope.launch {
        // 60 attempts at 3000 ms apart wait at most about 180 s. The delay comes before each
        // request, so the first check happens after 3 s.
        val maxAttempts = AI_ADVICE_POLL_MAX_ATTEMPTS
        var attempt = 0
        while (isActive && attempt < maxAttempts) {
            delay(AI_ADVICE_POLL_INTERVAL_MS)
            attempt++
            val result = runCatching { SunsetRepository.getCachedAiAdvice(recordId, mode) }.getOrNull()
            // 有建议或已不在生成中时结束轮询
            if (result != null && (result.hasAdvice || result.generating != true)) {
                isPreheating = false
                aiAdviceResult = result
                if (result.hasAdvice && result.blocks.isNotEmpty()) {
                    streamingBlocks = result.blocks
                }
                applyPhotoReject(result.photoRejectReason, result.photoRejectText)
                isGeneratingAdvice = false
                // A finished result without advice only clears the flags and does not lock the
                // photo.
                if (result.hasAdvice) {
                    isGeneratingAdvice = false
                    onAdviceStreamComplete()
                }
                return@launch
            }
        }
        // The attempts ran out, so both flags are cleared and the current advice state is kept.
        isPreheating = false
        isGeneratingAdvice = false
    }
}

/**
 * A rejected photo only triggers refreshes. Otherwise the record is marked "ai_advised" and the
 * photo is locked, and if no result was loaded, one is built from the streamed blocks stamped with
 * the current time.
 */
private fun PredictionDetailState.onAdviceStreamComplete() {
    isGeneratingAdvice = false
    if (photoRejectReason.isNotEmpty()) {
        needReloadOnResume = true
        SnapwhenAppState.triggerHomeRefresh()
        return
    }
    detail = detail?.copy(status = "ai_advised")
    aiAdviceResult = aiAdviceResult?.copy(photoLocked = true)
        ?: AiAdviceResult(
            hasAdvice = true,
            blocks = streamingBlocks,
            generatedAt = OffsetDateTime.now().toString(),
            photoLocked = true
        )
    needReloadOnResume = true
    SnapwhenAppState.triggerHomeRefresh()
}

fun PredictionDetailState.isSunriseMistApplicable(): Boolean {
    // This is true only when applicable is explicitly true, and any null along the chain gives
    // false.
    return sunriseEvalResult?.morningMist?.applicable == true
}

fun PredictionDetailState.openFeedbackCompare(isViewingExisting: Boolean) {
    isViewingExistingCompare = isViewingExisting
    showFeedbackCompareSheet = true
}

fun PredictionDetailState.onAiAdviceClick(context: Context) {
    // The checks run in order: any generating state, then a locked photo, then a rejected photo,
    // then no photos. The intro dialog appears only when all of them pass.
    when {
        isGeneratingAdvice -> {
            Toast.makeText(context, "AI 建议正在生成中，请稍后回来查看", Toast.LENGTH_SHORT).show()
            return
        }

        aiAdviceResult?.generating == true -> {
            Toast.makeText(context, "AI 建议正在生成中，请稍后回来查看", Toast.LENGTH_SHORT).show()
            return
        }

        // A locked photo already has advice, so the click does nothing and shows no message.
        aiAdviceResult?.photoLocked == true -> return

        photoRejectReason.isNotEmpty() -> {
            Toast.makeText(context, "请先更换照片后重新获取AI建议", Toast.LENGTH_SHORT).show()
            return
        }

        photos.isEmpty() -> {
            Toast.makeText(context, "请先上传实拍照片", Toast.LENGTH_SHORT).show()
            return
        }

        else -> {
            showAiAdviceIntroDialog = true
        }
    }
}

@Composable
fun AiAdviceIntroDialogHost(
    state: PredictionDetailState,
    scope: CoroutineScope
) {
    // Nothing is drawn unless the flag is set. Confirming closes the dialog and then starts
    // generation on the given scope.
    if (!state.showAiAdviceIntroDialog) return
    AiAdviceIntroDialog(
        onCancel = { state.showAiAdviceIntroDialog = false },
        onConfirm = {
            state.showAiAdviceIntroDialog = false
            state.startAiAdviceGeneration(scope)
        }
    )
}

/**
 * This interval and the attempt count below together limit polling to about three minutes.
 */
private const val AI_ADVICE_POLL_INTERVAL_MS = 3000L
private const val AI_ADVICE_POLL_MAX_ATTEMPTS = 60
