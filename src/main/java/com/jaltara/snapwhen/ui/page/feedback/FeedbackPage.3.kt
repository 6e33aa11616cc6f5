package com.jaltara.snapwhen.ui.page.feedback

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

/**
 * Controlled text field with a label above it. The caller must store the value passed to onChange,
 * or the text never changes.
 */
@Composable
private fun LabeledInput(
    label: String,
    required: Boolean,
    value: String,
    placeholder: String,
    maxLength: Int,
    singleLine: Boolean,
    onChange: (String) -> Unit
) {
    val colors = AppTheme.colors

    Column(
        modifier = Modifier.fillMaxWidth().padding(top = AppDimensions.spacingMd),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.padding(bottom = AppDimensions.spacingSm),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            Text(
                text = label,
                fontSize = AppDimensions.fontSm,
                color = colors.textTertiary
            )

            if (required) {
                Text(
                    text = "*",
                    fontSize = AppDimensions.fontSm,
                    color = colors.danger
                )
            }
        }

        // The height is fixed, so the box never grows, even when singleLine is false.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(44.dp)
                .background(
                    colors.card,
                    RoundedCornerShape(AppDimensions.radiusLg)
                )
                .border(
                    1.dp,
                    colors.border,
                    RoundedCornerShape(AppDimensions.radiusLg)
                )
                .padding(horizontal = AppDimensions.spacingMd),
            contentAlignment = Alignment.CenterStart
        ) {
            // The placeholder sits under the field in the same Box and shows only while the value
            // is empty. The field is declared later, so it draws on top.
            if (value.isEmpty()) {
                Text(
                    text = placeholder,
                    fontSize = AppDimensions.fontBase,
                    color = colors.textTertiary
                )
            }
            // An edit that would exceed maxLength is dropped whole, not cut short. With maxLength
            // 10 and 8 characters shown, pasting 5 more leaves the original 8.
            BasicTextField(
                value = value,
                // Input longer than maxLength is ignored
                onValueChange = { newValue ->
                    if (newValue.length <= maxLength) {
                        onChange(newValue)
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                textStyle = TextStyle(
                    fontSize = AppDimensions.fontBase,
                    color = colors.textPrimary
                ),
                singleLine = singleLine
            )
        }
    }
}
