/*
 * Wraps the feedback HTTP endpoints as suspend calls on a stateless singleton. Each method builds
 * a path, and for writes a JSON body encoded with ApiClient.json, then hands both to
 * ApiClient.request together with the serializer that decodes the expected result type. Submit and
 * draft share the same request model and differ only in endpoint. Screenshot upload goes through
 * BizMultipartUploader instead of ApiClient, and the String it returns is passed straight back to
 * the caller.
 */
package com.jaltara.snapwhen.data.api

import android.content.Context
import android.net.Uri

import com.jaltara.snapwhen.data.model.DeleteFeedbackResult
import com.jaltara.snapwhen.data.model.FeedbackListResult
import com.jaltara.snapwhen.data.model.FeedbackRecord
import com.jaltara.snapwhen.data.model.SubmitFeedbackRequest
import com.jaltara.snapwhen.data.model.SubmitFeedbackResult
import com.jaltara.snapwhen.data.model.UpdateFeedbackRequest
import com.jaltara.snapwhen.data.net.ApiClient
import com.jaltara.snapwhen.data.net.ApiException
import com.jaltara.snapwhen.data.net.BizMultipartUploader
import java.io.FileNotFoundException

/**
 * 用户反馈接口调用仓库
 */
object FeedbackRepository {
    /**
     * Passed as the tag argument on every ApiClient.request call here, so all calls in this object
     * share it.
     */
    private const val TAG = "FeedbackRepository"

    // ==========================================================
    // 反馈管理
    // ==========================================================
    suspend fun submitFeedback(
        title: String,
        type: String = "feature",
        content: String,
        screenshots: List<String> = emptyList(),
        contact: String = ""
    ): SubmitFeedbackResult {
        // The body is identical to the one in saveDraft, so a field added to SubmitFeedbackRequest
        // must be passed in both methods.
        val body = SubmitFeedbackRequest(
            title = title,
            type = type,
            content = content,
            screenshots = screenshots,
            contact = contact
        )
        return ApiClient.request(
            path = "/api/feedback/submit",
            method = "POST",
            body = ApiClient.json.encodeToString(SubmitFeedbackRequest.serializer(), body),
            serializer = SubmitFeedbackResult.serializer(),
            tag = TAG
        )
    }

    /**
     * Takes the same arguments and builds the same body as submitFeedback, but posts to the draft
     * endpoint, so the server can tell the two apart only by path.
     */
    suspend fun saveDraft(
        title: String,
        type: String = "feature",
        content: String,
        screenshots: List<String> = emptyList(),
        contact: String = ""
    ): SubmitFeedbackResult {
        val body = SubmitFeedbackRequest(
            title = title,
            type = type,
            content = content,
            screenshots = screenshots,
            contact = contact
        )
        return ApiClient.request(
            path = "/api/feedback/draft",
            method = "POST",
            body = ApiClient.json.encodeToString(SubmitFeedbackRequest.serializer(), body),
            serializer = SubmitFeedbackResult.serializer(),
            tag = TAG
        )
    }

    suspend fun getFeedbackList(
        page: Int = 1,
        size: Int = 10,
        type: String? = null,
        status: String? = null,
        keyword: String? = null
    ): FeedbackListResult {
        // page and size are always sent, so the query is never empty even when every filter is
        // null.
        val params = mutableListOf("page=$page", "size=$size")
        // Null and empty strings are both treated as no filter, so the parameter is left out
        // entirely.
        if (!type.isNullOrEmpty()) params.add("type=$type")
        if (!status.isNullOrEmpty()) params.add("status=$status")
        if (!keyword.isNullOrEmpty()) {
            // Only keyword is percent-encoded; for example keyword "a b" with defaults gives
            // "?page=1&size=10&keyword=a%20b".
            params.add("keyword=${Uri.encode(keyword)}")
        }
        // The query is appended to the path string rather than passed separately, so the leading
        // "?" is added here.
        val query = "?" + params.joinToString("&")
        return ApiClient.request(
            path = "/api/feedback/list$query",
            method = "GET",
            serializer = FeedbackListResult.serializer(),
            tag = TAG
        )
    }

    /**
     * feedbackId is placed into the path as given; detail, update and delete all use this same
     * path and differ only by method.
     */
    suspend fun getFeedbackDetail(feedbackId: String): FeedbackRecord {
        return ApiClient.request(
            path = "/api/feedback/$feedbackId",
            method = "GET",
            serializer = FeedbackRecord.serializer(),
            tag = TAG
        )
    }

    suspend fun updateFeedback(
        feedbackId: String,
        data: UpdateFeedbackRequest
    ): FeedbackRecord {
        return ApiClient.request(
            path = "/api/feedback/$feedbackId",
            method = "PUT",
            body = ApiClient.json.encodeToString(UpdateFeedbackRequest.serializer(), data),
            serializer = FeedbackRecord.serializer(),
            tag = TAG
        )
    }

    suspend fun deleteFeedback(feedbackId: String): DeleteFeedbackResult {
        return ApiClient.request(
            path = "/api/feedback/$feedbackId",
            method = "DELETE",
            serializer = DeleteFeedbackResult.serializer(),
            tag = TAG
        )
    }

    // ==========================================================
    // 截图上传
    // ==========================================================
    @Throws(ApiException::class, FileNotFoundException::class)
    suspend fun uploadScreenshot(
        context: Context,
        uri: Uri
    ): String {
        // The file name and business type are fixed, so every upload is labelled "screenshot.jpg"
        // whatever the source Uri holds.
        return BizMultipartUploader.upload(
            context = context,
            uri = uri,
            fileName = "screenshot.jpg",
            bizType = "feedback_screenshot",
            path = "/api/file/upload"
        )
    }
}
