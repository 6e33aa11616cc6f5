package com.jaltara.snapwhen.ui.component.share

import androidx.compose.ui.graphics.ImageBitmap
import com.jaltara.snapwhen.ui.theme.ShareBrandBlock

/** 晒单所需的数据快照。 */
data class ShootingShareData(
    val locationName: String,
    val dateTime: String,
    val photoBitmap: ImageBitmap? = null,
    val score: Double,
    val clarityScore: Double,
    // 大气指标
    val pm25: Double,
    val humidity: Double,
    val aod: Double,
    val glareScore: Double,
    val windScale: Int,
    // 云层
    val clouds: CloudShareData,
    // 建议
    val tips: List<String>,
    // 约束因子
    val constraintFactors: List<ConstraintFactorShareData>,
    // 品牌块
    val brand: ShareBrandBlock,
)
