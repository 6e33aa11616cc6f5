/*
 * Open exception that pairs its message with an optional, nullable errorCode.
 */
package com.jaltara.snapwhen.data.model

open class ServiceError(
    message: String,
    val errorCode: String? = null
) : Exception(message)
