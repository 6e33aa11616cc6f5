package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

/** 赏月评估中的月亮信息块（客户端不读取其字段） */
@Serializable
class MoonInfo
