/*
 * Turns streamed lines of JSON, with or without an SSE "data:" prefix, into an ordered list of
 * AdviceSection objects whose children are typed ContentBlocks. Callers get a ParseState from
 * createState, pass every received chunk to parseStreamChunk with that same state, and call
 * finalize when the stream ends. The state keeps the open section in currentSection and the closed
 * ones in sections. A "section" line closes the open section and opens a new one, while content
 * lines append blocks to the open section. Lines that are not JSON objects, or whose type is
 * unknown, are dropped silently.
 */
package com.jaltara.snapwhen.domain.util

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull

/**
 * AI 出行建议 SSE 流解析器
 * 解析 type: section / paragraph / list / tip / timeline / metrics / paramCard
 * 无 type 或未知 type 的行忽略
 */
object AiAdviceParser {

    /**
     * Lenient mode lets payloads through that strict JSON would reject, such as unquoted string
     * values.
     */
    private val json = Json { ignoreUnknownKeys = true; isLenient = true }

    /**
     * 处理一段 SSE 数据（原始文本或多行 data: 行），更新 state 并返回该 state
     */
    fun parseStreamChunk(text: String, state: ParseState): ParseState {
        // Nothing is buffered between calls, so every line inside text must already be a complete
        // JSON object.
        if (text.isEmpty()) return state
        val lines = text.split("\n")
        for (raw in lines) {
            // Trimming also removes a trailing "\r" left by CRLF line endings.
            val line = raw.trim()
            if (line.isEmpty()) continue
            processLine(line, state)
        }
        return state
    }

    private fun processLine(line: String, state: ParseState) {
        val payload = when {
            // For example, "data: {\"type\":\"tip\"}" becomes "{\"type\":\"tip\"}".
            line.startsWith("data:") -> line.substring(5).trim()
            // This covers forms like "data :{...}", where a space comes before the colon; a "data"
            // line with no colon is kept whole and then fails to parse.
            line.startsWith("data") -> {
                val idx = line.indexOf(':')
                if (idx > 0) line.substring(idx + 1).trim() else line
            }
            else -> line
        }
        // A bare "data:" line, such as a keep-alive, has nothing to parse.
        if (payload.isEmpty()) return
        // Parse errors return early, and valid JSON that is not an object (an array or a number)
        // becomes null, so the line is skipped.
        val obj = try {
            json.parseToJsonElement(payload) as? JsonObject
        } catch (e: Exception) {
            return
        } ?: return

        // A missing type yields "", which falls through to the ignored branch.
        val type = obj.str("type")
        when (type) {
            "section" -> handleSection(obj, state)
            "paragraph" -> handleParagraph(obj, state)
            "tip" -> handleTip(obj, state)
            "list" -> handleList(obj, state)
            "timeline" -> handleTimeline(obj, state)
            "metrics" -> handleMetrics(obj, state)
            "paramCard" -> handleParamCard(obj, state)
            "done" -> { /* 忽略 */ }
            else -> { /* 未知类型忽略 */ }
        }
    }

    private fun handleSection(obj: JsonObject, state: ParseState) {
        // The previous section is flushed before the new one is created, so sections stay in
        // stream order.
        flushCurrent(state)
        // The fallback id uses the count of closed sections, so after two flushes it is
        // "section_2".
        val id = obj.str("id").ifEmpty { "section_${state.sections.size}" }
        val title = obj.str("title")
        val level = parseLevel(obj["level"])
        state.currentSection = AdviceSection(id = id, title = title, level = level, children = mutableListOf())
    }

    private fun handleParagraph(obj: JsonObject, state: ParseState) {
        // A section is opened here even if the text turns out empty and no block is added.
        val section = ensureSection(obj, state)
        val text = obj.str("text")
        if (text.isNotEmpty()) {
            section.children.add(ContentBlock(type = "paragraph", text = text, level = parseLevel(obj["level"])))
        }
    }

    private fun handleTip(obj: JsonObject, state: ParseState) {
        val section = ensureSection(obj, state)
        val text = obj.str("text")
        if (text.isNotEmpty()) {
            section.children.add(ContentBlock(
                type = "tip",
                text = text,
                level = parseLevel(obj["level"]),
                tipIcon = parseTipIcon(obj["icon"])
            ))
        }
    }

