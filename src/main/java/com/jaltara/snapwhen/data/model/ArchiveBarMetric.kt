package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

/** 档案详情「现场回顾」的一项指标：名称与展示值 */
@Serializable
data class ArchiveBarMetric(
    val name: String = "",
    val value: String? = null,
)
