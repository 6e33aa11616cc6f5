/*
 * Wraps the spot-share HTTP endpoints. Each suspend function builds a path, URL-encoding free-text
 * query values. It passes the method, an optional JSON body and a response serializer to
 * ApiClient.request under the shared TAG, and returns the decoded model. Create and resubmit both
 * encode SaveSpotShareRequest with ApiClient.json and decode a SpotShareDetail, so callers get the
 * saved record back. Photos go through BizMultipartUploader rather than ApiClient. The object
 * holds no state beyond TAG, so calls need no particular order.
 */
package com.jaltara.snapwhen.data.api

import android.content.Context
import android.net.Uri

import com.jaltara.snapwhen.data.model.HighScoreRecord
import com.jaltara.snapwhen.data.model.MySpotListResult
import com.jaltara.snapwhen.data.model.MySpotQuery
import com.jaltara.snapwhen.data.model.NicknameCheckResult
import com.jaltara.snapwhen.data.model.SaveSpotShareRequest
import com.jaltara.snapwhen.data.model.SpotCity
import com.jaltara.snapwhen.data.model.SpotListQuery
import com.jaltara.snapwhen.data.model.SpotListResult
import com.jaltara.snapwhen.data.model.SpotShareDetail
import com.jaltara.snapwhen.data.net.ApiClient
import com.jaltara.snapwhen.data.net.ApiException
import com.jaltara.snapwhen.data.net.BizMultipartUploader
import com.jaltara.snapwhen.domain.util.normalizePredictTypeMode

import java.io.FileNotFoundException

import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.JsonElement

/**
 * 全球摄影点（SpotShare）数据层。
 */
object SpotCommunityRepository {

    private const val TAG = "SpotCommunityRepository"

    suspend fun listSpots(query: SpotListQuery): SpotListResult {
        // Only cityCode goes through Uri.encode; sortBy, page and size are inserted as their plain
        // string forms.
        var path = "/api/spot/list?cityCode=${Uri.encode(query.cityCode)}&sortBy=${query.sortBy}&page=${query.page}&size=${query.size}"
        // Coordinates are appended only as a pair: if just one of latitude or longitude is set,
        // neither is sent.
        if (query.latitude != null && query.longitude != null) {
            path += "&latitude=${query.latitude}&longitude=${query.longitude}"
        }
        val typeMode = normalizePredictTypeMode(query.predictType)
        // The normalized value "all" leaves out the predictType parameter entirely, so the list is
        // unfiltered; any other normalized mode is sent as the filter.
        if (typeMode != "all") path += "&predictType=$typeMode"
        return ApiClient.request(path, "GET", serializer = SpotListResult.serializer(), tag = TAG)
    }

    suspend fun getSpotDetail(id: Long): SpotShareDetail =
        ApiClient.request("/api/spot/$id", "GET", serializer = SpotShareDetail.serializer(), tag = TAG)

    suspend fun createSpotShare(request: SaveSpotShareRequest): SpotShareDetail =
        ApiClient.request(
            "/api/spot/share",
            "POST",
            ApiClient.json.encodeToString(SaveSpotShareRequest.serializer(), request),
            SpotShareDetail.serializer(),
            tag = TAG,
        )

    suspend fun mySpotShares(query: MySpotQuery): MySpotListResult {
        var path = "/api/spot/my?page=${query.page}&size=${query.size}"
        // Both a null status and an empty string skip the filter, so the server receives no status
        // parameter.
        if (!query.status.isNullOrEmpty()) path += "&status=${Uri.encode(query.status)}"
        return ApiClient.request(path, "GET", serializer = MySpotListResult.serializer(), tag = TAG)
    }

    suspend fun resubmitSpotShare(id: Long, request: SaveSpotShareRequest): SpotShareDetail =
        ApiClient.request(
            "/api/spot/$id/resubmit",
            "PUT",
            ApiClient.json.encodeToString(SaveSpotShareRequest.serializer(), request),
            SpotShareDetail.serializer(),
            tag = TAG,
        )

    suspend fun deleteSpotShare(id: Long) {
        // The response is parsed as a generic JsonElement and discarded, so any JSON payload
        // succeeds and callers get Unit.
        ApiClient.request("/api/spot/$id", "DELETE", serializer = JsonElement.serializer(), tag = TAG)
    }

    suspend fun likeSpot(id: Long) {
        // The third positional argument is the request body; the like POST sends an empty string
        // instead of JSON.
        ApiClient.request("/api/spot/$id/like", "POST", "", JsonElement.serializer(), tag = TAG)
    }

    suspend fun unlikeSpot(id: Long) {
        // Unliking reuses the like path with DELETE, so like and unlike differ only by HTTP
        // method.
        ApiClient.request("/api/spot/$id/like", "DELETE", serializer = JsonElement.serializer(), tag = TAG)
    }

    suspend fun listSpotCities(): List<SpotCity> =
        ApiClient.request(
            "/api/spot/cities",
            "GET",
            serializer = ListSerializer(SpotCity.serializer()),
            tag = TAG,
        )

    suspend fun listAllCities(): List<SpotCity> =
        ApiClient.request(
            "/api/spot/all-cities",
            "GET",
            serializer = ListSerializer(SpotCity.serializer()),
            tag = TAG,
        )

    suspend fun listHighScoreRecords(): List<HighScoreRecord> =
        ApiClient.request(
            "/api/spot/high-score-records",
            "GET",
            serializer = ListSerializer(HighScoreRecord.serializer()),
            tag = TAG,
        )

    suspend fun checkNicknameUnique(nickname: String): NicknameCheckResult {
        // The nickname is URL-encoded, so a value like "a b" is sent as "a%20b"; this path lives
        // outside the /api/spot prefix.
        val path = "/user/nickname/check?nickname=${Uri.encode(nickname)}"
        return ApiClient.request(path, "GET", serializer = NicknameCheckResult.serializer(), tag = TAG)
    }

    /** 全球点位照片上传（biz=spot_photo） */
    @Throws(ApiException::class, FileNotFoundException::class)
    suspend fun uploadSpotPhoto(context: Context, uri: Uri): String =
        BizMultipartUploader.upload(
            context,
            uri,
            fileName = "spot_photo.jpg",
            bizType = "spot_photo",
            path = "/api/file/upload",
        )
}
