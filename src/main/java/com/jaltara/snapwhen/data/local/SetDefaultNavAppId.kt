/*
 * Saves the given app id under the nav-app key, replacing any earlier choice.
 */
package com.jaltara.snapwhen.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun MutablePreferences.setDefaultNavAppId(appId: String) {
    set(SettingsStore.KEY_NAV_APP, appId)
}
