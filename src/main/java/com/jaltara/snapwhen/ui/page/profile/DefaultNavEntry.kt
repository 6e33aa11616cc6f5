/*
 * Settings row for the default navigation app; an empty name shows a placeholder, and a tap only
 * sets the flag that opens the picker.
 */
package com.jaltara.snapwhen.ui.page.profile

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun DefaultNavEntry(
    defaultNavName: MutableState<String>,
    showNavPicker: MutableState<Boolean>,
) {
    SettingsEntry("\uD83E\uDDED", "\u9ED8\u8BA4\u5BFC\u822A\u5E94\u7528", value = defaultNavName.value.ifEmpty { "\u672A\u8BBE\u7F6E" }) {
        showNavPicker.value = true
    }
}
