/*
 * Stores nineteen read-only arguments for uploadPhotoSheetLambda15 and presents them as a function
 * of a Composer and an Int, so the call can be repeated with just those two supplied.
 */
package com.jaltara.snapwhen.ui.component

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

// Forwards the captured arguments, together with the composer and the int argument, to uploadPhotoSheetLambda15.
class UploadPhotoSheetLambda15(private val flagA: Boolean, private val onDismiss: () -> kotlin.Unit, private val modifier: Modifier, private val flagB: Boolean, private val titleA: String, private val titleB: String, private val flagC: Boolean, private val flagD: Boolean, private val strA: String, private val strB: String, private val strC: String, private val strD: String, private val onA: () -> kotlin.Unit, private val onB: () -> kotlin.Unit, private val content: Function3<*, *, *, kotlin.Unit>?, private val onC: () -> kotlin.Unit, private val changed: Int, private val changed1: Int, private val changed2: Int) : Function2<Composer?, Int, kotlin.Unit> {
  override operator fun invoke(p1: Composer?, p2: Int): Unit {
    // content may be null and is forwarded as it is, with no check. All nineteen fields go in
    // constructor order, followed by p1 and p2.
    return uploadPhotoSheetLambda15(flagA, onDismiss, modifier, flagB, titleA, titleB, flagC, flagD, strA, strB, strC, strD, onA, onB, content, onC, changed, changed1, changed2, p1, p2)
  }
}
