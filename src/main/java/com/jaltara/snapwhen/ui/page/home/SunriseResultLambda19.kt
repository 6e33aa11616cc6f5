/*
 * Works like SunriseResultLambda12 but adds a leading SunriseEvaluateResult, drops the Boolean
 * flag and adds an extra Int, default. Each invoke forwards the fourteen values plus the Composer
 * and flags.
 */
package com.jaltara.snapwhen.ui.page.home

import androidx.compose.runtime.Composer
import com.jaltara.snapwhen.data.model.SunriseEvaluateResult
import java.util.Date

/** 以捕获的参数转发到 SunriseResultView.kt 中编译器生成的 lambda 方法。 */
class SunriseResultLambda19(
    val result: SunriseEvaluateResult,
    val text1: String,
    val text2: String,
    val text3: String,
    val text4: String,
    val date: Date,
    val text5: String,
    val action1: () -> Unit,
    val handler: (Any?) -> Unit,
    val action2: () -> Unit,
    val action3: () -> Unit,
    val changed: Int,
    val changed1: Int,
    val default: Int,
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, flags: Int) {
        // Position is the only link to the target, so adding a field means updating both the
        // constructor and this call.
        `$r8$lambda$6LtcRN4cx89jvbRugsBnbpRJddg`(
            result, text1, text2, text3, text4, date, text5, action1, handler, action2,
            action3, changed, changed1, default, composer, flags
        )
    }
}
