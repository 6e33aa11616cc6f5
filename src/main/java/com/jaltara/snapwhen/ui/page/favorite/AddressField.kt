/*
 * Renders a multi-line text input bound directly to an address MutableState that the caller owns.
 * Each edit is written straight back into that state, so the caller and other components holding
 * the same state, such as ResolveButton or SaveLabel, read the latest text.
 */
package com.jaltara.snapwhen.ui.page.favorite

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.SnapwhenColors

internal class AddressField(private val colors: SnapwhenColors, private val address: MutableState<String>) {
    @Composable
    operator fun invoke() {
        // The change lambda is remembered once and applies no filtering, unlike the alias field.
        // The height is fixed at 56dp even though the field allows multiple lines.
        BasicTextField(value = address.value,
            onValueChange = remember { { v: String -> address.value = v } },
            textStyle = TextStyle(color = colors.textPrimary, fontSize = AppDimensions.fontBase),
            singleLine = false, modifier = Modifier.fillMaxWidth().height(56.dp))
    }
}
