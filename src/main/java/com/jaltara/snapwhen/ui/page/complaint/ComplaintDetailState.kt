/*
 * Holds Compose-observable state for one complaint's detail screen. load() launches a coroutine on
 * the given scope that fetches the item from ComplaintRepository into detail, or puts the error
 * message into toastMessage, and clears loading either way.
 */
package com.jaltara.snapwhen.ui.page.complaint

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import com.jaltara.snapwhen.data.api.ComplaintRepository
import com.jaltara.snapwhen.data.model.ComplaintItem

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ComplaintDetailState(
    private val scope: CoroutineScope,
    private val complaintId: String
) {
    var detail by mutableStateOf<ComplaintItem?>(null)
    var loading by mutableStateOf(true)
    var toastMessage by mutableStateOf<String?>(null)

    fun load() {
        // An empty id never fetches, so loading ends with detail still null.
        if (complaintId.isEmpty()) {
            loading = false
            return
        }
        loading = true
        scope.launch {
            try {
                detail = ComplaintRepository.getComplaintDetail(complaintId)
            } catch (e: Exception) {
                toastMessage = e.message ?: "加载失败"
            } finally {
                loading = false
            }
        }
    }
}
