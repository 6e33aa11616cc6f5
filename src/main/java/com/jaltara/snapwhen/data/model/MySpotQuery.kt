package com.jaltara.snapwhen.data.model

/** 我的机位分享列表查询；status 为空表示全部状态 */
data class MySpotQuery(
    val status: String? = null,
    val page: Int = 1,
    val size: Int = 10,
)
