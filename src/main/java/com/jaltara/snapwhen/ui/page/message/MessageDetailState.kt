/*
 * Loads one notice's detail into Compose state and derives an optional navigation action from its
 * business type. load() fetches through NoticeRepository on the given scope and stores the detail
 * and the action. If the notice is unread, it also starts a separate markRead coroutine, which
 * tells SnapwhenAppState and marks the local copy read. Fetch errors land in errorMsg, and loading
 * is cleared in finally either way.
 */
package com.jaltara.snapwhen.ui.page.message

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.jaltara.snapwhen.app.SnapwhenAppState
import com.jaltara.snapwhen.data.api.NoticeRepository
import com.jaltara.snapwhen.data.model.NoticeDetail
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class MessageDetailState(
    private val scope: CoroutineScope,
    private val noticeId: String
) {
    var detail by mutableStateOf<NoticeDetail?>(null)
    var bizAction by mutableStateOf<BizAction?>(null)
    var loading by mutableStateOf(true)
    var errorMsg by mutableStateOf("")
    var toastMessage by mutableStateOf<String?>(null)

    fun load() {
        if (noticeId.isEmpty()) {
            // loading starts true, so it must be cleared here, or an empty id would leave it set
            // with no request running.
            loading = false; errorMsg = "消息ID缺失"; return
        }
        loading = true; errorMsg = ""
        scope.launch {
            try {
                val d = NoticeRepository.getDetail(noticeId)
                detail = d
                bizAction = resolveBizAction(d)
                // An isRead of 0 means unread; markRead launches its own coroutine, so loading
                // ends without waiting for it.
                if (d.isRead == 0) markRead()
            } catch (e: Exception) {
                errorMsg = e.message ?: "加载失败"
            } finally {
                loading = false
            }
        }
    }

    private fun markRead() {
        scope.launch {
            try {
                NoticeRepository.markRead(noticeId)
                SnapwhenAppState.notifyNoticeUpdated()
                // Runs only after both calls succeed, and copies only when detail is still
                // non-null.
                detail = detail?.copy(isRead = 1)
            } catch (e: Exception) {
                // failures are silently ignored
            }
        }
    }

    private fun resolveBizAction(notice: NoticeDetail): BizAction? {
        val bt = notice.bizType ?: return null
        val bi = notice.bizId ?: return null
        // A null or empty bizId, or a bizType not matched below, gives no action.
        if (bi.isEmpty()) return null
        return when (bt) {
            "SPOT_AUDIT" -> BizAction("查看机位", "SpotDetail", "spotId", bi)
            "CONTENT_DISPOSAL" -> BizAction("申请申诉", "AppealSubmit", "complaintId", bi)
            "APPEAL_RESULT" -> BizAction("查看申诉详情", "AppealDetail", "appealId", bi)
            "COMPLAINT_RESULT" -> BizAction("查看举报详情", "ComplaintDetail", "complaintId", bi)
            else -> null
        }
    }
}
