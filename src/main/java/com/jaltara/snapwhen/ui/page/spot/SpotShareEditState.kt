/*
 * Holds Compose-observable form state for creating or editing a shared photo spot, and runs
 * loading, photo upload and submission through SpotCommunityRepository in coroutines on the given
 * scope. Create mode starts with loadHighScoreRecords; edit mode starts with initEditMode, which
 * also fills the fields from the stored spot detail. User actions such as picking a location,
 * record, predict type or photos change the fields, and canSubmit, submitHint and activeStep work
 * out validation and progress from them. Failures reach the UI only through toastMessage.
 */
package com.jaltara.snapwhen.ui.page.spot

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.jaltara.snapwhen.data.api.SpotCommunityRepository
import com.jaltara.snapwhen.data.model.HighScoreRecord
import com.jaltara.snapwhen.data.model.SaveSpotShareRequest
import com.jaltara.snapwhen.data.model.SpotShareDetail
import com.jaltara.snapwhen.domain.util.normalizePredictType
import com.jaltara.snapwhen.platform.location.PickedLocation
import com.jaltara.snapwhen.ui.nav.AppNav
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SpotShareEditState(
    private val scope: CoroutineScope,
    private val isEdit: Boolean,
    private val spotId: Long,
) {
    val isEditModeFlag: Boolean = isEdit

    /**
     * Starts true, so the page shows as loading until one of the two load methods finishes.
     */
    var loading by mutableStateOf(true)
    var submitting by mutableStateOf(false)
    var uploadingPhoto by mutableStateOf(false)
    var toastMessage by mutableStateOf<String?>(null)

    var highScoreRecords by mutableStateOf<List<HighScoreRecord>>(emptyList())
    var selectedRecord by mutableStateOf<HighScoreRecord?>(null)
    var showRecordPicker by mutableStateOf(false)
    var title by mutableStateOf("")
    var remark by mutableStateOf("")
    var photoUrls by mutableStateOf<List<String>>(emptyList())
    var viewerUrl by mutableStateOf<String?>(null)

    var spotLongitude by mutableStateOf(0.0)
    var spotLatitude by mutableStateOf(0.0)
    var spotAddress by mutableStateOf("")
    var spotCityName by mutableStateOf("")
    var spotDistrictName by mutableStateOf("")

    /**
     * Overwritten by pickRecord and fillFromDetail unless choosePredictType has already been
     * called.
     */
    var spotPredictType by mutableStateOf("sunset")
    /**
     * Set only by fillFromDetail in edit mode, and used by submit when no record has been picked.
     */
    private var sourceRecordId: String = ""

    /**
     * Must be assigned before uploadPhotos, which otherwise returns without doing anything.
     */
    var context: Context? = null
    private var predictTypeTouched: Boolean = false

    fun loadHighScoreRecords() {
        scope.launch {
            loading = true
            try {
                highScoreRecords = SpotCommunityRepository.listHighScoreRecords()
            } catch (e: Exception) {
                toastMessage = e.message ?: "加载记录失败"
            } finally {
                loading = false
            }
        }
    }

    fun initEditMode() {
        scope.launch {
            loading = true
            try {
                // A failed record list does not block loading the spot detail
                highScoreRecords = runCatching { SpotCommunityRepository.listHighScoreRecords() }
                    .getOrElse { emptyList() }
                val detail = SpotCommunityRepository.getSpotDetail(spotId)
                fillFromDetail(detail)
            } catch (e: Exception) {
                toastMessage = e.message ?: "加载机位信息失败"
            } finally {
                loading = false
            }
        }
    }

    private fun fillFromDetail(detail: SpotShareDetail) {
        title = detail.title
        remark = detail.remark
        photoUrls = detail.photoUrls.toList()
        spotLongitude = detail.longitude
        spotLatitude = detail.latitude
        spotAddress = detail.address
        spotCityName = detail.cityName
        spotDistrictName = detail.districtName.orEmpty()
        sourceRecordId = detail.sourceRecordId
        spotPredictType = normalizePredictType(detail.predictType)
    }

    fun applyPickedLocation(pick: PickedLocation) {
        // A latitude of zero or below counts as no pick and leaves every field unchanged.
        if (pick.lat <= 0.0) return
        // The previous address is kept so the title keeps following the location. For example, a
        // title "Old Pier" that equals the address becomes "West Tower" after that place is
        // picked, while a title the user typed is kept.
        val oldAddress = spotAddress
        spotLatitude = pick.lat
        spotLongitude = pick.lng
        val poi = pick.placeName.ifEmpty { pick.address }
        spotAddress = if (pick.placeName.isNotEmpty()) pick.placeName else pick.address
        // City and district are replaced only by non-empty values, so earlier values survive a
        // pick that lacks them.
        if (pick.cityName.isNotEmpty()) spotCityName = pick.cityName
        if (pick.districtName.isNotEmpty()) spotDistrictName = pick.districtName
        if (title.isEmpty() || title == oldAddress) {
            title = poi.take(20)
        }
        toastMessage = "已选择：$poi"
    }

    fun pickRecord(record: HighScoreRecord) {
        // A record that was already shared is rejected with a toast, and the picker stays open.
        if (record.alreadyShared) {
            toastMessage = "该记录已分享过"
            return
        }
        selectedRecord = record
        if (!predictTypeTouched) {
            spotPredictType = normalizePredictType(record.predictType)
        }
        val displayName = recordDisplayName(record)
        if (title.isEmpty() || title == spotAddress) {
            title = displayName.take(20)
        }
        // Coordinates come from the record only while none are set (both zero), so a location
        // picked earlier is kept.
        if (spotLongitude == 0.0 && spotLatitude == 0.0) {
            spotLongitude = record.longitude
            spotLatitude = record.latitude
            spotAddress = displayName
            spotCityName = record.cityName
        }
        // Every accepted pick clears the photo list, including photos that were already uploaded.
        photoUrls = emptyList()
        showRecordPicker = false
    }

    /**
     * Falls back from shootAddress to predictLocationName and then to shortAddress, skipping null
     * or empty values.
     */
    fun recordDisplayName(record: HighScoreRecord): String =
        record.shootAddress?.takeIf { it.isNotEmpty() }
            ?: record.predictLocationName?.takeIf { it.isNotEmpty() }
            ?: record.shortAddress

    fun choosePredictType(value: String) {
        spotPredictType = value
        predictTypeTouched = true
    }

    fun uploadPhotos(uris: List<Uri>) {
        val ctx = context ?: return
        // Returns while an upload is running, so overlapping batches cannot both add to the list.
        if (uploadingPhoto) return
        scope.launch {
            uploadingPhoto = true
            try {
                val urls = photoUrls.toMutableList()
                // Only the free slots out of 3 are uploaded. With 1 existing photo and 4 picked
                // URIs, only the first 2 are uploaded. With 3 existing photos nothing is uploaded,
                // yet the success toast still shows.
                val avail = 3 - urls.size
                for (uri in uris.take(avail)) {
                    urls.add(SpotCommunityRepository.uploadSpotPhoto(ctx, uri))
                }
                // Uploads run one after another into a local copy. If one fails, photoUrls keeps
                // its old value and the URLs already uploaded in this batch are dropped.
                photoUrls = urls
                toastMessage = "上传成功"
            } catch (e: Exception) {
                toastMessage = e.message ?: "照片上传失败"
            } finally {
                uploadingPhoto = false
            }
        }
    }

    fun removePhoto(index: Int) {
        // An out-of-range index leaves the list unchanged.
        photoUrls = photoUrls.filterIndexed { i, _ -> i != index }
    }

    /**
     * A coordinate of exactly zero counts as unset, and the submitting check blocks a second
     * submit while one is in flight.
     */
    fun canSubmit(): Boolean =
        title.isNotEmpty() &&
            title.length <= 20 &&
            remark.length in 10..200 &&
            photoUrls.size in 1..3 &&
            spotLongitude != 0.0 &&
            spotLatitude != 0.0 &&
            spotAddress.isNotEmpty() &&
            !submitting

    /**
     * Reports only the first failing check, in this order. A 7-character remark gives "needs 3
     * more". An over-long title or a zero coordinate with an address falls through to the generic
     * message.
     */
    fun submitHint(): String =
        when {
            spotAddress.isEmpty() -> "请先选择机位位置"
            title.isEmpty() -> "请填写机位名称"
            photoUrls.isEmpty() -> "请上传至少1张实拍照片"
            remark.length < 10 -> "备注还需${10 - remark.length}字"
            remark.length > 200 -> "备注超过200字限制"
            else -> "请完善机位信息"
        }

    /**
     * Returns progress from 0 to 4. For example, an address, a title, one photo and a 5-character
     * remark give 3.
     */
    fun activeStep(): Int {
        if (selectedRecord == null && spotAddress.isEmpty() &&
            title.isEmpty() && photoUrls.isEmpty()
        ) {
            return 0
        }
        if (selectedRecord == null && spotAddress.isEmpty()) return 0
        if (title.isNotEmpty() && photoUrls.isNotEmpty() && remark.length >= 10) return 4
        if (title.isNotEmpty() && photoUrls.isNotEmpty()) return 3
        if (title.isNotEmpty()) return 2
        if (spotAddress.isNotEmpty()) return 1
        return 0
    }

    fun submit() {
        if (!canSubmit()) return
        scope.launch {
            submitting = true
            try {
                val req = SaveSpotShareRequest(
                    selectedRecord?.recordId ?: sourceRecordId,
                    title,
                    remark,
                    photoUrls,
                    spotLongitude,
                    spotLatitude,
                    spotAddress,
                )
                // Edit mode resubmits the existing spot by spotId; create mode posts a new share.
                if (isEdit) {
                    SpotCommunityRepository.resubmitSpotShare(spotId, req)
                    toastMessage = "修改已提交"
                } else {
                    SpotCommunityRepository.createSpotShare(req)
                    toastMessage = "分享已提交，审核通过后将公开展示"
                }
                // Reached only after the repository call succeeds, so a failure keeps the user on
                // the page with their input intact.
                AppNav.pop()
            } catch (e: Exception) {
                toastMessage = e.message ?: "提交失败，请重试"
            } finally {
                submitting = false
            }
        }
    }
}
