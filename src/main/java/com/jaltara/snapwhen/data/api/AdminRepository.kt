/*
 * Exposes the admin HTTP endpoints as suspend functions, each returning a decoded model. Every
 * call goes through ApiClient.request with the same tag. Reads use the private get helper, and
 * state changes use operate. The two calls that carry data, batch photo delete and feedback reply,
 * encode a request object with ApiClient.json instead. List methods build a query that starts with
 * page and size, then append each filter only when it is set, passing string values through
 * Uri.encode. The object holds nothing but the constant tag, so its calls need no particular
 * order.
 */
package com.jaltara.snapwhen.data.api

import android.net.Uri
import com.jaltara.snapwhen.data.model.AdminPageResult
import com.jaltara.snapwhen.data.model.BatchDeletePhotosRequest
import com.jaltara.snapwhen.data.model.DashboardStats
import com.jaltara.snapwhen.data.model.FeedbackAdminDetail
import com.jaltara.snapwhen.data.model.FeedbackAdminItem
import com.jaltara.snapwhen.data.model.FeedbackAdminStats
import com.jaltara.snapwhen.data.model.FeedbackReplyRequest
import com.jaltara.snapwhen.data.model.LogAction
import com.jaltara.snapwhen.data.model.LogAdminDetail
import com.jaltara.snapwhen.data.model.LogAdminItem
import com.jaltara.snapwhen.data.model.LogStats
import com.jaltara.snapwhen.data.model.NoticeAdminDetail
import com.jaltara.snapwhen.data.model.NoticeAdminItem
import com.jaltara.snapwhen.data.model.OperationResult
import com.jaltara.snapwhen.data.model.PhotoAdminDetail
import com.jaltara.snapwhen.data.model.PhotoAdminItem
import com.jaltara.snapwhen.data.model.PhotoReviewAdminDetail
import com.jaltara.snapwhen.data.model.PhotoReviewAdminItem
import com.jaltara.snapwhen.data.model.PredictionAdminDetail
import com.jaltara.snapwhen.data.model.PredictionAdminItem
import com.jaltara.snapwhen.data.model.PredictionAdminStats
import com.jaltara.snapwhen.data.model.UserAdminDetail
import com.jaltara.snapwhen.data.model.UserAdminItem
import com.jaltara.snapwhen.data.model.UserAdminStats
import com.jaltara.snapwhen.data.net.ApiClient
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.serializer

object AdminRepository {

    private const val TAG = "AdminRepository"

    /**
     * Because T is reified, serializer<T>() is picked from the return type declared at each call
     * site, so getDashboardStats decodes into DashboardStats without naming a serializer. No body
     * argument is passed here, unlike operate.
     */
    private suspend inline fun <reified T> get(path: String): T =
        ApiClient.request(path, "GET", serializer = serializer<T>(), tag = TAG)

    // Modifying calls send an empty body rather than none
    private suspend inline fun <reified T> operate(path: String, method: String): T =
        ApiClient.request(path, method, body = "", serializer = serializer<T>(), tag = TAG)

    suspend fun getDashboardStats(): DashboardStats = get("/admin/dashboard/stats")

    suspend fun getUserStats(): UserAdminStats = get("/admin/user/stats")

    suspend fun getUserList(
        page: Int, size: Int,
        keyword: String? = null, role: Int? = null, status: Int? = null
    ): AdminPageResult<UserAdminItem> {
        // Parameters are appended in a fixed order. For example, page=1, size=20, keyword "a b"
        // and role=2 give "/admin/user/list?page=1&size=20&keyword=a%20b&role=2". An empty keyword
        // is dropped like null, but role and status are only checked for null, so a 0 is still
        // sent.
        val params = mutableListOf("page=$page", "size=$size")
        if (!keyword.isNullOrEmpty()) params.add("keyword=${Uri.encode(keyword)}")
        if (role != null) params.add("role=$role")
        if (status != null) params.add("status=$status")
        return get("/admin/user/list?${params.joinToString("&")}")
    }

