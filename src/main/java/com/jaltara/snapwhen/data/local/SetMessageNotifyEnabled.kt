/*
 * Writes the message-notification flag into a preferences edit, replacing the earlier value.
 */
package com.jaltara.snapwhen.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun MutablePreferences.setMessageNotifyEnabled(enabled: Boolean) {
    set(SettingsStore.KEY_MESSAGE_NOTIFY, enabled)
}
