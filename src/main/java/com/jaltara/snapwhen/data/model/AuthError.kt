/*
 * Exception pairing its message with an optional, nullable error code.
 */
package com.jaltara.snapwhen.data.model

class AuthError(
    message: String,
    val errorCode: String? = null
) : Exception(message)
