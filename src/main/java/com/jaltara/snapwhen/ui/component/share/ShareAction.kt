/*
 * Fixed two-value choice: SHARE has ordinal 0 and SAVE has ordinal 1.
 */
package com.jaltara.snapwhen.ui.component.share

enum class ShareAction {
    SHARE,
    SAVE
}
