/*
 * Turns each Preferences snapshot into its address city string for the wrapped collector.
 */
package com.jaltara.snapwhen.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/**
 * 从 Preferences 中提取地理地址市，并发射出去
 */
class SettingsStoreAddressCityCollector(
    private val collector: FlowCollector<String>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A missing key emits "", which looks the same as a stored empty city.
        collector.emit(value[SettingsStore.KEY_ADDRESS_CITY] ?: "")
    }
}
