/*
 * Holds one city's code, name, letter and count as immutable value data.
 */
package com.jaltara.snapwhen.ui.component

/**
 * Omitted letter and spotCount default to an empty string and zero.
 */
data class HotCityItem(
    val cityCode: String,
    val cityName: String,
    val letter: String = "",
    val spotCount: Int = 0,
)
