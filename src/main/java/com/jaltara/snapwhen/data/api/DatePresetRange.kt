/*
 * Mutable pair of optional start and end date strings, both null by default.
 */
package com.jaltara.snapwhen.data.api

data class DatePresetRange(
    var startDate: String? = null,
    var endDate: String? = null,
)
