/*
 * Holds one day for the date strip, with labels and today flag.
 */
package com.jaltara.snapwhen.ui.page.moon

import java.time.LocalDate

internal data class DateChip(
    val date: LocalDate,
    val main: String,
    val sub: String,
    val isToday: Boolean,
)
