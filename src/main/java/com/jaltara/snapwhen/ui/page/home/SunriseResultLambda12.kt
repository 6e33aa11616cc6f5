/*
 * Captures thirteen values, including a Boolean flag, and on each invoke forwards them with the
 * Composer and flags to one backtick-named function.
 */
package com.jaltara.snapwhen.ui.page.home

import androidx.compose.runtime.Composer
import java.util.Date

/** 以捕获的参数转发到 SunriseResultView.kt 中编译器生成的 lambda 方法。 */
class SunriseResultLambda12(
    val text1: String,
    val text2: String,
    val text3: String,
    val text4: String,
    val date: Date,
    val text5: String,
    val flag: Boolean,
    val action1: () -> Unit,
    val handler: (Any?) -> Unit,
    val action2: () -> Unit,
    val action3: () -> Unit,
    val changed: Int,
    val changed1: Int,
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, flags: Int) {
        // As in SunriseResultLambda19, action1 comes before handler here, unlike in the LowScore
        // forwarders.
        `$r8$lambda$nt0GLXGSP7RNF9QoN5qTk4oETPo`(
            text1, text2, text3, text4, date, text5, flag, action1, handler, action2,
            action3, changed, changed1, composer, flags
        )
    }
}
