package com.jaltara.snapwhen.ui.page.home

import java.util.Locale
import kotlin.math.floor

// Formats a score: whole numbers print without decimals, and other values print with one decimal place.
private fun scoreText(value: Double): String =
    if (value == floor(value) && !value.isInfinite()) value.toInt().toString() else "%.1f".format(Locale.US, value)
