/*
 * Throttles the automatic update prompt to once per app version per 24 hours. shouldAutoPrompt
 * reads the last prompted versionCode and timestamp from the appUpdateDataStore, and
 * markAutoPrompted overwrites both. init must run before either method, because both read
 * appContext.
 */
package com.jaltara.snapwhen.data.local

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import kotlinx.coroutines.flow.first

/**
 * 记录“自动更新提示”的最近一次触发：versionCode + 时间，用于 24h 节流。
 */
object AppUpdatePromptStore {
    private lateinit var appContext: Context
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms.
     */
    private const val THROTTLE_MS = 24L * 60L * 60L * 1000L

    private val promptVersionCodeKey = intPreferencesKey("auto_prompt_version_code")
    private val promptAtKey = longPreferencesKey("auto_prompt_at")

    fun init(context: Context) {
        appContext = context.applicationContext
    }

    suspend fun shouldAutoPrompt(versionCode: Int): Boolean {
        val prefs = appContext.appUpdateDataStore.data.first()
        // With no stored values, lastAt is 0, so the elapsed time is the whole epoch span and a
        // fresh install always prompts.
        val lastCode = prefs[promptVersionCodeKey] ?: 0
        val lastAt = prefs[promptAtKey] ?: 0L
        // If version 42 was marked three hours ago, asking for 42 gives false and asking for 43
        // gives true. A clock set back before lastAt gives a negative difference, which still
        // counts as inside the window.
        val inSameWindow = lastCode == versionCode && (System.currentTimeMillis() - lastAt) < THROTTLE_MS
        return !inSameWindow
    }

    suspend fun markAutoPrompted(versionCode: Int) {
        appContext.appUpdateDataStore.edit { prefs ->
            prefs[promptVersionCodeKey] = versionCode
            prefs[promptAtKey] = System.currentTimeMillis()
        }
    }
}