    private fun handleList(obj: JsonObject, state: ParseState) {
        val section = ensureSection(obj, state)
        // A missing or non-array items field adds no block, but the section opened by
        // ensureSection stays open.
        val arr = obj["items"] as? JsonArray ?: return
        val items = arr.mapNotNull { el ->
            (el as? JsonObject)?.let { item ->
                val t = item.str("text")
                if (t.isNotEmpty()) ListItem(text = t, level = parseLevel(item["level"])) else null
            }
        }
        if (items.isNotEmpty()) {
            // A missing, null or non-boolean "ordered" value makes the list unordered.
            val ordered = (obj["ordered"] as? JsonPrimitive)?.booleanOrNull == true
            section.children.add(ContentBlock(type = "list", items = items, ordered = ordered))
        }
    }

    private fun handleMetrics(obj: JsonObject, state: ParseState) {
        val section = ensureSection(obj, state)
        val arr = obj["items"] as? JsonArray ?: return
        val items = arr.mapNotNull { el ->
            (el as? JsonObject)?.let { item ->
                val label = item.str("label")
                val value = item.str("value")
                // An item is kept if either field is present; {"label":"wind"} gives value "".
                if (label.isNotEmpty() || value.isNotEmpty()) MetricItem(label = label, value = value) else null
            }
        }
        if (items.isNotEmpty()) {
            section.children.add(ContentBlock(type = "metrics", metricItems = items))
        }
    }

    private fun handleTimeline(obj: JsonObject, state: ParseState) {
        val section = ensureSection(obj, state)
        val arr = obj["items"] as? JsonArray ?: return
        val items = arr.mapNotNull { el ->
            (el as? JsonObject)?.let { item ->
                val time = item.str("time")
                val label = item.str("label")
                if (time.isNotEmpty() || label.isNotEmpty()) TimelineItem(
                    time = time,
                    label = label,
                    level = parseLevel(item["level"])
                ) else null
            }
        }
        if (items.isNotEmpty()) {
            section.children.add(ContentBlock(type = "timeline", timelineItems = items))
        }
    }

    private fun handleParamCard(obj: JsonObject, state: ParseState) {
        val section = ensureSection(obj, state)
        val arr = obj["items"] as? JsonArray ?: return
        val items = arr.mapNotNull { el ->
            (el as? JsonObject)?.let { item ->
                val param = item.str("param")
                val value = item.str("value")
                if (param.isNotEmpty() || value.isNotEmpty()) ParamItem(
                    param = param,
                    value = value,
                    desc = item.str("desc").ifEmpty { null }
                ) else null
            }
        }
        if (items.isNotEmpty()) {
            section.children.add(ContentBlock(type = "paramCard", paramItems = items))
        }
    }

    private fun ensureSection(obj: JsonObject, state: ParseState): AdviceSection {
        return state.currentSection ?: run {
            // This reads "sectionId" from the content line, not "id", and the new section has an
            // empty title.
            val id = obj.str("sectionId").ifEmpty { "section_${state.sections.size}" }
            AdviceSection(id = id, title = "", children = mutableListOf()).also { state.currentSection = it }
        }
    }

    private fun flushCurrent(state: ParseState) {
        // Does nothing when no section is open.
        state.currentSection?.let { sec ->
            state.sections.add(sec)
            state.currentSection = null
        }
    }

    /** 流结束后调用，将当前 section 写入 sections */
    fun finalize(state: ParseState): List<AdviceSection> {
        flushCurrent(state)
        // Returns the state's own list, not a copy, so later parses on the same state still change
        // it.
        return state.sections
    }

    /** 创建新的解析状态 */
    fun createState(): ParseState = ParseState()

    private fun parseLevel(value: JsonElement?): String? {
        // JSON null gives null, and any other unrecognised value becomes "normal"; for example,
        // "critical" or 3 both map to "normal".
        val name = (value as? JsonPrimitive)?.contentOrNullSafe() ?: return null
        return when (name) {
            "success" -> "success"
            "danger" -> "danger"
            "warning" -> "warning"
            "info" -> "info"
            else -> "normal"
        }
    }

    private fun parseTipIcon(value: JsonElement?): String? {
        val name = (value as? JsonPrimitive)?.contentOrNullSafe() ?: return null
        // Unlike levels, an unknown icon gives null rather than a default.
        return when (name) {
            "warning", "lightbulb", "info" -> name
            else -> null
        }
    }

    /**
     * Missing keys, objects, arrays and JSON null all give ""; numbers and booleans give their
     * text, so 25 becomes "25".
     */
    private fun JsonObject.str(key: String): String =
        (this[key] as? JsonPrimitive)?.let { if (it.isString) it.content else it.contentOrNullSafe() } ?: ""

    /**
     * JsonNull's content is the text "null", so it is turned into a real null here.
     */
    private fun JsonPrimitive.contentOrNullSafe(): String? =
        if (this is JsonNull) null else content
}
