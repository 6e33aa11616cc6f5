/*
 * Holds the arguments of one call (icon, value, callbacks, placeholder, keyboard and IME codes,
 * password flags, trailing content, modifier and the bit-mask ints) and replays that call whenever
 * it is invoked as a (Composer, Int) function.
 */
package com.jaltara.snapwhen.ui.page.auth

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector

class AuthPartsSyntheticLambda13(
    val icon: ImageVector,
    val value: String,
    val onValueChange: (String) -> Unit,
    val placeholder: String,
    val keyboardType: Int,
    val imeAction: Int,
    val isPassword: Boolean,
    val passwordVisible: Boolean,
    val onTogglePasswordVisible: () -> Unit,
    val enabled: Boolean,
    val trailingContent: (Composer, Int) -> Unit,
    val modifier: Modifier,
    val changed: Int,
    val changed1: Int,
    val defaults: Int
) : Function2<Composer, Int, Any?> {
    /**
     * Passes every stored field in declaration order, then this call's composer and flags, to the
     * target function and returns its result.
     */
    override fun invoke(composer: Composer, changedFlags: Int): Any? {
        return `$r8$lambda$pgsoh_wfr9sBocADwo7UcMG4gcI`(
            icon, value, onValueChange, placeholder, keyboardType, imeAction, isPassword, passwordVisible,
            onTogglePasswordVisible, enabled, trailingContent, modifier, changed, changed1, defaults,
            composer, changedFlags
        )
    }
}
