/*
 * Serializable tip sheet holding a title, group metadata and nested tip lists, each defaulting to
 * empty.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

@Serializable
data class TipLibrary(
    val sheetTitle: String = "",
    val metas: List<PhotoTipGroupMeta> = emptyList(),
    val groups: List<List<PhotoTip>> = emptyList()
)
