/*
 * Keeps recent location strings in an in-memory singleton, truncating every assignment.
 */
package com.jaltara.snapwhen.ui.page.prediction

internal object RecentPredictionLocationStore {
    // 最多保留 5 个最近地点
    var locations: List<String> = emptyList()
        set(value) {
            field = value.take(5)
        }
}
