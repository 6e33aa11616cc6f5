/*
 * Serializable holder whose `appealId` defaults to an empty string when not supplied.
 */
package com.jaltara.snapwhen.data.api

import kotlinx.serialization.Serializable

@Serializable
internal data class AppealSubmitData(val appealId: String = "")
