/*
 * Wraps the user-account, statistics, prediction-history, archive, favorite-location and avatar
 * endpoints as suspend calls, each of which builds a path and query string, optionally a JSON
 * body, and hands them to ApiClient.request together with a serializer for the expected reply.
 * Free-text query values go through Uri.encode, while numeric paging values are inserted directly.
 * Password-bearing calls first fetch a public key from AuthRepository and send only RsaUtil output
 * for the secret fields. A prediction photo takes four steps: get a short-lived credential, copy
 * the file to the cache, upload it directly with retries, then call the completion endpoint.
 * Avatars are decoded and shrunk on the device, then either written to filesDir (the path is
 * remembered in a shared volatile field) or uploaded from a temporary cache file.
 */
package com.jaltara.snapwhen.data.api

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.net.Uri
import com.jaltara.snapwhen.data.model.ArchiveCard
import com.jaltara.snapwhen.data.model.ArchiveDetail
import com.jaltara.snapwhen.data.model.ArchiveFilter
import com.jaltara.snapwhen.data.model.ArchiveStats
import com.jaltara.snapwhen.data.model.AuthError
import com.jaltara.snapwhen.data.model.ChangePasswordRequest
import com.jaltara.snapwhen.data.model.ChangePhoneRequest
import com.jaltara.snapwhen.data.model.DeactivateRequest
import com.jaltara.snapwhen.data.model.FavoriteLocation
import com.jaltara.snapwhen.data.model.PageResult
import com.jaltara.snapwhen.data.model.PhotoListResult
import com.jaltara.snapwhen.data.model.PhotoUploadCompleteRequest
import com.jaltara.snapwhen.data.model.PhotoUploadCredential
import com.jaltara.snapwhen.data.model.PredictionFilter
import com.jaltara.snapwhen.data.model.PredictionListResult
import com.jaltara.snapwhen.data.model.SaveFavoriteLocationRequest
import com.jaltara.snapwhen.data.model.ShootingStatsDetail
import com.jaltara.snapwhen.data.model.ShotLocationListResult
import com.jaltara.snapwhen.data.model.UploadPhotoResult
import com.jaltara.snapwhen.data.model.UserPredictionDetail
import com.jaltara.snapwhen.data.model.UserProfile
import com.jaltara.snapwhen.data.model.UserStats
import com.jaltara.snapwhen.data.net.ApiClient
import com.jaltara.snapwhen.data.net.ApiException
import com.jaltara.snapwhen.data.net.CosStsCredential
import com.jaltara.snapwhen.data.net.MultipartUploader
import com.jaltara.snapwhen.data.net.RsaUtil
import com.jaltara.snapwhen.domain.util.normalizePredictTypeMode
import java.io.File
import java.io.FileNotFoundException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.delay
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.serializer

/**
 * Because this is an object, the avatar path cache declared below is one value shared by every
 * caller in the process.
 */
object UserRepository {

    private const val TAG = "UserRepository"

    /**
     * The reified type parameter makes the serializer follow the expected return type at each call
     * site. For example, getProfile declares UserProfile, so serializer<UserProfile>() is used
     * without being passed explicitly.
     */
    private suspend inline fun <reified T> authedRequestGet(path: String): T =
        ApiClient.request(path, "GET", serializer = serializer<T>(), tag = TAG)

    suspend fun getProfile(): UserProfile = authedRequestGet("/user/profile")

    suspend fun updateProfile(
        nickname: String? = null,
        avatarUrl: String? = null,
        email: String? = null,
        bio: String? = null,
    ): UserProfile {
        // Nickname and avatarUrl are sent only when non-empty. Email and bio are sent whenever
        // they are non-null, so an empty string still goes out as "email=" or "bio=".
        val query = buildList {
            if (!nickname.isNullOrEmpty()) add("nickname=${Uri.encode(nickname)}")
            if (!avatarUrl.isNullOrEmpty()) add("avatarUrl=${Uri.encode(avatarUrl)}")
            if (email != null) add("email=${Uri.encode(email)}")
            if (bio != null) add("bio=${Uri.encode(bio)}")
        }
        // With no arguments set, the PUT goes to the bare path with an empty body. All changes
        // travel in the query string, not in the body.
        val suffix = if (query.isNotEmpty()) "?" + query.joinToString("&") else ""
        return ApiClient.request(
            "/user/profile" + suffix,
            "PUT",
            body = "",
            serializer = UserProfile.serializer(),
            tag = TAG,
        )
    }

