/*
 * Drops the stored AI guide session from a preferences edit; other keys stay.
 */
package com.jaltara.snapwhen.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun MutablePreferences.clearAiGuideSession() {
    remove(SettingsStore.KEY_AI_SESSION)
}
