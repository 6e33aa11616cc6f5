/*
 * Holds one photo record for an admin view as a kotlinx.serialization data class, pairing the
 * file's storage and hash details with the owning user's identity fields.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization can decode JSON that omits any field:
 * strings come back empty and fileSize comes back as 0.0.
 */
@Serializable
data class PhotoAdminDetail(
    val id: String = "",
    val userId: String = "",
    val userNickname: String = "",
    val userDisplayId: String = "",
    val accessUrl: String = "",
    val originalName: String = "",
    val storedName: String = "",
    val filePath: String = "",
    val fileSize: Double = 0.0,
    val contentType: String = "",
    val fileExtension: String = "",
    val storageType: String = "",
    val bizType: String = "",
    val bizId: String = "",
    val md5: String = "",
    val createdAt: String = "",
    val updatedAt: String = ""
)