    @Throws(AuthError::class)
    suspend fun changePassword(oldPassword: String, newPassword: String) {
        // The key is fetched on every call, before either field is encrypted, so both passwords
        // are encrypted with the same key.
        val publicKey = AuthRepository.getPublicKey()
        val body = ChangePasswordRequest(
            oldPasswordEnc = RsaUtil.encrypt(oldPassword, publicKey),
            newPasswordEnc = RsaUtil.encrypt(newPassword, publicKey),
        )
        ApiClient.request(
            "/user/password",
            "PUT",
            body = ApiClient.json.encodeToString(ChangePasswordRequest.serializer(), body),
            serializer = JsonElement.serializer(),
            tag = TAG,
        )
    }

    @Throws(AuthError::class)
    suspend fun changePhone(password: String, newPhone: String, code: String) {
        // The password and the new phone number are encrypted, while the verification code is sent
        // as given.
        val publicKey = AuthRepository.getPublicKey()
        val body = ChangePhoneRequest(
            passwordEnc = RsaUtil.encrypt(password, publicKey),
            newPhoneEnc = RsaUtil.encrypt(newPhone, publicKey),
            code = code,
        )
        ApiClient.request(
            "/user/phone",
            "PUT",
            body = ApiClient.json.encodeToString(ChangePhoneRequest.serializer(), body),
            serializer = JsonElement.serializer(),
            tag = TAG,
        )
    }

    @Throws(AuthError::class)
    suspend fun deactivate(password: String, reasons: List<String>, remark: String, confirm: Boolean): Unit {
        // Only the password is encrypted; reasons, remark and the confirm flag go into the JSON
        // body unchanged.
        val publicKey = AuthRepository.getPublicKey()
        val body = DeactivateRequest(
            passwordEnc = RsaUtil.encrypt(password, publicKey),
            reasons = reasons,
            remark = remark,
            confirm = confirm,
        )
        ApiClient.request(
            "/user/deactivate",
            "POST",
            body = ApiClient.json.encodeToString(DeactivateRequest.serializer(), body),
            serializer = JsonElement.serializer(),
            tag = TAG,
        )
    }

    suspend fun getStats(): UserStats = authedRequestGet("/api/user/stats")

    suspend fun getStatsDetail(
        period: String = "month",
        track: String = "all",
    ): ShootingStatsDetail {
        // Both values are URL-encoded, so with the defaults the query becomes
        // period=month&track=all.
        val path = "/api/user/stats/detail?period=${Uri.encode(period)}&track=${Uri.encode(track)}"
        return authedRequestGet(path)
    }

    suspend fun getShotLocations(page: Int = 1, size: Int = 20): ShotLocationListResult {
        return authedRequestGet("/api/user/stats/shot-locations?page=$page&size=$size")
    }

