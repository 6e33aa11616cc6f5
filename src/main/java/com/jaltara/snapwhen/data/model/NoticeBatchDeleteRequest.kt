/*
 * Serializable payload holding a list of notice ID strings; the list is empty when the field is
 * omitted.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

@Serializable
data class NoticeBatchDeleteRequest(
    val noticeIds: List<String> = emptyList()
)
