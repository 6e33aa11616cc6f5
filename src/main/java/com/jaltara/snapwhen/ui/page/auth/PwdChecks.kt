/*
 * Five flags that record which password rules a candidate meets.
 */
package com.jaltara.snapwhen.ui.page.auth

data class PwdChecks(
    val hasMinLen: Boolean,
    val hasLower: Boolean,
    val hasUpper: Boolean,
    val hasDigit: Boolean,
    val hasSpecial: Boolean,
)
