/*
 * Deletes the given predictions, then resets edit mode, selection and dialog, notifies app state
 * and reloads; any exception shows its message instead.
 */
package com.jaltara.snapwhen.ui.page.prediction

import com.jaltara.snapwhen.app.SnapwhenAppState
import com.jaltara.snapwhen.data.api.UserRepository

/**
 * 批量删除预测。
 */
internal suspend fun PredictionListState.confirmBatchDelete(ids: List<String>) {
    try {
        if (ids.size == 1) {
            UserRepository.deletePrediction(ids[0])
        } else {
            UserRepository.batchDeletePredictions(ids)
        }
        toast("删除成功")
        SnapwhenAppState.notifyPredictionUpdated()
        isEditMode = false
        selectedIds = emptySet()
        showBatchDeleteDialog = false
        loadRecords(true)
    } catch (e: Exception) {
        toast(e.message ?: "删除失败")
    } finally {
        // Clears isDeleting whether the delete succeeded or threw.
        isDeleting = false
    }
}
