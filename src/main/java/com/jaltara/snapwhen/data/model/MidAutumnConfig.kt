/*
 * Serializable settings record: enabled defaults to false, the date, banner and text strings to
 * null, so JSON missing any key still decodes.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

@Serializable
data class MidAutumnConfig(
    val enabled: Boolean = false,
    val solarDate: String? = null,
    val startDate: String? = null,
    val endDate: String? = null,
    val bannerUrl: String? = null,
    val recommendText: String? = null,
)