    suspend fun getPredictions(
        page: Int = 1,
        size: Int = 10,
        filter: PredictionFilter? = null,
    ): PredictionListResult {
        // With a null filter only page and size are sent. With any filter, predictType is always
        // appended, even when the normalized mode is "all"; getArchiveList handles that case
        // differently.
        val query = buildList {
            add("page=$page")
            add("size=$size")
            filter?.let { filterParams ->
                val preset = resolveDatePreset(filterParams.datePreset)
                // An explicit start or end date replaces only its own end of the preset range. For
                // example, preset "today" with only endDate set still takes its start from the
                // preset.
                val startDate = filterParams.startDate ?: preset.startDate
                val endDate = filterParams.endDate ?: preset.endDate

                if (!filterParams.status.isNullOrEmpty()) add("status=${Uri.encode(filterParams.status)}")
                if (!filterParams.scene.isNullOrEmpty()) add("scene=${Uri.encode(filterParams.scene)}")
                if (!startDate.isNullOrEmpty()) add("startDate=${Uri.encode(startDate)}")
                if (!endDate.isNullOrEmpty()) add("endDate=${Uri.encode(endDate)}")
                // Scores are sent as whole numbers after toInt, so any fractional part is dropped.
                filterParams.minScore?.let { add("minScore=${it.toInt()}") }
                filterParams.maxScore?.let { add("maxScore=${it.toInt()}") }
                if (!filterParams.location.isNullOrEmpty()) add("location=${Uri.encode(filterParams.location)}")
                if (!filterParams.sort.isNullOrEmpty()) add("sort=${Uri.encode(filterParams.sort)}")
                add("predictType=${normalizePredictTypeMode(filterParams.mode)}")
            }
        }.joinToString("&")
        return authedRequestGet("/api/user/predictions?$query")
    }

