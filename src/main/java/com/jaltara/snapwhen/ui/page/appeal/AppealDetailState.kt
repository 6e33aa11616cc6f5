/*
 * Holds observable loading state for one appeal's detail: load() fetches it in the given scope,
 * keeps either the result or an error message for a toast, and clears the loading flag either way.
 */
package com.jaltara.snapwhen.ui.page.appeal

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import com.jaltara.snapwhen.data.api.ComplaintRepository
import com.jaltara.snapwhen.data.model.AppealItem

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class AppealDetailState(
    private val scope: CoroutineScope,
    private val appealId: String,
) {
    var detail by mutableStateOf<AppealItem?>(null)
    var loading by mutableStateOf(true)
    var toastMessage by mutableStateOf<String?>(null)

    fun load() {
        // An empty id skips the fetch and just ends loading, leaving detail null.
        if (appealId.isEmpty()) {
            loading = false
            return
        }
        loading = true
        scope.launch {
            try {
                detail = ComplaintRepository.getAppealDetail(appealId)
            } catch (e: Exception) {
                toastMessage = e.message ?: "加载失败"
            } finally {
                loading = false
            }
        }
    }
}
