/*
 * Holds fifteen read-only values and exposes them as a function of a Composer and an Int, so
 * spotCommunitySheetLambda3 can be re-run with identical captured arguments each time.
 */
package com.jaltara.snapwhen.ui.component

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

// Forwards the captured arguments, together with the composer and the int argument, to spotCommunitySheetLambda3.
class SpotCommunitySheetLambda3(private val modifier: Modifier, private val title: String, private val subtitle: String, private val items: List<*>, private val isA: Boolean, private val isB: Boolean, private val isC: Boolean, private val onA: Function1<*, kotlin.Unit>, private val onB: Function1<*, kotlin.Unit>, private val onC: (() -> kotlin.Unit), private val onD: Function1<*, kotlin.Unit>, private val onE: (() -> kotlin.Unit), private val changed: Int, private val changed1: Int, private val changed2: Int) : Function2<Composer?, Int, kotlin.Unit> {
  override operator fun invoke(p1: Composer?, p2: Int): Unit {
    // Arguments are positional: the fifteen fields in constructor order, then p1 and p2. Swapping
    // two fields of the same type would still compile.
    return spotCommunitySheetLambda3(modifier, title, subtitle, items, isA, isB, isC, onA, onB, onC, onD, onE, changed, changed1, changed2, p1, p2)
  }
}
