/*
 * Adds a record id to the notified-id set, starting from an empty set when the key is absent; a
 * repeated id leaves the set unchanged.
 */
package com.jaltara.snapwhen.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun MutablePreferences.markNotified(recordId: String) {
    val current = get(SettingsStore.KEY_NOTIFIED_IDS) ?: emptySet()
    set(SettingsStore.KEY_NOTIFIED_IDS, current + recordId)
}
