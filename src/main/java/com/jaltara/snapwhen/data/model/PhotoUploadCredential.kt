/*
 * Holds temporary storage credentials, a bucket, region, object key, endpoint and size limit for
 * one photo upload, as a serializable value.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding accepts JSON without those keys; a missing
 * presignedPutUrl becomes null, and the other missing fields become empty strings or zero.
 */
@Serializable
data class PhotoUploadCredential(
    val secretId: String = "",
    val secretKey: String = "",
    val sessionToken: String = "",
    val expireTime: Double = 0.0,
    val bucket: String = "",
    val region: String = "",
    val objectKey: String = "",
    val cosEndpoint: String = "",
    val maxFileSize: Double = 0.0,
    val accessUrl: String = "",
    val presignedPutUrl: String? = null
)
