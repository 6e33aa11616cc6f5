/*
 * Immutable pairing of value text and label text with a Compose Color, compared field by field.
 */
package com.jaltara.snapwhen.ui.page.prediction

import androidx.compose.ui.graphics.Color

data class ClarityCell(val value: String, val label: String, val color: Color)
