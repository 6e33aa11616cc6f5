/*
 * Persists the user's privacy-policy consent in a Preferences DataStore, treating consent as valid
 * only when the agreed flag is true and the stored version equals CURRENT_POLICY_VERSION. init
 * must run before any other call, since every read and write goes through the lateinit application
 * context. getAgreed streams this check, and isAgreed reads it once.
 */
package com.jaltara.snapwhen.data.local

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * Application Context 扩展属性委托，作为全局单例的 Preferences DataStore
 */
private val Context.privacyDataStore: DataStore<Preferences> by preferencesDataStore(name = "snapwhen_privacy_store")

/**
 * 隐私协议同意状态存储
 */
object PrivacyConsentStore {
    private const val STORE_NAME = "snapwhen_privacy"
    private const val KEY_AGREED = "privacy_agreed"
    private const val KEY_AGREED_VERSION = "privacy_agreed_version"

    // Changing this value makes every earlier consent read as not agreed, because both checks
    // compare the stored version to it.
    const val CURRENT_POLICY_VERSION = "1.0"

    private lateinit var appContext: Context

    private val agreedKey = booleanPreferencesKey(KEY_AGREED)
    private val versionKey = stringPreferencesKey(KEY_AGREED_VERSION)

    fun init(context: Context) {
        appContext = context.applicationContext
    }

    /** 响应流：用户是否已同意当前版本协议 */
    fun getAgreed(): Flow<Boolean> =
        appContext.privacyDataStore.data.map { prefs ->
            prefs[agreedKey] == true && prefs[versionKey] == CURRENT_POLICY_VERSION
        }

    /** 单次读取：用户是否已同意当前版本协议 */
    suspend fun isAgreed(): Boolean {
        val prefs = appContext.privacyDataStore.data.first()
        // A missing flag counts as not agreed, and a missing version also fails the comparison.
        val agreed = prefs[agreedKey] ?: false
        return agreed && prefs[versionKey] == CURRENT_POLICY_VERSION
    }

    suspend fun agree() {
        appContext.privacyDataStore.edit { prefs ->
            prefs[agreedKey] = true
            prefs[versionKey] = CURRENT_POLICY_VERSION
        }
    }

    // Only the flag is cleared and the stored version stays, but the false flag alone makes both
    // checks return false.
    suspend fun disagree() {
        appContext.privacyDataStore.edit { prefs ->
            prefs[agreedKey] = false
        }
    }
}
