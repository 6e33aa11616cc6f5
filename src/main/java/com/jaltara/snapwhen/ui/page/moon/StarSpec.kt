package com.jaltara.snapwhen.ui.page.moon

// 星点位置、大小与透明度
internal data class StarSpec(
    val x: Float, val y: Float,
    val size: Float, val opacity: Float,
)
