/*
 * Acts as a composable function object that calls lowScoreDetailCompareSheetContent. The nine
 * captured values are passed through unchanged, followed by the Composer and flags given to
 * invoke.
 */
package com.jaltara.snapwhen.ui.page.prediction

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

class LowScoreDetailCompareSheetLambda6(
    private val title: String,
    private val subtitle: String,
    private val highlighted: Boolean,
    private val textColor: Long,
    private val containerColor: Long,
    private val modifier: Modifier,
    private val onClick: () -> Unit,
    private val changed: Int,
    private val changed1: Int,
) : Function2<Composer, Int, Unit> {
    /**
     * Each call re-runs the content with the same captured arguments, so only composer and flags
     * differ between calls.
     */
    override fun invoke(composer: Composer, flags: Int) {
        lowScoreDetailCompareSheetContent(
            title,
            subtitle,
            highlighted,
            textColor,
            containerColor,
            modifier,
            onClick,
            changed,
            changed1,
            composer,
            flags
        )
    }
}
