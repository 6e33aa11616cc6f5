/*
 * Holds the Compose-observable state of an AI guide chat and drives it from coroutines on the
 * given scope. init loads quick questions and restores a cached conversation. send appends a user
 * message plus an assistant placeholder, then folds streamed JSON chunks into blocks on that
 * placeholder. Completion or error marks the placeholder and persists recent messages, and
 * revision is bumped whenever message content changes. confirmClear cancels the stream and wipes
 * both local and server session, while onActionClick turns a block's route into a tab switch, a
 * page push or a toast.
 */
package com.jaltara.snapwhen.ui.page.academy

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import com.jaltara.snapwhen.app.SnapwhenAppState
import com.jaltara.snapwhen.data.api.AiGuideRepository
import com.jaltara.snapwhen.data.local.SettingsStore
import com.jaltara.snapwhen.data.model.AiGuideBlock
import com.jaltara.snapwhen.data.model.AiGuideChatContext
import com.jaltara.snapwhen.data.model.AiGuideChatRequest
import com.jaltara.snapwhen.data.model.AiGuideMessage
import com.jaltara.snapwhen.data.model.DEFAULT_FAQ
import com.jaltara.snapwhen.data.model.AiGuideRouteMap
import com.jaltara.snapwhen.data.model.AiGuideSession
import com.jaltara.snapwhen.data.net.StreamChunk
import com.jaltara.snapwhen.ui.nav.AppNav

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/** 客户端状态 */
class AiGuideState(private val scope: CoroutineScope) {

    /**
     * Unknown keys are ignored, so extra server fields in chunks or in the cached session don't
     * make decoding fail.
     */
    private val json = Json { ignoreUnknownKeys = true; isLenient = true }

    /**
     * During a stream the last element is the assistant placeholder added by send, which
     * replaceLast and finishWithError rewrite in place.
     */
    var messages by mutableStateOf(listOf<AiGuideMessage>())
    /**
     * Empty means no server session yet: send then sends null, and a "session" chunk fills it in.
     */
    var sessionId by mutableStateOf("")
    var inputText by mutableStateOf("")
    /**
     * Set from send until the stream finishes or fails; send ignores new questions while it is
     * true.
     */
    var responding by mutableStateOf(false)

    /** 快捷问题（初始为默认，启动后从后端同步） */
    var faqQuestions by mutableStateOf(DEFAULT_FAQ)
    var showClearDialog by mutableStateOf(false)
    var toastMessage by mutableStateOf<String?>(null)
    /** 消息更新时自增 */
    var revision by mutableIntStateOf(0)

    /** AI 头像圆里的字（日） */
    val avatarChar: String = "日"

    /**
     * Only the latest stream is kept, so confirmClear can cancel it.
     */
    private var streamJob: Job? = null

    /**
     * The two launches are independent; the cached conversation is applied only if reading and
     * decoding both succeed and it has messages, otherwise state stays empty.
     */
    fun init() {
        scope.launch { faqQuestions = AiGuideRepository.getFaq() }
        scope.launch {
            val raw = runCatching { SettingsStore.getAiGuideSession() }.getOrDefault("")
            if (raw.isEmpty()) return@launch
            val s = runCatching { json.decodeFromString(AiGuideSession.serializer(), raw) }.getOrNull()
            if (s != null && s.messages.isNotEmpty()) {
                messages = s.messages; sessionId = s.sessionId; revision++
            }
        }
    }

