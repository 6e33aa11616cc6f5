/*
 * Deletes the record, then pops navigation only if deleteRecord returns without throwing.
 */
package com.jaltara.snapwhen.ui.page.prediction

import com.jaltara.snapwhen.ui.nav.AppNav

/**
 * 删除记录并返回上一页。
 */
internal suspend fun deleteRecordAndPop(state: PredictionDetailState) {
    state.deleteRecord()
    AppNav.pop()
}
