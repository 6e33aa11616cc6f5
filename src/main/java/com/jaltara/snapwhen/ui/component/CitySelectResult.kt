/*
 * Pairs a city code with a city name in one immutable value.
 */
package com.jaltara.snapwhen.ui.component

internal data class CitySelectResult(
    val cityCode: String,
    val cityName: String,
)
