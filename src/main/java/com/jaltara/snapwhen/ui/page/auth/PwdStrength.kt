/*
 * Password strength levels in order, each with its label. The None level has an empty label.
 */
package com.jaltara.snapwhen.ui.page.auth

enum class PwdStrength(val label: String) { None(""), Weak("弱"), Medium("中"), Strong("强"), VeryStrong("很强") }
