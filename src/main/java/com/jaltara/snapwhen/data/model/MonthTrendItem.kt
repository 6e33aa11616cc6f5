package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

/** 月度趋势项（客户端不读取其字段） */
@Serializable
class MonthTrendItem