    /**
     * A null preset or "all" yields an empty range, and "today" yields a range whose start and end
     * are both today. Any other string yields seven calendar days ending today: today minus six
     * days through today.
     */
    private fun resolveDatePreset(preset: String?): DatePresetRange {
        if (preset == null || preset == "all") return DatePresetRange()
        val now = Calendar.getInstance()
        val end = formatDate(now)
        if (preset == "today") return DatePresetRange(startDate = end, endDate = end)
        // A second Calendar is taken here because the "now" instance above is still needed as the
        // end of the range.
        val start = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -6) }
        return DatePresetRange(startDate = formatDate(start), endDate = end)
    }

    private fun formatDate(calendar: Calendar): String {
        // A new formatter is built on each call, so no SimpleDateFormat instance is shared between
        // threads.
        return SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(calendar.time)
    }

    suspend fun getPredictionDetail(recordId: String): UserPredictionDetail =
        authedRequestGet("/api/user/predictions/$recordId")

    suspend fun getPhotoUploadCredential(recordId: String): PhotoUploadCredential =
        authedRequestGet("/api/user/predictions/$recordId/photo/sts")

    /**
     * 直传 COS 后通知后端完成上传。
     * - predictionToken: 可选，非空时以 X-Prediction-Token 请求头发送
     */
    suspend fun uploadPredictionPhoto(
        context: android.content.Context,
        recordId: String,
        uri: Uri,
        shootAddress: String? = null,
        shootTime: String? = null,
        sentiment: Int? = null,
        issueTags: String? = null,
        description: String? = null,
        predictionToken: String? = null,
    ): UploadPhotoResult {
        // Steps 1 to 4 below must run in this order: the credential supplies the size limit, the
        // upload target and the objectKey that is later reported to the backend.
        try {
            // (1) 获取临时密钥
            val credential = getPhotoUploadCredential(recordId)

            // (2) 拷贝到缓存（不做裁切/压缩）
            val tempFile = MultipartUploader.copyToCache(context, uri, "prediction_" + System.currentTimeMillis() + ".jpg")
            val fileSize = tempFile.length()
            // A maxFileSize of zero or less disables the size check. The message uses integer
            // division, so a 15.7 MB file against a 15 MB limit reads as 15MB over 15MB.
            if (credential.maxFileSize > 0 && fileSize > credential.maxFileSize) {
                tempFile.delete()
                throw ApiException("照片大小 ${fileSize / 1024 / 1024}MB 超过上限 ${(credential.maxFileSize / 1024 / 1024).toLong()}MB", "PHOTO_TOO_LARGE")
            }

            // (3) 上传 COS
            val cosEndpoint = credential.cosEndpoint
            val cosHost = cosEndpoint.replace(Regex("^https?://"), "")
            val cosCred = CosStsCredential(
                secretId = credential.secretId,
                secretKey = credential.secretKey,
                sessionToken = credential.sessionToken,
                bucket = credential.bucket,
                region = credential.region,
                objectKey = credential.objectKey,
                host = cosHost,
            )
            var success = false
            var lastError: Exception? = null
            // Up to three attempts are made, with a three-second pause after each failed attempt
            // except the last. An ApiException from the uploader ends the loop at once with no
            // retry. A false return or any other exception is remembered as lastError, and the
            // next attempt follows.
            for (attempt in 1..3) {
                try {
                    if (MultipartUploader.uploadToCos(tempFile, cosCred, "image/jpeg")) {
                        success = true; break
                    }
                    lastError = ApiException("COS 直传失败", "COS_UPLOAD_ERROR")
                } catch (e: ApiException) {
                    throw e
                } catch (e: Exception) {
                    lastError = e
                }
                if (!success && attempt < 3) { delay(3000L) }
            }
            tempFile.delete()

            // The last recorded error is rethrown. If it is not an ApiException, the outer catch
            // below wraps it as PHOTO_UPLOAD_ERROR using its message.
            if (!success) throw lastError ?: ApiException("COS 直传失败", "COS_UPLOAD_ERROR")

            // (4) 通知后端完成（X-Prediction-Token 为可选 Header）
            val body = PhotoUploadCompleteRequest(
                objectKey = credential.objectKey,
                shootAddress = shootAddress,
                shootTime = shootTime,
                sentiment = sentiment,
                issueTags = issueTags,
                description = description,
            )
            // The header is added only for a non-empty token, so an empty string acts the same as
            // null.
            val headers = if (!predictionToken.isNullOrEmpty()) {
                mapOf("X-Prediction-Token" to predictionToken)
            } else emptyMap()
            return ApiClient.request(
                "/api/user/predictions/$recordId/photo",
                "POST",
                body = ApiClient.json.encodeToString(PhotoUploadCompleteRequest.serializer(), body),
                serializer = UploadPhotoResult.serializer(),
                extraHeaders = headers,
                tag = TAG,
            )
        } catch (e: ApiException) {
            throw e // 业务错误直接透传
        } catch (e: Exception) {
            // Every non-ApiException failure in the steps above, including I/O errors while
            // copying to the cache, reaches callers as an ApiException with this code.
            throw ApiException(e.message ?: "照片上传失败", "PHOTO_UPLOAD_ERROR")
        }
    }

    suspend fun updateLightweightFeedback(
        recordId: String,
        sentiment: Int? = null,
        issueTags: String? = null,
        description: String? = null,
    ) {
        // Empty issueTags and description are turned into null, so they are sent the same way as
        // values that were not given.
        val request = LightweightFeedbackRequest(
            sentiment = sentiment,
            issueTags = issueTags.takeIf { !it.isNullOrEmpty() },
            description = description.takeIf { !it.isNullOrEmpty() },
        )
        ApiClient.request(
            "/api/user/predictions/$recordId/feedback",
            "PUT",
            body = ApiClient.json.encodeToString(LightweightFeedbackRequest.serializer(), request),
            serializer = JsonElement.serializer(),
            tag = TAG,
        )
    }

    suspend fun archivePrediction(recordId: String) {
        ApiClient.request("/api/user/predictions/$recordId/archive", "POST", body = "", serializer = JsonElement.serializer(), tag = TAG)
    }

    suspend fun unarchivePrediction(recordId: String) {
        ApiClient.request("/api/user/predictions/$recordId/unarchive", "POST", body = "", serializer = JsonElement.serializer(), tag = TAG)
    }

    suspend fun getPhotos(page: Int = 1, size: Int = 10): PhotoListResult {
        return authedRequestGet("/api/user/photos?page=$page&size=$size")
    }

    suspend fun getArchiveStats(mode: String? = null): ArchiveStats {
        val normalized = normalizePredictTypeMode(mode)
        // For "all" no predictType parameter is sent. Any other normalized mode is sent unencoded.
        val path = if (normalized == "all") "/api/user/archive/stats" else "/api/user/archive/stats?predictType=$normalized"
        return authedRequestGet(path)
    }

    suspend fun getArchiveList(page: Int = 1, size: Int = 10, filter: ArchiveFilter? = null): PageResult<ArchiveCard> {
        val query = buildList {
            add("page=$page")
            add("size=$size")
            if (filter != null) {
                // A concrete date preset takes precedence, and year is sent only when the preset
                // is empty or "all". Setting both therefore sends just datePreset.
                if (filter.datePreset.isNotEmpty() && filter.datePreset != "all") {
                    add("datePreset=${Uri.encode(filter.datePreset)}")
                } else if (filter.year != null) {
                    add("year=${filter.year}")
                }
                // The tags are joined with commas before encoding, so ["a","b"] is sent as one
                // parameter: aestheticTags=a%2Cb.
                if (filter.aestheticTags.isNotEmpty()) add("aestheticTags=${Uri.encode(filter.aestheticTags.joinToString(","))}")
                if (filter.scoreRange.isNotEmpty() && filter.scoreRange != "all") add("scoreRange=${Uri.encode(filter.scoreRange)}")
                if (filter.location.isNotEmpty()) add("location=${Uri.encode(filter.location)}")
                val mode = normalizePredictTypeMode(filter.mode)
                // Unlike getPredictions, the predictType parameter is omitted here when the mode
                // normalizes to "all".
                if (mode != "all") {
                    add("predictType=$mode")
                }
            }
        }.joinToString("&")
        return authedRequestGet("/api/user/archive?$query")
    }

    suspend fun getArchiveDetail(recordId: String): ArchiveDetail =
        authedRequestGet("/api/user/archive/$recordId")

    suspend fun deletePrediction(recordId: String) {
        ApiClient.request("/api/user/predictions/$recordId", "DELETE", serializer = JsonElement.serializer(), tag = TAG)
    }

    suspend fun batchDeletePredictions(recordIds: List<String>) {
        // Batch deletion uses DELETE with a JSON body that lists the ids, while deletePrediction
        // puts a single id in the path.
        val body = BatchDeleteRequest(recordIds = recordIds)
        ApiClient.request(
            "/api/user/predictions",
            "DELETE",
            body = ApiClient.json.encodeToString(BatchDeleteRequest.serializer(), body),
            serializer = JsonElement.serializer(),
            tag = TAG,
        )
    }

    suspend fun deletePhoto(fileId: String) {
        ApiClient.request("/api/user/photos/$fileId", "DELETE", serializer = JsonElement.serializer(), tag = TAG)
    }

    suspend fun listFavoriteLocations(page: Int = 1, size: Int = 10): PageResult<FavoriteLocation> {
        return authedRequestGet("/api/user/favorite-locations?page=$page&size=$size")
    }

    suspend fun listAllFavoriteLocations(): List<FavoriteLocation> {
        // This endpoint returns a plain JSON array rather than a page, so a ListSerializer of
        // FavoriteLocation decodes it directly.
        return ApiClient.request(
            "/api/user/favorite-locations/all",
            "GET",
            serializer = ListSerializer(FavoriteLocation.serializer()),
            tag = TAG,
        )
    }

    suspend fun createFavoriteLocation(request: SaveFavoriteLocationRequest): FavoriteLocation {
        return ApiClient.request(
            "/api/user/favorite-locations",
            "POST",
            body = ApiClient.json.encodeToString(SaveFavoriteLocationRequest.serializer(), request),
            serializer = FavoriteLocation.serializer(),
            tag = TAG,
        )
    }

    suspend fun updateFavoriteLocation(id: Long, request: SaveFavoriteLocationRequest): FavoriteLocation {
        return ApiClient.request(
            "/api/user/favorite-locations/$id",
            "PUT",
            body = ApiClient.json.encodeToString(SaveFavoriteLocationRequest.serializer(), request),
            serializer = FavoriteLocation.serializer(),
            tag = TAG,
        )
    }

    suspend fun deleteFavoriteLocation(id: Long) {
        ApiClient.request("/api/user/favorite-locations/$id", "DELETE", serializer = JsonElement.serializer(), tag = TAG)
    }

    suspend fun setFavoriteLocationDefault(id: Long) {
        // Setting and unsetting the default use the same path, told apart only by PUT versus
        // DELETE.
        ApiClient.request("/api/user/favorite-locations/$id/default", "PUT", body = "", serializer = JsonElement.serializer(), tag = TAG)
    }

    suspend fun unsetFavoriteLocationDefault(id: Long) {
        ApiClient.request("/api/user/favorite-locations/$id/default", "DELETE", serializer = JsonElement.serializer(), tag = TAG)
    }

    /**
     * 本地头像：APP 侧缩放后写入沙盒。
     */
    private const val LOCAL_AVATAR_FILE = "local_avatar.jpg"

    @Volatile
    private var localAvatarPathCache: String = ""

    @Throws(ApiException::class, FileNotFoundException::class)
    suspend fun saveLocalAvatar(context: Context, uri: Uri, maxSize: Int = 512, quality: Int = 85): String {
        val target = File(context.filesDir, LOCAL_AVATAR_FILE)
        val bitmap = decodeScaled(context, uri, maxSize)
            ?: throw ApiException("头像读取失败", "AVATAR_DECODE_ERROR")
        try {
            writeJpeg(bitmap, target, quality)
        } finally {
            bitmap.recycle()
        }
        localAvatarPathCache = target.absolutePath
        return localAvatarPathCache
    }

    /**
     * 裁剪 + 压缩 + 保存到 filesDir：只留最终精简头像，不保留原图。
     * [region] 为裁剪区域（原始像素坐标）。
     */
    @Throws(ApiException::class, FileNotFoundException::class)
    suspend fun cropAndSaveAvatar(context: Context, uri: Uri, region: Rect, quality: Int = 90): String {
        val target = File(context.filesDir, LOCAL_AVATAR_FILE)
        val original = decodeFull(context, uri)
            ?: throw ApiException("头像读取失败", "AVATAR_DECODE_ERROR")
        try {
            // The region is clamped to the decoded bitmap, since the caller's coordinates may fall
            // outside it; the origin stays inside it, so a 1-pixel crop still fits.
            val safeRect = Rect(
                region.left.coerceIn(0, original.width - 1),
                region.top.coerceIn(0, original.height - 1),
                region.right.coerceIn(0, original.width),
                region.bottom.coerceIn(0, original.height)
            )
            // Clamping can leave right at or before left, for example left 100 with right 50. The
            // width then becomes 1, which still fits because left is at most width - 1.
            val w = (safeRect.right - safeRect.left).coerceAtLeast(1)
            val h = (safeRect.bottom - safeRect.top).coerceAtLeast(1)
            val cropped = Bitmap.createBitmap(original, safeRect.left, safeRect.top, w, h)
            // The crop is stretched to exactly 256x256 whatever its shape, so a crop that is not
            // square changes aspect ratio.
            val finalBitmap = Bitmap.createScaledBitmap(cropped, 256, 256, true)
            try {
                writeJpeg(finalBitmap, target, quality)
            } finally {
                // createScaledBitmap can return its source unchanged, so finalBitmap is recycled
                // only when it is a separate object.
                if (finalBitmap !== cropped) finalBitmap.recycle()
                cropped.recycle()
            }
        } finally {
            original.recycle()
        }
        localAvatarPathCache = target.absolutePath
        return localAvatarPathCache
    }

    fun getLocalAvatarPath(context: Context): String {
        // The cached path is trusted only while its file still exists. A stale entry is cleared,
        // and the fixed filesDir location is then checked, so an avatar saved in an earlier
        // process is still found.
        if (localAvatarPathCache.isNotEmpty() && File(localAvatarPathCache).exists()) {
            return localAvatarPathCache
        }
        if (localAvatarPathCache.isNotEmpty()) localAvatarPathCache = ""
        val f = File(context.filesDir, LOCAL_AVATAR_FILE)
        return if (f.exists()) {
            localAvatarPathCache = f.absolutePath
            localAvatarPathCache
        } else ""
    }

    fun clearLocalAvatar(context: Context) {
        // A failed delete is ignored, but the cache is cleared either way, so the next
        // getLocalAvatarPath call checks the disk again.
        runCatching { File(context.filesDir, LOCAL_AVATAR_FILE).delete() }
        localAvatarPathCache = ""
    }

    @Throws(ApiException::class, FileNotFoundException::class)
    suspend fun uploadAvatar(context: Context, uri: Uri): UserProfile {
        // These match the defaults of saveLocalAvatar, so an uploaded avatar is shrunk the same
        // way as a locally saved one.
        val avatarSize = 512   // 头像压缩 512px Q85
        val avatarQuality = 85
        // The timestamp in the name separates uploads; the name also starts with avatar_ so
        // cleanCompressedAvatarCache matches it.
        val tempFile = File(context.cacheDir, "avatar_" + System.currentTimeMillis() + ".jpg")
        try {
            val bitmap = decodeScaled(context, uri, avatarSize)
                ?: throw ApiException("头像读取失败", "AVATAR_DECODE_ERROR")
            try {
                writeJpeg(bitmap, tempFile, avatarQuality)
            } finally {
                bitmap.recycle()
            }
            val result = MultipartUploader.uploadFileToServer(tempFile, "file", "/user/avatar")
            // The uploader returns a JsonElement, which is decoded into the updated profile here.
            return ApiClient.json.decodeFromJsonElement(UserProfile.serializer(), result)
        } finally {
            // 清理临时文件及缓存中遗留的压缩中间文件
            tempFile.delete()
            // This cleanup also runs when decoding or uploading fails, and it sweeps avatar_ files
            // left behind by earlier runs as well as this one.
            cleanCompressedAvatarCache(context)
        }
    }

    /** 清理缓存目录中 avatar_ 开头的图片中间文件 */
    private fun cleanCompressedAvatarCache(context: android.content.Context) {
        // A null listFiles result skips the sweep. Each delete has its own runCatching, so one
        // file that cannot be deleted does not stop the rest.
        runCatching {
            context.cacheDir
                .listFiles()
                ?.filter { it.name.startsWith("avatar_") && (it.name.endsWith(".jpg") || it.name.endsWith(".jpeg") || it.name.endsWith(".png")) }
                ?.forEach { runCatching { it.delete() } }
        }
    }

    /**
     * The full image is decoded first, then scaled by a single ratio, so the bitmap is never
     * enlarged. For example, 4000x3000 with maxSize 512 gives ratio min(0.128, 0.1707) = 0.128,
     * and the result is 512x384.
     */
    private fun decodeScaled(context: Context, srcUri: Uri, maxSize: Int): Bitmap? {
        val full = decodeFull(context, srcUri) ?: return null
        val w = full.width
        val h = full.height
        if (w <= maxSize && h <= maxSize) return full
        val ratio = minOf(maxSize.toFloat() / w, maxSize.toFloat() / h)
        val targetW = (w * ratio).toInt().coerceAtLeast(1)
        val targetH = (h * ratio).toInt().coerceAtLeast(1)
        val scaled = Bitmap.createScaledBitmap(full, targetW, targetH, true)
        // The original is recycled only when scaling produced a new bitmap, so the returned object
        // is never freed.
        if (scaled !== full) full.recycle()
        return scaled
    }

    private fun decodeFull(context: Context, srcUri: Uri): Bitmap? {
        // A missing stream, a thrown exception or data BitmapFactory cannot decode all result in
        // null. Callers turn that null into AVATAR_DECODE_ERROR.
        return runCatching {
            context.contentResolver.openInputStream(srcUri)?.use { BitmapFactory.decodeStream(it) }
        }.getOrNull()
    }

    @Throws(FileNotFoundException::class)
    private fun writeJpeg(bitmap: Bitmap, target: File, quality: Int) {
        // The parent directory is created if needed. outputStream then replaces any existing file
        // and can throw FileNotFoundException, which callers declare in @Throws.
        target.parentFile?.mkdirs()
        target.outputStream().use { out -> bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out) }
    }
}
