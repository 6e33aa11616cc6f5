/*
 * Serializable request body holding two password strings, each defaulting to empty.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ChangePasswordRequest(
    val oldPasswordEnc: String = "",  // 原密码（加密）
    val newPasswordEnc: String = "",  // 新密码（加密）
)