    suspend fun getUserDetail(id: String): UserAdminDetail = get("/admin/user/$id")

    /**
     * The Int status goes straight into the query without encoding. PUT goes through operate, so
     * the request carries an empty body.
     */
    suspend fun updateUserStatus(id: String, status: Int): OperationResult =
        operate("/admin/user/$id/status?status=$status", "PUT")

    suspend fun unlockUser(id: String): OperationResult =
        operate("/admin/user/$id/unlock", "PUT")

    suspend fun updateUserRole(id: String, role: Int): OperationResult =
        operate("/admin/user/$id/role?role=$role", "PUT")

    suspend fun getPhotoList(
        page: Int, size: Int,
        bizType: String? = null, userId: String? = null
    ): AdminPageResult<PhotoAdminItem> {
        val params = mutableListOf("page=$page", "size=$size")
        if (!bizType.isNullOrEmpty()) params.add("bizType=${Uri.encode(bizType)}")
        if (!userId.isNullOrEmpty()) params.add("userId=${Uri.encode(userId)}")
        return get("/admin/photo/list?${params.joinToString("&")}")
    }

    suspend fun getPhotoDetail(id: String): PhotoAdminDetail = get("/admin/photo/$id")

    suspend fun deletePhoto(id: String): OperationResult =
        operate("/admin/photo/$id", "DELETE")

    /**
     * Uses ApiClient.request directly because operate can only send an empty body. Here the ids
     * travel as a JSON-encoded BatchDeletePhotosRequest. An empty list is still encoded and
     * posted.
     */
    suspend fun batchDeletePhotos(fileIds: List<String>): OperationResult =
        ApiClient.request(
            path = "/admin/photo/batch-delete", method = "POST",
            body = ApiClient.json.encodeToString(BatchDeletePhotosRequest.serializer(), BatchDeletePhotosRequest(fileIds)),
            serializer = serializer<OperationResult>(), tag = TAG
        )

    suspend fun getFeedbackStats(): FeedbackAdminStats = get("/admin/feedback/stats")

    suspend fun getFeedbackList(
        page: Int, size: Int,
        status: String? = null, type: String? = null
    ): AdminPageResult<FeedbackAdminItem> {
        val params = mutableListOf("page=$page", "size=$size")
        if (!status.isNullOrEmpty()) params.add("status=${Uri.encode(status)}")
        if (!type.isNullOrEmpty()) params.add("type=${Uri.encode(type)}")
        return get("/admin/feedback/list?${params.joinToString("&")}")
    }

    suspend fun getFeedbackDetail(id: Int): FeedbackAdminDetail =
        get("/admin/feedback/$id")

    /**
     * The reply text goes in the JSON body rather than the query, so it needs no Uri.encode.
     */
    suspend fun replyFeedback(id: Int, reply: String): OperationResult =
        ApiClient.request(
            path = "/admin/feedback/$id/reply", method = "POST",
            body = ApiClient.json.encodeToString(FeedbackReplyRequest.serializer(), FeedbackReplyRequest(reply)),
            serializer = serializer<OperationResult>(), tag = TAG
        )

    /**
     * Unlike the Int status in updateUserStatus, this status is a string, so it is percent-encoded
     * before going into the query.
     */
    suspend fun updateFeedbackStatus(id: Int, status: String): OperationResult =
        operate("/admin/feedback/$id/status?status=${Uri.encode(status)}", "PUT")

    suspend fun getPredictionList(
        page: Int, size: Int,
        status: String? = null, needReview: Boolean? = null
    ): AdminPageResult<PredictionAdminItem> {
        val params = mutableListOf("page=$page", "size=$size")
        if (!status.isNullOrEmpty()) params.add("status=${Uri.encode(status)}")
        // Only null omits this filter, so false is sent as "needReview=false" and narrows the list
        // rather than being ignored.
        if (needReview != null) params.add("needReview=$needReview")
        return get("/admin/prediction/list?${params.joinToString("&")}")
    }

