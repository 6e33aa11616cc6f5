/*
 * Holds one run of text and whether it is bold; both fields default to empty and false.
 */
package com.jaltara.snapwhen.data.model

data class TextSegment(val content: String = "", val bold: Boolean = false)
