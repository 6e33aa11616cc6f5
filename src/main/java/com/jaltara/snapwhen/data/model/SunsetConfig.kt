package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

/**
 * 日落时间配置
 */
@Serializable
data class SunsetConfig(
    val todaySunsetTime: String? = null,
    val defaultTargetDate: String? = null
)
