/*
 * Stores a title, three ints, a flag, two no-argument callbacks and one more int, then calls
 * homeLoadingView with them plus the given Composer and int whenever it is invoked.
 */
package com.jaltara.snapwhen.ui.page.home

import androidx.compose.runtime.Composer

public class HomeLoadingViewContent(
  private val title: String,
  private val count: Int,
  private val segments: Int,
  private val calcProfileForDate: Boolean,
  private val helper: Function0<Unit>,
  private val `data`: Function0<Unit>,
  private val cycle: Int,
  private val todayDate: Int,
) : Function2<Composer, Int, Unit> {
  /**
   * helper and `data` are handed over without being called.
   */
  public override fun invoke(p1: Composer, p2: Int): Unit = homeLoadingView(this.title, this.count,
      this.segments, this.calcProfileForDate, this.helper, this.`data`, this.cycle, this.todayDate,
      p1, p2)
}
