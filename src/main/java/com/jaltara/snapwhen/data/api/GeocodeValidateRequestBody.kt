package com.jaltara.snapwhen.data.api

import kotlinx.serialization.Serializable

/**
 * Serialized as {"address": ...}. It is private, so only this file can build it.
 */
@Serializable
private data class GeocodeValidateRequestBody(val address: String)
