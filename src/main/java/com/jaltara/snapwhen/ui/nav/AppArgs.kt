/*
 * Decodes the JSON string map kept under AppNav.ARG_NAME in a back stack entry's arguments, and
 * returns an empty map when that argument is absent or blank.
 */
package com.jaltara.snapwhen.ui.nav

import androidx.navigation.NavBackStackEntry
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

/**
 * 从导航参数中解析出的键值对。
 */
object AppArgs {
    private val json = Json { ignoreUnknownKeys = true }
    private val mapSerializer = MapSerializer(String.serializer(), String.serializer())

    /** 取出当前 entry 携带的参数；缺失、空白或解析失败时返回空表。 */
    fun of(entry: NavBackStackEntry): Map<String, String> {
        val raw = entry.arguments?.getString(AppNav.ARG_NAME) ?: return emptyMap()
        if (raw.isBlank()) return emptyMap()
        return try {
            // Malformed JSON is caught below and also yields an empty map.
            json.decodeFromString(mapSerializer, raw)
        } catch (e: Exception) {
            emptyMap()
        }
    }
}
