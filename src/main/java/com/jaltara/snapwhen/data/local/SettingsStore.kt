/*
 * Keeps user preferences in a Preferences DataStore reached through the application context,
 * exposing each setting both as a Flow for observers and as suspend one-shot reads and writes.
 * init must run before any other member is touched, because every getter and function dereferences
 * the lateinit appContext and fails with UninitializedPropertyAccessException otherwise. Reads
 * fall back to a default when a key is absent: QR sharing true, dark mode and notify flags false,
 * threshold 0, strings empty, the ID set empty. Writes go through edit, so each change is applied
 * as one atomic update of the stored preferences.
 */
package com.jaltara.snapwhen.data.local

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * 设置存储：保存用户偏好设置
 * 使用 Preferences DataStore 存储简单的键值对
 */
object SettingsStore {

    /**
     * Shared by every member below; assigned only in init.
     */
    private lateinit var appContext: Context

    fun init(context: Context) {
        // Holds the application context rather than the caller's, so an Activity passed in is not
        // kept alive by this singleton.
        appContext = context.applicationContext
    }

    // 偏好设置 Key
    internal val KEY_DARK_MODE = booleanPreferencesKey("dark_mode_enabled")
    internal val KEY_SHARE_QR = booleanPreferencesKey("share_qr_enabled")
    internal val KEY_MESSAGE_NOTIFY = booleanPreferencesKey("message_notify_enabled")
    internal val KEY_NOTIFY_ENABLED = booleanPreferencesKey("sunset_notify_enabled")
    internal val KEY_NOTIFY_THRESHOLD = intPreferencesKey("sunset_notify_threshold")
    /**
     * Stored as a string set, so insertion order is not kept and repeated IDs collapse to one
     * entry.
     */
    internal val KEY_NOTIFIED_IDS = stringSetPreferencesKey("notified_record_ids")
    /**
     * Holds whatever string setAiGuideSession receives; nothing in this object parses it.
     */
    internal val KEY_AI_SESSION = stringPreferencesKey("ai_guide_last_session")
    internal val KEY_HOME_CACHE = stringPreferencesKey("home_cache")

    // 地址缓存 Key
    internal val KEY_ADDRESS_CITY = stringPreferencesKey("address_city")

    /** 默认导航 App Key */
    private object NavPrefKey {
        const val KEY = "default_navi_app"
    }
    /**
     * The key name comes from NavPrefKey as a compile-time constant; renaming it would leave
     * values saved under the old name unread.
     */
    internal val KEY_NAV_APP = stringPreferencesKey(NavPrefKey.KEY)

    /** 分享二维码开关 */
    val shareQrEnabled: Flow<Boolean>
        get() = appContext.settingsDataStore.data.map { preferences ->
            preferences[KEY_SHARE_QR] ?: true
        }

    /** 黑夜模式开关 */
    val darkModeEnabled: Flow<Boolean>
        get() = appContext.settingsDataStore.data.map { preferences ->
            preferences[KEY_DARK_MODE] ?: false
        }

    /** 消息提示开关 */
    val messageNotifyEnabled: Flow<Boolean>
        get() = appContext.settingsDataStore.data.map { preferences ->
            preferences[KEY_MESSAGE_NOTIFY] ?: false
        }

    /**
     * 获取“分享带二维码”开关当前值（非响应式，一次性读取）
     */
    suspend fun isShareQrEnabled(): Boolean {
        // first() takes the current snapshot and stops collecting, so this returns one value
        // instead of following later changes.
        val preferences = appContext.settingsDataStore.data.first()
        // Defaults to true when never written, the same default as the shareQrEnabled Flow; the
        // two must change together or observers and one-shot readers disagree.
        return preferences[KEY_SHARE_QR] ?: true
    }

    /**
     * 获取黑夜模式开关当前值（非响应式，一次性读取）
     */
    suspend fun isDarkModeEnabled(): Boolean {
        val preferences = appContext.settingsDataStore.data.first()
        return preferences[KEY_DARK_MODE] ?: false
    }

    /**
     * 设置分享二维码开关
     */
    suspend fun setShareQrEnabled(enabled: Boolean) {
        // edit suspends until the new value has been written, so callers that read right after
        // this returns see it.
        appContext.settingsDataStore.edit { preferences ->
            preferences[KEY_SHARE_QR] = enabled
        }
    }

    /**
     * 设置黑夜模式开关
     */
    suspend fun setDarkModeEnabled(enabled: Boolean) {
        appContext.settingsDataStore.edit { preferences ->
            preferences[KEY_DARK_MODE] = enabled
        }
    }

    /**
     * 设置消息提示开关
     */
    suspend fun setMessageNotifyEnabled(enabled: Boolean) {
        // This setting has no one-shot reader; its value is only exposed through
        // messageNotifyEnabled.
        appContext.settingsDataStore.edit { preferences ->
            preferences[KEY_MESSAGE_NOTIFY] = enabled
        }
    }

