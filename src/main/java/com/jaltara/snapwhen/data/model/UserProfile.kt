/*
 * Holds one user's profile as an immutable, kotlinx-serializable record; every property has a
 * default, so decoding accepts input that omits any key.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

/**
 * Constructing with no arguments gives empty strings, role 2, status 1, verified false and an
 * empty achievements list.
 */
@Serializable
data class UserProfile(
    val userId: String = "",
    val phone: String = "",
    val email: String = "",
    val nickname: String = "",
    val avatarUrl: String = "",
    val role: Int = 2,
    val status: Int = 1,
    val bio: String = "",
    val displayId: String = "",
    val createdAt: String = "",
    val verified: Boolean = false,
    val achievements: List<String> = emptyList()
)
