/*
 * Serializable holder of file ID strings; a missing list decodes as empty.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

@Serializable
data class BatchDeletePhotosRequest(
    val fileIds: List<String> = emptyList()
)
