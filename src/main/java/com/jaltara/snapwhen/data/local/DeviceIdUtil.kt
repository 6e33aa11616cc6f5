/*
 * Supplies a random lowercase UUID as the device id, which init saves in the auth store and
 * getDeviceId serves from a volatile memory cache. Call init before getDeviceId. If getDeviceId
 * runs first, it caches an unsaved id and init then returns early, so that id changes on the next
 * launch.
 */
package com.jaltara.snapwhen.data.local

import android.content.Context

import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey

import java.util.UUID

import kotlinx.coroutines.flow.first

/**
 * 设备 ID 工具类。
 */
object DeviceIdUtil {
    private val KEY = stringPreferencesKey("snapwhen_device_id")

    /** 内存缓存的设备 ID */
    @Volatile
    private var cachedDeviceId: String = ""

    /**
     * 初始化设备 ID。
     * 如果持久化存储中已有则使用，否则生成新的。
     */
    suspend fun init(context: Context) {
        // Once any id is cached, storage is never read again in this process.
        if (cachedDeviceId.isNotEmpty()) return

        // If reading or writing throws, the catch caches a fresh id that is never saved.
        try {
            val prefs = context.authDataStore.data.first()
            val stored = prefs[KEY]
            // A missing or empty stored value leads to a new id, which is saved before it is
            // cached.
            if (!stored.isNullOrEmpty()) {
                cachedDeviceId = stored
                return
            }

            // 生成新的 UUID 并持久化
            val newId = generateUuid()
            context.authDataStore.edit { it[KEY] = newId }
            cachedDeviceId = newId
        } catch (e: Exception) {
            // 如果读取失败，生成临时 ID
            cachedDeviceId = generateUuid()
        }
    }

    /**
     * 获取设备 ID。
     * 应在 init() 之后调用。
     */
    fun getDeviceId(): String {
        if (cachedDeviceId.isNotEmpty()) return cachedDeviceId
        // 如果未初始化，返回临时生成的 ID（不持久化）
        val temp = generateUuid()
        cachedDeviceId = temp
        return temp
    }

    /**
     * 生成 UUID（小写，无花括号）。
     */
    private fun generateUuid(): String {
        return UUID.randomUUID().toString().lowercase()
    }
}
