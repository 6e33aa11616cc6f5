/*
 * Defines the JSON body that carries a list of record ids.
 */
package com.jaltara.snapwhen.data.api

import kotlinx.serialization.Serializable

@Serializable
internal data class BatchDeleteRequest(
    val recordIds: List<String> = emptyList(),
)
