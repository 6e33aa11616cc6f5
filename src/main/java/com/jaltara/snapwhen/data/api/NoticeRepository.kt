/*
 * Wraps the notice HTTP endpoints as suspend calls on ApiClient: user-side listing, detail, stats,
 * marking read and batch delete, plus app/admin publishing and admin user search. Each call builds
 * a path, optionally encodes a request object with ApiClient.json, and either decodes a typed
 * result through a serializer or reads a raw JsonElement when the server returns a bare count. No
 * state is kept; TAG is only passed along to every request.
 */
package com.jaltara.snapwhen.data.api

import android.net.Uri
import com.jaltara.snapwhen.data.model.NoticeBatchDeleteRequest
import com.jaltara.snapwhen.data.model.NoticeDetail
import com.jaltara.snapwhen.data.model.NoticeListResult
import com.jaltara.snapwhen.data.model.NoticePublishRequest
import com.jaltara.snapwhen.data.model.NoticePublishResult
import com.jaltara.snapwhen.data.model.NoticeSearchUser
import com.jaltara.snapwhen.data.model.NoticeStats
import com.jaltara.snapwhen.data.net.ApiClient
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive

/**
 * 通知公告仓库。
 *
 * 用户端：
 * - GET  /api/notice/list
 * - GET  /api/notice/stats
 * - GET  /api/notice/{id}
 * - PUT  /api/notice/{id}/read
 * - PUT  /api/notice/read-all
 * - DELETE /api/notice/batch      body:{ids}
 *
 * 发布端点：
 * - POST /api/notice/publish      APP 发布
 * - POST /admin/notice/publish    管理员发布
 * - GET  /admin/notice/search-users  定向搜索
 */
object NoticeRepository {
    private const val TAG = "NoticeRepository"

    /**
     * The query values are ints and a boolean, so they are interpolated without encoding;
     * getList(2) requests "/api/notice/list?page=2&size=10&onlyUnread=false".
     */
    suspend fun getList(page: Int = 1, size: Int = 10, onlyUnread: Boolean = false): NoticeListResult =
        ApiClient.request(
            path = "/api/notice/list?page=$page&size=$size&onlyUnread=$onlyUnread",
            method = "GET",
            serializer = NoticeListResult.serializer(),
            tag = TAG,
        )

    /**
     * The id becomes a path segment as given.
     */
    suspend fun getDetail(noticeId: String): NoticeDetail =
        ApiClient.request(
            path = "/api/notice/$noticeId",
            method = "GET",
            serializer = NoticeDetail.serializer(),
            tag = TAG,
        )

    suspend fun getStats(): NoticeStats =
        ApiClient.request(
            path = "/api/notice/stats",
            method = "GET",
            serializer = NoticeStats.serializer(),
            tag = TAG,
        )

    suspend fun markRead(noticeId: String) {
        // The PUT carries an empty body. The response is decoded as a generic JsonElement and
        // discarded, so any JSON shape the server returns is accepted.
        ApiClient.request(
            path = "/api/notice/$noticeId/read",
            method = "PUT",
            body = "",
            serializer = JsonElement.serializer(),
            tag = TAG,
        )
    }

    /** 标记全部已读，返回标记数量。 */
    suspend fun markAllRead(): Int {
        val result = ApiClient.requestElement(
            path = "/api/notice/read-all",
            method = "PUT",
            bodyJson = "",
            tag = TAG,
        )
        // The count is read only from a primitive. A string or number such as "3" gives 3, while
        // an object, array, JsonNull or non-integer text all give 0.
        return (result as? JsonPrimitive)?.content?.toIntOrNull() ?: 0
    }

    /** 批量删除选中通知，返回删除数量。 */
    suspend fun batchDelete(noticeIds: List<String>): Int {
        // The ids are wrapped in NoticeBatchDeleteRequest and sent as the JSON body. An empty list
        // is still sent as-is.
        val body = ApiClient.json.encodeToString(
            NoticeBatchDeleteRequest.serializer(),
            NoticeBatchDeleteRequest(noticeIds),
        )
        // This DELETE carries a body, which is why requestElement with bodyJson is used rather
        // than a query string.
        val result = ApiClient.requestElement(
            path = "/api/notice/batch",
            method = "DELETE",
            bodyJson = body,
            tag = TAG,
        )
        // The same parsing as markAllRead applies, so an unexpected response shape reads as 0
        // deleted.
        return (result as? JsonPrimitive)?.content?.toIntOrNull() ?: 0
    }

    /**
     * APP 发布通知。
     * @param type 默认 "system"
     * @param targetAudience 默认 "all"
     */
    suspend fun publishByApp(
        title: String,
        content: String,
        type: String = "system",
        targetAudience: String = "all",
    ): NoticePublishResult {
        // targetUserIds is not passed here, so app publishing always uses the request class's
        // default for it.
        val body = ApiClient.json.encodeToString(
            NoticePublishRequest.serializer(),
            NoticePublishRequest(
                title = title,
                content = content,
                type = type,
                targetAudience = targetAudience,
            ),
        )
        return ApiClient.request(
            path = "/api/notice/publish",
            method = "POST",
            body = body,
            serializer = NoticePublishResult.serializer(),
            tag = TAG,
        )
    }

    /** 管理员发布通知。targetAudience=selected 时才携带 targetUserIds。 */
    suspend fun publishByAdmin(
        title: String,
        content: String,
        type: String = "system",
        targetAudience: String = "all",
        targetUserIds: List<String>? = null,
    ): NoticePublishResult {
        // The user ids survive only when the audience is exactly "selected" and the list is
        // non-empty. Audience "all" with ["u1"], or "selected" with an empty list, both send null.
        val body = ApiClient.json.encodeToString(
            NoticePublishRequest.serializer(),
            NoticePublishRequest(
                title = title,
                content = content,
                type = type,
                targetAudience = targetAudience,
                // selected 以外受众的 userIds 前端不传，避免脏数据
                targetUserIds = if (targetAudience == "selected" && !targetUserIds.isNullOrEmpty()) targetUserIds else null,
            ),
        )
        // Same request shape as publishByApp, but sent to the admin path.
        return ApiClient.request(
            path = "/admin/notice/publish",
            method = "POST",
            body = body,
            serializer = NoticePublishResult.serializer(),
            tag = TAG,
        )
    }

    /** 管理员定向发布的用户搜索。 */
    suspend fun searchUsers(keyword: String): List<NoticeSearchUser> =
        ApiClient.request(
            path = "/admin/notice/search-users?keyword=${Uri.encode(keyword)}",
            method = "GET",
            serializer = ListSerializer(NoticeSearchUser.serializer()),
            tag = TAG,
        )
}
