/*
 * Exposes a Preferences flow as a Flow<String> of address cities, reading upstream only while
 * collected.
 */
package com.jaltara.snapwhen.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * 包装原始的 Preferences Flow 为 Flow<String>，提取地址城市
 */
class SettingsStoreAddressCityFlow(
    private val flow: Flow<Preferences>
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        // One upstream emission yields exactly one city string.
        flow.collect(SettingsStoreAddressCityCollector(collector))
    }
}
