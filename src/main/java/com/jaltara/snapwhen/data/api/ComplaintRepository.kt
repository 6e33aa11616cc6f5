/*
 * Turns the complaint, appeal and evidence-upload endpoints into suspend calls. Each call builds a
 * path, JSON-encodes any request model with ApiClient.json, and passes path, method, body and a
 * result serializer to ApiClient.request, whose serializer fixes the returned type. Submit calls
 * return only the id from the decoded reply, while list and detail calls return the decoded model
 * unchanged. Evidence files go through BizMultipartUploader instead. The object keeps no state
 * apart from the TAG constant, so its calls can run in any order.
 */
package com.jaltara.snapwhen.data.api

import android.content.Context
import android.net.Uri

import com.jaltara.snapwhen.data.model.AppealItem
import com.jaltara.snapwhen.data.model.AppealPageResult
import com.jaltara.snapwhen.data.model.ComplaintItem
import com.jaltara.snapwhen.data.model.ComplaintPageResult
import com.jaltara.snapwhen.data.model.SubmitAppealRequest
import com.jaltara.snapwhen.data.model.SubmitComplaintRequest
import com.jaltara.snapwhen.data.net.ApiClient
import com.jaltara.snapwhen.data.net.ApiException
import com.jaltara.snapwhen.data.net.BizMultipartUploader
import java.io.FileNotFoundException

object ComplaintRepository {

    private const val TAG = "ComplaintRepository"

    // ── 提交举报 ──

    /** 提交举报，返回 complaintId */
    suspend fun submitComplaint(request: SubmitComplaintRequest): String {
        // Encoding with the shared ApiClient.json instance, not a local Json, makes its
        // configuration apply to the body.
        val body = ApiClient.json.encodeToString(SubmitComplaintRequest.serializer(), request)
        val data = ApiClient.request(
            path = "/api/complaint/submit",
            method = "POST",
            body = body,
            serializer = ComplaintSubmitData.serializer(),
            tag = TAG
        )
        // Only complaintId reaches the caller, and any other reply fields are dropped.
        return data.complaintId
    }

    /** 查询我的举报列表 */
    suspend fun listMyComplaints(page: Int, size: Int): ComplaintPageResult {
        // page and size are Ints, so they need no encoding and get no range check here; page=2,
        // size=20 gives "/api/complaint/list?page=2&size=20".
        val path = "/api/complaint/list?page=$page&size=$size"
        return ApiClient.request(path, "GET", serializer = ComplaintPageResult.serializer(), tag = TAG)
    }

    /** 查询举报详情 */
    suspend fun getComplaintDetail(complaintId: String): ComplaintItem {
        // Uri.encode keeps the id inside one path segment; "a/b" becomes "a%2Fb".
        return ApiClient.request(
            path = "/api/complaint/${Uri.encode(complaintId)}",
            method = "GET",
            serializer = ComplaintItem.serializer(),
            tag = TAG
        )
    }

    /** 检查对象是否有开放中的举报 */
    suspend fun checkComplaintOpen(targetType: String, targetId: String): Boolean {
        // Each value is encoded on its own, so an "&" or "=" inside targetId cannot add or split
        // query parameters.
        val path = "/api/complaint/check?targetType=${Uri.encode(targetType)}&targetId=${Uri.encode(targetId)}"
        val data = ApiClient.request(path, "GET", serializer = ComplaintCheckData.serializer(), tag = TAG)
        // hasOpen defaults to false, so a reply without that field counts as no open complaint.
        return data.hasOpen
    }

    // ── 提交申诉 ──

    /** 提交申诉，返回 appealId */
    suspend fun submitAppeal(request: SubmitAppealRequest): String {
        val body = ApiClient.json.encodeToString(SubmitAppealRequest.serializer(), request)
        val data = ApiClient.request(
            path = "/api/appeal/submit",
            method = "POST",
            body = body,
            serializer = AppealSubmitData.serializer(),
            tag = TAG
        )
        // Only appealId is returned, the same way submitComplaint returns complaintId.
        return data.appealId
    }

    /** 查询我的申诉列表 */
    suspend fun listMyAppeals(page: Int, size: Int): AppealPageResult {
        val path = "/api/appeal/list?page=$page&size=$size"
        return ApiClient.request(path, "GET", serializer = AppealPageResult.serializer(), tag = TAG)
    }

    /** 查询申诉详情 */
    suspend fun getAppealDetail(appealId: String): AppealItem {
        return ApiClient.request(
            path = "/api/appeal/${Uri.encode(appealId)}",
            method = "GET",
            serializer = AppealItem.serializer(),
            tag = TAG
        )
    }

    // ── 证据上传 ──

    @Throws(ApiException::class, FileNotFoundException::class)
    suspend fun uploadEvidence(context: Context, uri: Uri): String {
        // The file name is always "evidence.jpg", whatever the uri points to. @Throws shows
        // ApiException and FileNotFoundException to Java callers as checked exceptions.
        return BizMultipartUploader.upload(
            context = context,
            uri = uri,
            fileName = "evidence.jpg",
            bizType = "complaint_evidence",
            path = "/api/file/upload"
        )
    }
}
