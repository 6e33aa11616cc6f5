/*
 * Bundles thirty-eight captured values into one Function2 object: texts, three Longs, a
 * SunsetRiskItem list, two handlers and five actions. Each invoke replays them with the supplied
 * Composer and flags.
 */
package com.jaltara.snapwhen.ui.page.home

import androidx.compose.runtime.Composer
import java.util.Date

/** 以捕获的参数转发到 LowScoreResultView.kt 中编译器生成的 lambda 方法。 */
class LowScoreResultLambda20(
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
    val number1: Int,
    val text7: String,
    val text8: String,
    val text9: String,
    val text10: String,
    val text11: String,
    val number2: Int,
    val text12: String,
    val text13: String,
    val text14: String,
    val text15: String,
    val items: List<SunsetRiskItem>,
    val text16: String,
    val text17: String,
    val text18: String,
    val handler1: (Any?) -> Unit,
    val action1: () -> Unit,
    val action2: () -> Unit,
    val action3: () -> Unit,
    val handler2: (Any?) -> Unit,
    val action4: () -> Unit,
    val action5: () -> Unit,
    val changed: Int,
    val changed1: Int,
    val changed2: Int,
    val changed3: Int,
    val default: Int,
    val default1: Int,
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, flags: Int) {
        // Arguments follow field declaration order, with composer and flags last. With so many
        // adjacent Strings, a reordering compiles yet swaps the displayed values, so edit the
        // fields and this call together. All fields are val, so every invoke reuses the same
        // references.
        `$r8$lambda$FYQqga6xqd3ai_JqaX1YfuzRm38`(
            text1, text2, text3, text4, date, text5, text6, value1, value2, value3, number1,
            text7, text8, text9, text10, text11, number2, text12, text13, text14, text15, items,
            text16, text17, text18, handler1, action1, action2, action3, handler2, action4, action5,
            changed, changed1, changed2, changed3, default, default1, composer, flags
        )
    }
}
