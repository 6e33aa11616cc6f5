/*
 * Writes the sunset-notification flag under the notify-enabled key, replacing the earlier value.
 */
package com.jaltara.snapwhen.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun MutablePreferences.setSunsetNotifyEnabled(enabled: Boolean) {
    set(SettingsStore.KEY_NOTIFY_ENABLED, enabled)
}
