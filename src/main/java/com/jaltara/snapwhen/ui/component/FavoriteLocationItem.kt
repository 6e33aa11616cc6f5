package com.jaltara.snapwhen.ui.component

/**
 * Data class equality compares id, alias, address and isDefault together.
 */
data class FavoriteLocationItem(
    val id: Long,
    val alias: String,       // "家", "公司", "上机场地"
    val address: String,     // 地址文字
    val isDefault: Boolean = false,
)
