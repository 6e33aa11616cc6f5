/*
 * Bundles a letter with its list of cities and a key string.
 */
package com.jaltara.snapwhen.ui.component

internal data class CityGroup(
    val letter: String,
    val cities: List<CityDictItem>,
    val key: String,
)
