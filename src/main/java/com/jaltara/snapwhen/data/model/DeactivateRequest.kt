/*
 * Serializable deactivation payload carrying an encoded password, reasons, a remark and a
 * confirmation flag.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

/**
 * Defaults let decoding accept absent fields.
 */
@Serializable
data class DeactivateRequest(
    val passwordEnc: String = "",
    val reasons: List<String> = emptyList(),
    val remark: String = "",
    val confirm: Boolean = false,
)
