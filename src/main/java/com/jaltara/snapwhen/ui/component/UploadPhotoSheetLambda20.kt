/*
 * Wraps sixteen read-only values for uploadPhotoSheetLambda20 as a function of a Composer and an
 * Int. Unlike the Lambda15 and Lambda17 classes, it has no onDismiss field and starts with
 * modifier.
 */
package com.jaltara.snapwhen.ui.component

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

// Forwards the captured arguments, together with the composer and the int argument, to uploadPhotoSheetLambda20.
class UploadPhotoSheetLambda20(private val modifier: Modifier, private val flagA: Boolean, private val strA: String, private val flagB: Boolean, private val flagC: Boolean, private val strB: String, private val strC: String, private val strD: String, private val strE: String, private val onA: () -> kotlin.Unit, private val onB: () -> kotlin.Unit, private val content: Function3<*, *, *, kotlin.Unit>?, private val onC: () -> kotlin.Unit, private val changed: Int, private val changed1: Int, private val changed2: Int) : Function2<Composer?, Int, kotlin.Unit> {
  override operator fun invoke(p1: Composer?, p2: Int): Unit {
    // Eighteen arguments go out: the fields in constructor order, then p1 and p2. A null content
    // is passed through unchanged.
    return uploadPhotoSheetLambda20(modifier, flagA, strA, flagB, flagC, strB, strC, strD, strE, onA, onB, content, onC, changed, changed1, changed2, p1, p2)
  }
}
