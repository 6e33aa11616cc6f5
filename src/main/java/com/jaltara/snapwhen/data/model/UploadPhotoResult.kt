/*
 * Holds a photo upload's decoded result: identifiers, EXIF check fields, a comparison report and
 * upload-count limits.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding succeeds when keys are absent.
 */
@Serializable
data class UploadPhotoResult(
    val photoId: String = "",
    val photoUrl: String = "",
    val exifVerified: Int = 0,
    val exifMessage: String? = null,
    val compareReport: PhotoCompareReport? = null,
    val archiveCount: Int = 0,
    val accuracy: Double? = null,
    val photoUploadCount: Int? = null,
    val maxPhotoUploadCount: Int? = null,
    val photoUploadTip: String? = null
)
