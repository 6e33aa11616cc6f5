/*
 * Stores seventeen captured values and, on each invoke with a Composer and flags, passes them plus
 * those two to one backtick-named function.
 */
package com.jaltara.snapwhen.ui.page.home

import androidx.compose.runtime.Composer
import java.util.Date

/** 以捕获的参数转发到 LowScoreResultView.kt 中编译器生成的 lambda 方法。 */
class LowScoreResultLambda0(
    val text1: String,
    val text2: String,
    val text3: String,
    val text4: String,
    val date: Date,
    val text5: String,
    val text6: String,
    val value1: Long,
    val value2: Long,
    val value3: Long,
    val number: Int,
    val handler: (Any?) -> Unit,
    val action1: () -> Unit,
    val action2: () -> Unit,
    val action3: () -> Unit,
    val changed: Int,
    val changed1: Int,
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, flags: Int) {
        // The order must mirror the target's parameters: swapping two Strings or two Longs still
        // compiles but silently misplaces values.
        `$r8$lambda$S2P11byFnkS3VsjcAikZU0rd1hc`(
            text1, text2, text3, text4, date, text5, text6, value1, value2, value3, number,
            handler, action1, action2, action3, changed, changed1, composer, flags
        )
    }
}
