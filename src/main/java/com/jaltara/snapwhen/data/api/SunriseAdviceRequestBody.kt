package com.jaltara.snapwhen.data.api

import kotlinx.serialization.Serializable

/**
 * The JSON body for a sunrise advice request; recordId is optional and defaults to null.
 */
@Serializable
internal data class SunriseAdviceRequestBody(val recordId: String? = null, val address: String, val date: String)
