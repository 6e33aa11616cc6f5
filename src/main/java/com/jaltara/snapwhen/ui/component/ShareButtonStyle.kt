/*
 * Names the two share button looks: a compact tinted tile or a plain icon.
 */
package com.jaltara.snapwhen.ui.component

enum class ShareButtonStyle {
    COMPACT,
    PLAIN,
}
