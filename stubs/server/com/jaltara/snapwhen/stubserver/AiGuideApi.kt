/*
 * Part of the stand-in server (see StubServer.kt): the AI guide. No language model is rebuilt: a
 * reply is built from the question and the app's own FAQ and routes. The question is matched to
 * the topic whose keywords it holds most (an FAQ question picked as is matches its own topic);
 * the topic gives the text, the steps, a tip, and actions that name the app's route keys
 * (AiGuideRouteMap: home, discover, profile tabs; prediction_list, photo_album, settings,
 * feedback pages of ui/nav/Routes.kt). Follow-up questions are the FAQ questions the session has
 * not asked yet. Sessions live in memory per user until cleared.
 *
 * POST /api/ai-guide/chat (SSE: session, text, step, tip, action, done), GET /api/ai-guide/faq,
 * DELETE /api/ai-guide/session/{id}.
 */
package com.jaltara.snapwhen.stubserver

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class AiGuideApi(private val server: StubServer) {
    /** Button text per route key the app maps (AiGuideRouteMap). */
    private val routes = mapOf(
        "home" to "去预测", "discover" to "去发现机位", "profile" to "去我的",
        "prediction_list" to "查看预测记录", "photo_album" to "查看我的照片", "settings" to "打开设置", "feedback" to "去反馈",
    )

    private class Topic(
        val question: String, val keywords: List<String>, val text: String,
        val steps: List<String> = emptyList(), val tip: String? = null, val actions: List<String> = emptyList(),
    )

    /** The first six are the FAQ. */
    private val topics = listOf(
        Topic("如何查看日落预测？", listOf("查看", "预测", "怎么用", "评估"),
            "在**预测**页选好地点和日期，就能看到当天日落（或日出）的拍摄评分和各项指标。",
            listOf("点击地址栏定位，或输入地点后从候选中选择", "选择日期，并切换日落 / 日出", "开始预测，查看评分、云量、空气质量与最佳时段"),
            "预测日期可选今天起 7 天内，越近越准。", listOf("home", "prediction_list")),
        Topic("怎么拍出好的日落照片？", listOf("拍出", "好看", "日落照片", "技巧", "曝光", "参数"),
            "好的日落照片靠**时机**和**曝光**：提前到场，以天空测光，耐心等待火烧云。",
            listOf("日落前 1 小时到达机位，试拍构图", "ISO 100-200、f/8 左右，曝光补偿 -0.7 档", "日落后再等 20 分钟，留意天空二次染色"),
            "评分高的日子更值得出门，先看看预测。", listOf("home")),
        Topic("剪影怎么拍才好看？", listOf("剪影", "轮廓", "逆光"),
            "剪影要**背景亮、主体简洁**：对着最亮的天空测光，让主体变成干净的黑色轮廓。",
            listOf("选开阔的西向机位，主体在天空前", "对准亮处测光并锁定曝光", "主体之间留出空隙，动作舒展"),
            "低云少、天空通透时剪影最清楚。", listOf("discover")),
        Topic("预测分数是什么意思？", listOf("分数", "评分", "几分", "意思"),
            "分数综合了云量、空气质量与湿度，越高越可能出现好看的霞光：**76 分以上**强烈建议拍摄，**56-75 分**建议拍摄，**31-55 分**一般，30 分以下不建议。",
            tip = "分数是概率判断，现场天气仍会变化。", actions = listOf("prediction_list")),
        Topic("黄金时刻是什么时候？", listOf("黄金", "蓝调", "时刻", "什么时候"),
            "**黄金时刻**是日落前约 1 小时到日落、日出到日出后约 1 小时，光线温暖柔和；日落后约 20 分钟是**蓝调时刻**。",
            tip = "预测结果里会给出当天的日落时间和最佳拍摄时段。", actions = listOf("home")),
        Topic("手机怎么拍月亮？", listOf("月亮", "月相", "满月", "拍月"),
            "手机拍月亮要**压暗曝光**、**稳住机身**，月出时带上地景更出片。",
            listOf("用 2 倍以上长焦对准月亮", "点按月面对焦，向下拖动曝光直到看清环形山", "靠稳或用三脚架，开 2 秒延时拍摄"),
            "满月前后一两天月出时最适合拍「大月亮」。", listOf("home")),
        Topic("上传的照片在哪里看？", listOf("照片", "相册", "上传"),
            "在预测详情里上传的实拍照片，都会收进**我的照片**。", actions = listOf("photo_album", "profile")),
        Topic("怎么设置日落提醒？", listOf("提醒", "通知", "设置", "深色"),
            "在**设置**里可以打开日落提醒并设定评分门槛，也能切换深色模式。", actions = listOf("settings")),
        Topic("怎么提交意见反馈？", listOf("反馈", "建议", "bug"),
            "在**意见反馈**里写下问题或建议，可附截图，处理后会回复你。", actions = listOf("feedback")),
        Topic("附近有什么拍摄机位？", listOf("机位", "地点", "附近"),
            "在**发现**页可以按城市浏览大家分享的日落机位，也可以分享你的机位。", actions = listOf("discover")),
    )

    private class Session(val id: String, val userId: Long) {
        val asked = CopyOnWriteArrayList<String>()
    }

    private val ids = AtomicLong(9000)
    private val sessions = ConcurrentHashMap<String, Session>()

    fun register() {
        server.route("POST", "/api/ai-guide/chat") { c ->
            val user = c.user
            val question = c.need("message").trim()
            val session = c.str("sessionId")?.let { sessions[it] }?.takeIf { it.userId == user.id }
                ?: Session("S" + ids.incrementAndGet(), user.id).also { sessions[it.id] = it }
            val topic = topics.firstOrNull { it.question == question }
                ?: topics.map { t -> t to t.keywords.count { question.contains(it, ignoreCase = true) } }
                    .filter { it.second > 0 }.maxByOrNull { it.second }?.first
            session.asked += topic?.question ?: question
            val followUps = topics.take(6).map { it.question }.filter { it !in session.asked }.take(3)
            Reply.Stream { emit ->
                fun block(type: String, fill: JsonObjectBuilder.() -> Unit) = emit(buildJsonObject { put("type", type); fill() }.toString())
                block("session") { put("sessionId", session.id) }
                if (topic == null) {
                    block("text") { put("content", "关于「$question」，我目前只能解答 Snapwhen 的使用和日落、月亮拍摄的问题，可以试试下面的问题，或把需求反馈给我们。") }
                } else {
                    block("text") { put("content", topic.text) }
                    topic.steps.forEachIndexed { i, s -> block("step") { put("index", i + 1); put("content", s) } }
                    topic.tip?.let { block("tip") { put("content", it); put("level", "info") } }
                }
                (topic?.actions ?: listOf("home", "feedback")).forEachIndexed { i, route ->
                    block("action") { put("text", routes.getValue(route)); put("route", route); put("style", if (i == 0) "primary" else "info") }
                }
                block("done") { put("followUpQuestions", JsonArray(followUps.map { JsonPrimitive(it) })) }
            }
        }
        server.route("GET", "/api/ai-guide/faq") { c ->
            c.user
            Reply.ok(buildJsonObject { put("questions", JsonArray(topics.take(6).map { JsonPrimitive(it.question) })) })
        }
        server.route("DELETE", "/api/ai-guide/session/{id}") { c ->
            sessions[c.param("id")]?.takeIf { it.userId == c.user.id }?.let { sessions.remove(it.id) }
            Reply.ok()
        }
    }
}
