/*
 * Keeps the text, sizing, color, line limits, offsets, style and alignment for a
 * homeEntryDecorText call, and makes that call only when invoked as a Function2 with a Composer
 * and an int.
 */
package com.jaltara.snapwhen.ui.page.home

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

public class HomeEntryDecorTextContent(
  private val modifier: Modifier,
  private val text: String,
  private val fontSize: Float,
  private val lineHeight: Float,
  private val letterSpacing: Float,
  private val color: Long,
  private val maxLines: Int,
  private val minLines: Int,
  private val offsetX: Float,
  private val offsetY: Float,
  private val style: Int,
  private val align: Int,
  private val `$changed`: Int,
) : Function2<Composer, Int, Unit> {
  /**
   * Arguments are matched by position, so swapping two fields of the same type, such as offsetX
   * and offsetY, would still compile but would feed the wrong values.
   */
  public override fun invoke(p1: Composer, p2: Int): Unit = homeEntryDecorText(this.modifier,
      this.text, this.fontSize, this.lineHeight, this.letterSpacing, this.color, this.maxLines,
      this.minLines, this.offsetX, this.offsetY, this.style, this.align, this.`$changed`, p1, p2)
}
