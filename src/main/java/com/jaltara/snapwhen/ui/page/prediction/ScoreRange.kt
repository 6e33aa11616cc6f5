/*
 * Value type holding an integer range as min and max.
 */
package com.jaltara.snapwhen.ui.page.prediction

data class ScoreRange(val min: Int, val max: Int)