    fun send(text: String) {
        val q = text.trim()
        // Blank questions and questions sent while a reply is streaming are dropped without a
        // toast.
        if (q.isEmpty() || responding) return
        if (q.length > 200) { toastMessage = "问题不能超过200字"; return }
        val now = System.currentTimeMillis()
        // Both ids use the same millisecond value; the u_ and a_ prefixes keep them distinct.
        val userMsg = AiGuideMessage("u_$now", "user", q, status = "done", timestamp = now)
        val aiMsg = AiGuideMessage("a_$now", "assistant", "", emptyList(), emptyList(), "streaming", now)
        // The placeholder goes last, so every later replaceLast targets it.
        messages = messages + userMsg + aiMsg
        inputText = ""; responding = true; revision++

        val req = AiGuideChatRequest(
            sessionId = sessionId.ifEmpty { null },
            message = q,
            context = AiGuideChatContext(currentPage = "ai_guide"),
        )

        streamJob = scope.launch {
            var blocks = emptyList<AiGuideBlock>()
            var fullText = ""
            var followUps = listOf<String>()
            // Set only by an error chunk; afterwards remaining chunks are skipped and the normal
            // completion below is not run.
            var finished = false
            try {
                AiGuideRepository.chat(req).collect { chunk: StreamChunk ->
                    if (finished) return@collect
                    if (chunk.error != null) {
                        finished = true; finishWithError(chunk.error!!); return@collect
                    }
                    if (chunk.raw.isEmpty()) return@collect
                    // Chunks that aren't a JSON object or lack a string "type" are dropped
                    // silently.
                    val obj = runCatching { json.parseToJsonElement(chunk.raw).jsonObject }.getOrNull() ?: return@collect
                    val type = obj.str("type") ?: return@collect
                    when (type) {
                        "session" -> obj.str("sessionId")?.takeIf { it.isNotEmpty() }?.let { sessionId = it }
                        "done" -> {
                            // Non-string elements are dropped and a non-array value yields an
                            // empty list; the follow-ups reach the message on the next block
                            // update or at completion.
                            followUps = obj["followUpQuestions"]
                                ?.let { runCatching { it.jsonArray.mapNotNull { e -> e.jsonPrimitive.contentOrNull } }.getOrElse { emptyList() } }
                                ?: emptyList()
                        }
                        else -> {
                            // Every other type becomes a block, with missing fields defaulting to
                            // "" or 0.
                            val b = AiGuideBlock(
                                type = type,
                                content = obj.str("content") ?: "",
                                index = obj["index"]?.jsonPrimitive?.intOrNull ?: 0,
                                level = obj.str("level") ?: "",
                                text = obj.str("text") ?: "",
                                route = obj.str("route") ?: "",
                                style = obj.str("style") ?: "",
                            )
                            // 拼接完整文本
                            when (b.type) {
                                "tip" -> fullText += "\n💡 ${b.content}"
                                "step" -> fullText += "\n${b.index}. ${b.content}"
                                "text" -> fullText += b.content
                            }
                            // Example: a text block "Hi" then a step with index 2 and content
                            // "Open" give fullText "Hi\n2. Open"; block types other than tip, step
                            // and text add nothing to the text.
                            blocks += b
                            // Copying aiMsg keeps the placeholder's id and timestamp on every
                            // update.
                            replaceLast(aiMsg.copy(content = fullText, blocks = blocks, followUps = followUps, status = "streaming"))
                            revision++
                        }
                    }
                }
                // Reached when the flow ends normally.
                if (!finished) {
                    replaceLast(aiMsg.copy(content = fullText, blocks = blocks, followUps = followUps, status = "done"))
                    responding = false
                    saveCache()
                }
            } catch (e: CancellationException) {
                // Rethrown so a cancel from confirmClear ends the coroutine without turning the
                // reply into an error.
                throw e
            } catch (e: Exception) {
                // Any other exception, thrown from the flow or from collecting it, fails the reply
                // unless an error chunk already did.
                if (!finished) {
                    finishWithError(e.message ?: "网络异常")
                }
            }
        }
    }

    private fun replaceLast(next: AiGuideMessage) {
        // Needed because confirmClear may empty the list while a stream is still running.
        if (messages.isEmpty()) return
        messages = messages.dropLast(1) + next
    }

    private fun finishWithError(error: String) {
        val last = messages.lastOrNull()
        // Only an assistant last message is rewritten: its content becomes the raw error and its
        // single block holds the wrapped message; responding is reset in any case.
        if (last != null && last.role == "assistant") {
            replaceLast(
                last.copy(
                    content = error,
                    blocks = listOf(AiGuideBlock("text", "回答失败：$error。请稍后重试或换个问题。")),
                    status = "error",
                )
            )
        }
        responding = false
        saveCache()
    }

    fun onActionClick(route: String) {
        // Checked in order: unavailable routes, then a tab index of 0 or more (switch tab and pop
        // this page), then a page path.
        if (AiGuideRouteMap.isUnavailable(route)) { toastMessage = "该功能即将上线，敬请期待"; return }
        val tab = AiGuideRouteMap.getTabIndex(route)
        if (tab >= 0) { SnapwhenAppState.currentTab = tab; AppNav.pop(); return }
        val pagePath = AiGuideRouteMap.getPagePath(route)
        if (pagePath.isNotEmpty()) AppNav.push(pagePath) else toastMessage = "该功能暂不可用"
    }

    fun requestClear() { if (messages.isEmpty()) toastMessage = "暂无对话记录" else showClearDialog = true }

    fun confirmClear() {
        // Captured before the reset so the server is asked to drop the old session id.
        val sid = sessionId
        streamJob?.cancel()
        messages = emptyList(); sessionId = ""; responding = false; showClearDialog = false
        scope.launch {
            runCatching { SettingsStore.clearAiGuideSession() }
            if (sid.isNotEmpty()) AiGuideRepository.clearSession(sid)
        }
        toastMessage = "已清空对话"
    }

    /** 缓存最近 20 条 */
    private fun saveCache() {
        scope.launch {
            // Reads messages when the coroutine runs, not when saveCache is called; an empty list
            // removes the stored session instead.
            if (messages.isEmpty()) { runCatching { SettingsStore.clearAiGuideSession() }; return@launch }
            val recent = messages.takeLast(20)
            // Example: with 25 messages the stored start time is the timestamp of the 6th; any
            // encode or write failure is swallowed.
            val session = AiGuideSession(sessionId, recent, recent.firstOrNull()?.timestamp ?: System.currentTimeMillis(), System.currentTimeMillis())
            runCatching {
                val s = json.encodeToString(AiGuideSession.serializer(), session)
                SettingsStore.setAiGuideSession(s)
            }
        }
    }

    /** 从 JSON 对象取字符串，缺失时返回 null */
    private fun JsonObject.str(key: String): String? = this[key]?.jsonPrimitive?.contentOrNull
}
