/*
 * Serializable value holding one photo's identifiers, links, shoot details, score and pixel size.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding input that lacks a key fills it with an empty string
 * or zero.
 */
@Serializable
data class UserPhoto(
    val fileId: String = "",
    val url: String = "",
    val thumbnailUrl: String = "",
    val recordId: String = "",
    val address: String = "",
    val shootDate: String = "",
    val score: Double = 0.0,
    val width: Int = 0,
    val height: Int = 0,
)
