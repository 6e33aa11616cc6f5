package com.jaltara.snapwhen.data.net

import java.io.IOException

/** 与后端 business error 对齐的统一异常 */
class ApiException(
    override val message: String,
    val errorCode: String? = null,
    val httpCode: Int = 0
) : IOException(message)
