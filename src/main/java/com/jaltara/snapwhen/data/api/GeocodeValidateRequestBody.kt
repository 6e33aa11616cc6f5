package com.jaltara.snapwhen.data.api

import kotlinx.serialization.Serializable

/**
 * Serialized as {"address": ...}.
 */
@Serializable
internal data class GeocodeValidateRequestBody(val address: String)
