/*
 * Immutable city entry holding a code, a name and a letter; equality compares all three fields.
 */
package com.jaltara.snapwhen.ui.component

data class CityDictItem(
    val cityCode: String,
    val cityName: String,
    val letter: String
)
