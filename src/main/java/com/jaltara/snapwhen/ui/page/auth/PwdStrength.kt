package com.jaltara.snapwhen.ui.page.auth

/**
 * Declared from weakest to strongest, so ordinal grows with strength.
 */
enum class PwdStrength { None, Weak, Medium, Strong }
