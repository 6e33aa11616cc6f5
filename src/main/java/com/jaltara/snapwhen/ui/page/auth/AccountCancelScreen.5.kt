package com.jaltara.snapwhen.ui.page.auth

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
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

// Cancellation reason card: reason chips, a free-text remark field and its placeholder.
@Composable
private fun ReasonCard(
    selected: List<String>,
    onToggle: (String) -> Unit,
    remark: String,
    onRemarkChange: (String) -> Unit,
) {
    val colors = AppTheme.colors
    // The first padding falls outside the background, so it spaces the card from the content above
    // it.
    Column(
        Modifier
            .fillMaxWidth()
            .padding(top = AppDimensions.spacingSm)
            .background(colors.card, RoundedCornerShape(AppDimensions.radiusLg))
            .padding(AppDimensions.spacingMd),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("💬", fontSize = 16.sp)
            // weight(1f) takes up the spare width, which pushes the optional tag to the trailing
            // edge.
            Text(
                text = "注销原因",
                modifier = Modifier
                    .padding(start = AppDimensions.spacingXs)
                    .weight(1f),
                color = colors.textPrimary,
                fontSize = AppDimensions.fontBase,
                fontWeight = FontWeight.SemiBold,
            )
            Text(
                text = "选填",
                color = colors.textTertiary,
                fontSize = AppDimensions.fontSm,
            )
        }
        // Chip selection lives with the caller: this card only shows the selected list and reports
        // each toggle.
        FlowChips(
            options = REASON_OPTIONS,
            selected = selected,
            onToggle = onToggle,
            modifier = Modifier.padding(top = AppDimensions.spacingSm),
        )
        // 备注输入框（多行）
        Box(
            Modifier
                .fillMaxWidth()
                .padding(top = AppDimensions.spacingSm)
                .height(64.dp)
                .background(colors.backgroundSecondary, RoundedCornerShape(AppDimensions.radiusMd))
                .border(1.5.dp, colors.border, RoundedCornerShape(AppDimensions.radiusMd))
                .padding(AppDimensions.spacingSm),
            contentAlignment = Alignment.TopStart,
        ) {
            // Input longer than 200 characters is ignored
            val safeOnChange = remember(onRemarkChange) {
                { v: String -> if (v.length <= 200) onRemarkChange(v) }
            }
            // The field shows only the caller's remark, so a rejected edit leaves the text
            // unchanged. A paste that would exceed 200 is dropped whole, not trimmed. The limit
            // counts UTF-16 units, so an emoji usually counts as 2.
            BasicTextField(
                value = remark,
                onValueChange = safeOnChange,
                textStyle = TextStyle(
                    color = colors.textPrimary,
                    fontSize = AppDimensions.fontBase,
                ),
                cursorBrush = SolidColor(colors.primary),
                modifier = Modifier.fillMaxSize(),
                decorationBox = { inner ->
                    Box(contentAlignment = Alignment.TopStart) {
                        // The placeholder goes away as soon as the remark holds any character,
                        // even a space.
                        if (remark.isEmpty()) {
                            Text(
                                text = "请详细描述您的注销原因（选填）",
                                color = colors.textTertiary,
                                fontSize = AppDimensions.fontBase,
                            )
                        }
                        // The inner field is drawn after the placeholder so that it sits on top
                        // and keeps taking the cursor and input.
                        inner()
                    }
                },
            )
        }
    }
}
