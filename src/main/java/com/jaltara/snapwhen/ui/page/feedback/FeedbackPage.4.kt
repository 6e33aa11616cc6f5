package com.jaltara.snapwhen.ui.page.feedback

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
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
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

// Multi-line content input with its label, required marker, bordered field,
// hint text and character counter.
@Composable
private fun ContentInput(
    value: String,
    onChange: (String) -> Unit,
) {
    val colors = AppTheme.colors
    Column(modifier = Modifier.fillMaxWidth().padding(top = AppDimensions.spacingMd)) {
        Row(modifier = Modifier.padding(bottom = AppDimensions.spacingSm), verticalAlignment = Alignment.Top) {
            Text("详细描述", color = colors.textTertiary, fontSize = AppDimensions.fontSm)
            Text("*", color = colors.danger, fontSize = AppDimensions.fontSm)
        }
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(colors.card, RoundedCornerShape(AppDimensions.radiusLg))
                .border(1.dp, colors.border, RoundedCornerShape(AppDimensions.radiusLg))
                .padding(AppDimensions.spacingMd),
        ) {
            // The fixed 100dp height keeps the box from growing with the text.
            Box(modifier = Modifier.fillMaxWidth().height(100.dp)) {
                // The hint is drawn first, so the field sits above it and still gets taps. It
                // shows only while the text is empty.
                if (value.isEmpty()) {
                    Text("请详细描述您的建议或问题，至少10个字...", color = colors.textTertiary, fontSize = AppDimensions.fontBase)
                }
                // An edit that would go past 500 characters is dropped whole, not cut down, so
                // pasting over the limit leaves the old text unchanged. Length counts UTF-16
                // units, so an emoji counts as two.
                BasicTextField(
                    value = value,
                    onValueChange = { if (it.length <= 500) onChange(it) },
                    textStyle = TextStyle(color = colors.textPrimary, fontSize = AppDimensions.fontBase, lineHeight = 22.sp),
                    modifier = Modifier.fillMaxSize(),
                )
            }
            // The counter takes the danger colour below 10 characters, including when nothing has
            // been typed.
            Text(
                text = "已输入${value.length}/500 · 至少10字",
                color = if (value.length < 10) colors.danger else colors.textTertiary,
                fontSize = AppDimensions.fontXs,
                modifier = Modifier.fillMaxWidth().padding(top = AppDimensions.spacingXs),
            )
        }
    }
}
