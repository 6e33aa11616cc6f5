/*
 * Part of the stand-in server (see StubServer.kt): the user's favourite places (list, all, create,
 * update, delete, set and unset the default; at most one default at a time).
 */
package com.jaltara.snapwhen.stubserver

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class FavoriteApi(private val server: StubServer) {
    class Favorite(val id: Long, var alias: String, var address: String, var lng: Double, var lat: Double, var isDefault: Boolean)

    private val ids = AtomicLong(0)
    private val byUser = ConcurrentHashMap<Long, CopyOnWriteArrayList<Favorite>>()

    fun of(userId: Long): MutableList<Favorite> = byUser.getOrPut(userId) { CopyOnWriteArrayList() }

    fun register() {
        server.route("GET", "/api/user/favorite-locations") { c -> Reply.ok(server.predictions.page(c, sorted(c.user.id)) { json(it) }) }
        server.route("GET", "/api/user/favorite-locations/all") { c -> Reply.ok(JsonArray(sorted(c.user.id).map { json(it) })) }
        server.route("POST", "/api/user/favorite-locations") { c ->
            val list = of(c.user.id)
            if (list.size >= 20) fail("常用地点最多 20 个", "FAVORITE_LIMIT")
            val f = Favorite(ids.incrementAndGet(), "", "", 0.0, 0.0, false)
            fill(c, f, list)
            list += f
            Reply.ok(json(f))
        }
        server.route("PUT", "/api/user/favorite-locations/{id}") { c ->
            val list = of(c.user.id)
            val f = find(c, list)
            fill(c, f, list)
            Reply.ok(json(f))
        }
        server.route("DELETE", "/api/user/favorite-locations/{id}") { c ->
            val list = of(c.user.id)
            list.remove(find(c, list))
            Reply.ok()
        }
        server.route("PUT", "/api/user/favorite-locations/{id}/default") { c ->
            val list = of(c.user.id)
            val f = find(c, list)
            list.forEach { it.isDefault = it === f }
            Reply.ok()
        }
        server.route("DELETE", "/api/user/favorite-locations/{id}/default") { c ->
            find(c, of(c.user.id)).isDefault = false
            Reply.ok()
        }
    }

    private fun sorted(userId: Long) = of(userId).sortedWith(compareByDescending<Favorite> { it.isDefault }.thenBy { it.id })

    private fun find(c: Call, list: List<Favorite>) =
        list.firstOrNull { it.id.toString() == c.param("id") } ?: fail("常用地点不存在", "FAVORITE_NOT_FOUND")

    private fun fill(c: Call, f: Favorite, list: List<Favorite>) {
        f.alias = c.need("alias").trim()
        f.address = c.need("address").trim()
        f.lng = c.double("longitude") ?: fail("缺少坐标", "BAD_REQUEST", 400)
        f.lat = c.double("latitude") ?: fail("缺少坐标", "BAD_REQUEST", 400)
        if (c.bool("isDefault") == true) { list.forEach { it.isDefault = false }; f.isDefault = true }
        else if (c.bool("isDefault") == false) f.isDefault = false
    }

    private fun json(f: Favorite): JsonObject = buildJsonObject {
        put("id", f.id); put("alias", f.alias); put("address", f.address)
        put("longitude", f.lng); put("latitude", f.lat); put("isDefault", f.isDefault)
    }
}
