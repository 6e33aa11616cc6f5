/*
 * Renders a single-line alias input whose text lives in a caller-owned MutableState. Edits are
 * accepted only while the result stays within twenty characters.
 */
package com.jaltara.snapwhen.ui.page.favorite

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.SnapwhenColors

internal class AliasField(
    private val colors: SnapwhenColors,
    private val alias: MutableState<String>
) {
    @Composable
    operator fun invoke() {
        BasicTextField(value = alias.value,
            onValueChange = remember { { v: String -> if (v.length <= 20) alias.value = v } },
            textStyle = TextStyle(color = colors.textPrimary, fontSize = AppDimensions.fontBase),
            singleLine = true, modifier = Modifier.fillMaxWidth())
    }
}
