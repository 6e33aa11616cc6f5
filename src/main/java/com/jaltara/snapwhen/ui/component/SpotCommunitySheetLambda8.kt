/*
 * Packages sixteen read-only values as a function of a Composer and an Int, so
 * spotCommunitySheetLambda8 can be called again with only those two values supplied.
 */
package com.jaltara.snapwhen.ui.component

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

// Forwards the captured arguments, together with the composer and the int argument, to spotCommunitySheetLambda8.
class SpotCommunitySheetLambda8(private val flagA: Boolean, private val onFirst: () -> kotlin.Unit, private val modifier: Modifier, private val title: String, private val subtitle: String, private val items: List<*>, private val flagB: Boolean, private val flagC: Boolean, private val flagD: Boolean, private val onB: Function1<*, kotlin.Unit>, private val onC: Function1<*, kotlin.Unit>, private val onD: (() -> kotlin.Unit), private val onE: Function1<*, kotlin.Unit>, private val changed: Int, private val changed1: Int, private val changed2: Int) : Function2<Composer?, Int, kotlin.Unit> {
  override operator fun invoke(p1: Composer?, p2: Int): Unit {
    // Eighteen arguments in all: flagA through changed2 in constructor order, then p1 and p2. The
    // result is Unit, so nothing comes back.
    return spotCommunitySheetLambda8(flagA, onFirst, modifier, title, subtitle, items, flagB, flagC, flagD, onB, onC, onD, onE, changed, changed1, changed2, p1, p2)
  }
}