    /**
     * 夕阳概览通知开关
     */
    val sunsetNotifyEnabled: Flow<Boolean>
        get() = appContext.settingsDataStore.data.map { preferences ->
            preferences[KEY_NOTIFY_ENABLED] ?: false
        }

    /**
     * 夕阳概览通知提前阈值
     */
    val sunsetNotifyThreshold: Flow<Int>
        get() = appContext.settingsDataStore.data.map { preferences ->
            preferences[KEY_NOTIFY_THRESHOLD] ?: 0
        }

    /**
     * 已发送通知的记录 ID 集合（用于去重）
     */
    val notifiedRecordIds: Flow<Set<String>>
        get() = appContext.settingsDataStore.data.map { preferences ->
            preferences[KEY_NOTIFIED_IDS] ?: emptySet()
        }

    /**
     * 设置夕阳概览通知开关
     */
    suspend fun setSunsetNotifyEnabled(enabled: Boolean) {
        appContext.settingsDataStore.edit { preferences ->
            preferences[KEY_NOTIFY_ENABLED] = enabled
        }
    }

    /**
     * 设置夕阳概览通知提前阈值
     */
    suspend fun setSunsetNotifyThreshold(threshold: Int) {
        // No range check: any Int, including negative values, is stored as given.
        appContext.settingsDataStore.edit { preferences ->
            preferences[KEY_NOTIFY_THRESHOLD] = threshold
        }
    }

    /**
     * 标记某条记录已通知
     */
    suspend fun markNotified(recordId: String) {
        // The read and the write happen inside one edit transaction, so two concurrent
        // markNotified calls both keep their IDs instead of one overwriting the other.
        appContext.settingsDataStore.edit { preferences ->
            val current = preferences[KEY_NOTIFIED_IDS] ?: emptySet()
            // Set plus returns a new set; an ID already present leaves it unchanged, e.g. {"a"} +
            // "a" stays {"a"} while {"a"} + "b" gives {"a","b"}. Nothing in this object removes
            // IDs, so the set grows with each new one.
            preferences[KEY_NOTIFIED_IDS] = current + recordId
        }
    }

    /**
     * 检查是否已通知
     */
    suspend fun isNotified(recordId: String): Boolean {
        val preferences = appContext.settingsDataStore.data.first()
        // A missing key reads as an empty set, so this returns false for every ID until the first
        // markNotified.
        return (preferences[KEY_NOTIFIED_IDS] ?: emptySet()).contains(recordId)
    }

    /** 默认导航 App ID */
    val defaultNavAppId: Flow<String>
        get() = appContext.settingsDataStore.data.map { preferences ->
            preferences[KEY_NAV_APP] ?: ""
        }

    /**
     * 设置默认导航 App
     */
    suspend fun setDefaultNavAppId(appId: String) {
        appContext.settingsDataStore.edit { preferences ->
            preferences[KEY_NAV_APP] = appId
        }
    }

    /** 缓存的城市名 */
    val addressCity: Flow<String>
        get() = appContext.settingsDataStore.data.map { preferences ->
            preferences[KEY_ADDRESS_CITY] ?: ""
        }

    /**
     * 设置城市缓存
     */
    suspend fun setAddressCity(city: String) {
        appContext.settingsDataStore.edit { preferences ->
            preferences[KEY_ADDRESS_CITY] = city
        }
    }

    /**
     * 缓存首页数据
     */
    suspend fun setHomeCache(json: String) {
        appContext.settingsDataStore.edit { preferences ->
            preferences[KEY_HOME_CACHE] = json
        }
    }

    /**
     * 获取首页缓存（非响应式）
     */
    suspend fun getHomeCache(): String {
        val preferences = appContext.settingsDataStore.data.first()
        // Returns an empty string when nothing has been saved, so callers cannot tell an unset
        // cache from a stored empty string.
        return preferences[KEY_HOME_CACHE] ?: ""
    }

    /**
     * 保存 AI 向导最近一次会话
     */
    suspend fun setAiGuideSession(json: String) {
        appContext.settingsDataStore.edit { preferences ->
            preferences[KEY_AI_SESSION] = json
        }
    }

    /**
     * 获取 AI 向导最近一次会话
     */
    suspend fun getAiGuideSession(): String {
        val preferences = appContext.settingsDataStore.data.first()
        return preferences[KEY_AI_SESSION] ?: ""
    }

    /**
     * 清除 AI 向导缓存
     */
    suspend fun clearAiGuideSession() {
        // Removes the key instead of writing a value, so getAiGuideSession afterwards returns its
        // fallback.
        appContext.settingsDataStore.edit { preferences ->
            preferences.remove(KEY_AI_SESSION)
        }
    }
}
