/*
 * Serializable summary of user counts, active rate, and role and status distributions; every field
 * defaults to zero or empty when missing.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

@Serializable
data class UserAdminStats(
    val totalUsers: Int = 0,
    val todayNew: Int = 0,
    val activeUsers: Int = 0,
    val activeRate: Double = 0.0,
    val roleDistribution: Map<String, Int> = emptyMap(),
    val statusDistribution: Map<String, Int> = emptyMap()
)
