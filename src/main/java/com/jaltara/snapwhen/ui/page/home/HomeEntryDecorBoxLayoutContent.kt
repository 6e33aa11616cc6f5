/*
 * Stores one set of homeEntryDecorBoxLayout arguments, so the call can travel as a Function2 value
 * and run later when a Composer is supplied.
 */
package com.jaltara.snapwhen.ui.page.home

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composer

public class HomeEntryDecorBoxLayoutContent(
  private val scope: BoxScope,
  private val left: Float,
  private val top: Float,
  private val right: Float,
  private val bottom: Float,
  private val padding: Float,
  private val color: Long,
  private val elevation: Float,
  private val index: Int,
) : Function2<Composer, Int, Unit> {
  /**
   * The fields are read-only vals, so every invocation passes the same values and only p1 and p2
   * can differ.
   */
  public override fun invoke(p1: Composer, p2: Int): Unit = homeEntryDecorBoxLayout(this.scope,
      this.left, this.top, this.right, this.bottom, this.padding, this.color, this.elevation,
      this.index, p1, p2)
}