    suspend fun getPredictionDetail(id: String): PredictionAdminDetail =
        get("/admin/prediction/$id")

    suspend fun getPredictionStats(): PredictionAdminStats =
        get("/admin/prediction/stats")

    suspend fun getNoticeList(
        page: Int, size: Int,
        type: String? = null, status: String? = null, keyword: String? = null
    ): AdminPageResult<NoticeAdminItem> {
        val params = mutableListOf("page=$page", "size=$size")
        if (!type.isNullOrEmpty()) params.add("type=${Uri.encode(type)}")
        if (!status.isNullOrEmpty()) params.add("status=${Uri.encode(status)}")
        if (!keyword.isNullOrEmpty()) params.add("keyword=${Uri.encode(keyword)}")
        return get("/admin/notice/list?${params.joinToString("&")}")
    }

    suspend fun getNoticeDetail(noticeId: String): NoticeAdminDetail =
        get("/admin/notice/$noticeId")

    suspend fun deleteNotice(noticeId: String) {
        // The response is decoded as a JsonElement, which accepts any JSON shape, and is then
        // discarded, so callers get Unit. Errors surface however ApiClient.request reports them.
        ApiClient.request("/admin/notice/$noticeId", "DELETE", serializer = serializer<JsonElement>(), tag = TAG)
    }

    suspend fun getLogList(
        page: Int, size: Int,
        userId: String? = null, action: String? = null,
        category: String? = null, result: String? = null,
        subject: String? = null, startDate: String? = null,
        endDate: String? = null, keyword: String? = null
    ): AdminPageResult<LogAdminItem> {
        // Up to eight optional filters follow page and size in this fixed order. Empty strings
        // count as unset. The date strings are passed through only encoded, with no parsing or
        // format check.
        val params = mutableListOf("page=$page", "size=$size")
        if (!userId.isNullOrEmpty()) params.add("userId=${Uri.encode(userId)}")
        if (!action.isNullOrEmpty()) params.add("action=${Uri.encode(action)}")
        if (!category.isNullOrEmpty()) params.add("category=${Uri.encode(category)}")
        if (!result.isNullOrEmpty()) params.add("result=${Uri.encode(result)}")
        if (!subject.isNullOrEmpty()) params.add("subject=${Uri.encode(subject)}")
        if (!startDate.isNullOrEmpty()) params.add("startDate=${Uri.encode(startDate)}")
        if (!endDate.isNullOrEmpty()) params.add("endDate=${Uri.encode(endDate)}")
        if (!keyword.isNullOrEmpty()) params.add("keyword=${Uri.encode(keyword)}")
        return get("/admin/log/list?${params.joinToString("&")}")
    }

    suspend fun getLogDetail(id: String): LogAdminDetail = get("/admin/log/$id")

    suspend fun getLogStats(): LogStats = get("/admin/log/stats")

    suspend fun getLogActions(category: String? = null): List<LogAction> {
        // There is no page or size here, so the query is either empty or starts with "?". For
        // example, category "auth" gives "/admin/log/actions?category=auth", while null or ""
        // gives "/admin/log/actions". The result decodes as a plain list, not a page.
        val query = if (!category.isNullOrEmpty()) "?category=${Uri.encode(category)}" else ""
        return get("/admin/log/actions$query")
    }

    suspend fun getPhotoReviewList(
        page: Int, size: Int, quality: String? = null
    ): AdminPageResult<PhotoReviewAdminItem> {
        val params = mutableListOf("page=$page", "size=$size")
        // Quality is the only filter; empty or null returns the unfiltered page.
        if (!quality.isNullOrEmpty()) params.add("quality=${Uri.encode(quality)}")
        return get("/admin/photo-review/list?${params.joinToString("&")}")
    }

    suspend fun getPhotoReviewDetail(id: String): PhotoReviewAdminDetail =
        get("/admin/photo-review/$id")

    suspend fun updateReviewQuality(id: String, quality: String): OperationResult =
        operate("/admin/photo-review/$id/quality?quality=${Uri.encode(quality)}", "PUT")
}
