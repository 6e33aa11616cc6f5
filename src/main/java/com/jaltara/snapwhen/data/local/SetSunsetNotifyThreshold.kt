/*
 * Stores the sunset notification threshold under the notify-threshold key; any Int is written as
 * given.
 */
package com.jaltara.snapwhen.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun MutablePreferences.setSunsetNotifyThreshold(threshold: Int) {
    set(SettingsStore.KEY_NOTIFY_THRESHOLD, threshold)
}
