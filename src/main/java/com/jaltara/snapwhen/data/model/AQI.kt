package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

// 空气质量数据
@Serializable
data class AQI(
    val pm25: Double = 0.0,            // PM2.5 浓度
    val pm10: Double = 0.0,            // PM10 浓度
    val cnAqi: Double = 0.0,           // 中国 AQI
    val usAqi: Double = 0.0,           // 美国 AQI
    val aod: Double = 0.0,             // 气溶胶光学厚度
    val aqiLevel: String = "",         // 空气质量等级
    val pm25Description: String = "",  // PM2.5 描述
    val dataSource: String = ""        // 数据来源
)
