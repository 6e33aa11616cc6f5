/*
 * Stand-in for the Snapwhen app's server: a small working replacement written from the app's own
 * client calls (data/api, data/net), not the real service. It runs on 127.0.0.1 (an ephemeral port
 * by default) with the JDK's HTTP server, keeps its data in memory for the run, and answers in the
 * app's envelope {success, data, error, errorCode}. Each area of the API is one file beside this
 * one; see README.md ("The replacement server").
 */
package com.jaltara.snapwhen.stubserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.file.Files
import java.util.concurrent.Executors
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class StubServer(
    port: Int = 0,
    val dataDir: File = Files.createTempDirectory("snapwhen-stub").toFile(),
) {
    private val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    private val routes = mutableListOf<Route>()
    lateinit var baseUrl: String
        private set

    val auth = AuthApi(this)
    val files = FileApi(this)
    val update = UpdateApi(this)
    val records = Records()
    val sun = SunApi(this)
    val predictions = PredictionApi(this)
    val notices = NoticeApi(this)
    val favorites = FavoriteApi(this)
    val complaints = ComplaintApi(this)
    val feedback = FeedbackApi(this)
    val spots = SpotApi(this)
    val track = TrackApi(this)

    init {
        auth.register(); UserApi(this).register(); files.register(); update.register(); sun.register()
        predictions.register(); notices.register(); favorites.register()
        MoonApi(this).register(); AiGuideApi(this).register()
        complaints.register(); feedback.register()
        spots.register(); track.register()
        // a complaint about a shared spot knows the spot's title and owner
        complaints.targetOf = { _, id ->
            id.toLongOrNull()?.let { spots.spots[it] }
                ?.let { ComplaintApi.Target(it.title, it.userId, auth.accounts[it.userId]?.nickname.orEmpty()) }
        }
        ArchiveApi(this).register(); StatsApi(this).register(); PhotoApi(this).register()
        http.createContext("/") { ex -> dispatch(ex) }
        http.executor = Executors.newCachedThreadPool { r -> Thread(r, "stub-server").apply { isDaemon = true } }
    }

    fun start(): StubServer {
        http.start()
        baseUrl = "http://127.0.0.1:${http.address.port}"
        return this
    }

    fun stop() = http.stop(0)

    fun route(method: String, pattern: String, handler: (Call) -> Reply) {
        routes += Route(method, pattern.trim('/').split('/'), handler)
    }

    private class Route(val method: String, val parts: List<String>, val handler: (Call) -> Reply)

    private fun dispatch(ex: HttpExchange) {
        try {
            val path = ex.requestURI.rawPath
            val segments = path.trim('/').split('/').map { URLDecoder.decode(it, "UTF-8") }
            var pathMatched = false
            for (r in routes) {
                val params = match(r.parts, segments) ?: continue
                pathMatched = true
                if (r.method != ex.requestMethod) continue
                send(ex, r.handler(Call(this, ex, params)))
                return
            }
            send(ex, if (pathMatched) Reply.status(405, "method not allowed") else Reply.status(404, "no such path: $path"))
        } catch (e: ApiFailure) {
            send(ex, Reply.status(e.status, e.message ?: "error", e.code))
        } catch (e: Exception) {
            e.printStackTrace()
            send(ex, Reply.status(500, "服务繁忙，请稍后重试"))
        } finally {
            ex.close()
        }
    }

    private fun match(parts: List<String>, segs: List<String>): Map<String, String>? {
        val wildcard = parts.lastOrNull() == "**"
        if (!wildcard && parts.size != segs.size) return null
        if (wildcard && segs.size < parts.size - 1) return null
        val out = HashMap<String, String>()
        for ((i, p) in parts.withIndex()) {
            if (p == "**") { out["**"] = segs.drop(i).joinToString("/"); return out }
            when {
                p.startsWith("{") -> out[p.trim('{', '}')] = segs[i]
                p != segs[i] -> return null
            }
        }
        return out
    }

    private fun send(ex: HttpExchange, reply: Reply) {
        ex.responseHeaders.add("Content-Type", reply.contentType)
        when (reply) {
            is Reply.Stream -> {
                ex.sendResponseHeaders(200, 0)
                ex.responseBody.use { out ->
                    reply.write { line -> out.write("data: $line\n\n".toByteArray()); out.flush() }
                }
            }
            else -> {
                val bytes = reply.bytes
                ex.sendResponseHeaders(reply.status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
                if (bytes.isNotEmpty()) ex.responseBody.use { it.write(bytes) }
            }
        }
    }

    companion object {
        val json = Json { ignoreUnknownKeys = true; encodeDefaults = true; explicitNulls = false }
    }
}

/** A failure the client sees: HTTP [status] (200 for business errors) with the envelope's error. */
class ApiFailure(message: String, val code: String? = null, val status: Int = 200) : Exception(message)

fun fail(message: String, code: String? = null, status: Int = 200): Nothing = throw ApiFailure(message, code, status)

sealed class Reply(val status: Int, val contentType: String) {
    open val bytes: ByteArray = ByteArray(0)

    class Bytes(status: Int, contentType: String, override val bytes: ByteArray) : Reply(status, contentType)
    class Stream(val write: ((String) -> Unit) -> Unit) : Reply(200, "text/event-stream; charset=utf-8")

    companion object {
        fun ok(data: JsonElement = JsonNull) = envelope(200, buildJsonObject {
            put("success", true); put("data", data)
        })
        fun status(status: Int, error: String, code: String? = null) = envelope(status, buildJsonObject {
            put("success", false); put("error", error); if (code != null) put("errorCode", code)
        })
        private fun envelope(status: Int, body: JsonObject) =
            Bytes(status, "application/json; charset=utf-8", body.toString().toByteArray())
    }
}
