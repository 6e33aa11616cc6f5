/*
 * Turns each Preferences snapshot into its navigation app setting for the wrapped collector.
 */
package com.jaltara.snapwhen.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/**
 * 从 Preferences 中提取导航应用设置（缺省为空字符串），并发射出去
 */
class SettingsStoreNavAppCollector(
    private val collector: FlowCollector<String>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // An unset preference and a stored empty value look the same downstream.
        collector.emit(value[SettingsStore.KEY_NAV_APP] ?: "")
    }
}
