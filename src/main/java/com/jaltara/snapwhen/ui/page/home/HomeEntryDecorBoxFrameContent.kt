/*
 * Captures the arguments for one homeEntryDecorBoxFrame call, so the call can be passed around as
 * a plain Function2 value and run later once a Composer is supplied.
 */
package com.jaltara.snapwhen.ui.page.home

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composer

public class HomeEntryDecorBoxFrameContent(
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
   * The stored fields go first, in declared order, followed by p1 and p2 unchanged.
   */
  public override fun invoke(p1: Composer, p2: Int): Unit = homeEntryDecorBoxFrame(this.scope,
      this.left, this.top, this.right, this.bottom, this.padding, this.color, this.elevation,
      this.index, p1, p2)
}
