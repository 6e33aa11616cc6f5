/*
 * FAQ question list; a missing questions key decodes to an empty list.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

@Serializable
data class AiGuideFaqResult(val questions: List<String> = emptyList())
