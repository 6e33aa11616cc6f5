/*
 * Keeps a SunriseEvaluateResult, five texts, a Date, two handlers, five actions and three Int
 * values. On every invoke it forwards them with the Composer and flags to one backtick-named
 * function.
 */
package com.jaltara.snapwhen.ui.page.home

import androidx.compose.runtime.Composer
import com.jaltara.snapwhen.data.model.SunriseEvaluateResult
import java.util.Date

/** 以捕获的参数转发到 SunriseLowScoreView.kt 中编译器生成的 lambda 方法。 */
class SunriseLowScoreLambda5(
    val result: SunriseEvaluateResult,
    val text1: String,
    val text2: String,
    val text3: String,
    val text4: String,
    val date: Date,
    val text5: String,
    val handler1: (Any?) -> Unit,
    val action1: () -> Unit,
    val action2: () -> Unit,
    val action3: () -> Unit,
    val handler2: (Any?) -> Unit,
    val action4: () -> Unit,
    val action5: () -> Unit,
    val changed: Int,
    val changed1: Int,
    val default: Int,
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, flags: Int) {
        // result leads the argument list, matching the field order; keep the two in step when
        // adding or moving a field.
        `$r8$lambda$nfwOC2iMUcS_VsU_t9C_zgtu5xA`(
            result, text1, text2, text3, text4, date, text5, handler1, action1, action2,
            action3, handler2, action4, action5, changed, changed1, default, composer, flags
        )
    }
}
