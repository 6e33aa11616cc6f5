/*
 * Stores the home cache string under its key, replacing any earlier cache.
 */
package com.jaltara.snapwhen.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun MutablePreferences.setHomeCache(json: String) {
    set(SettingsStore.KEY_HOME_CACHE, json)
}
