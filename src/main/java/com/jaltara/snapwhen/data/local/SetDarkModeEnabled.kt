/*
 * Writes the dark-mode flag into a preferences edit, replacing the earlier value.
 */
package com.jaltara.snapwhen.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun MutablePreferences.setDarkModeEnabled(enabled: Boolean) {
    set(SettingsStore.KEY_DARK_MODE, enabled)
}
