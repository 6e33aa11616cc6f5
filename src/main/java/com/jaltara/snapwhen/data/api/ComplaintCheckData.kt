/*
 * Holds the decoded reply saying whether an open complaint exists.
 */
package com.jaltara.snapwhen.data.api

import kotlinx.serialization.Serializable

@Serializable
internal data class ComplaintCheckData(val hasOpen: Boolean = false)
