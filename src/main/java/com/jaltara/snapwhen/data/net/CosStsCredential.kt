package com.jaltara.snapwhen.data.net

/** 后端返回的临时 CAM 凭证 + 拼装好的 objectKey。 */
data class CosStsCredential(
    val secretId: String,
    val secretKey: String,
    val sessionToken: String,
    val bucket: String,
    val region: String,
    val objectKey: String,
    val host: String
)
