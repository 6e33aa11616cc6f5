/*
 * Carries one user's admin-listing record through kotlinx serialization; every property has a
 * default, so decoded input may omit any key.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

@Serializable
data class UserAdminItem(
    val id: String = "",
    val displayId: String = "",
    val nickname: String = "",
    val phoneMasked: String = "",
    val role: Int = 0,
    val status: Int = 0,
    val createdAt: String = "",
    val lastLoginAt: String = "",
    val predictionCount: Int = 0
)
