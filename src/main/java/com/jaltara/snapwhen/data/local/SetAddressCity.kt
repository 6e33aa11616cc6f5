/*
 * Writes the given city into the address-city preference, replacing any earlier value.
 */
package com.jaltara.snapwhen.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun MutablePreferences.setAddressCity(city: String) {
    set(SettingsStore.KEY_ADDRESS_CITY, city)
}
