/*
 * Kotlinx-serializable holder for one public key string, which input may omit because it has a
 * default.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

@Serializable
data class PublicKeyVO(
    val publicKey: String = ""
)
