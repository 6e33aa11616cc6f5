/*
 * Stores the AI guide session string, replacing any earlier one; clearAiGuideSession removes it.
 */
package com.jaltara.snapwhen.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun MutablePreferences.setAiGuideSession(json: String) {
    set(SettingsStore.KEY_AI_SESSION, json)
}
