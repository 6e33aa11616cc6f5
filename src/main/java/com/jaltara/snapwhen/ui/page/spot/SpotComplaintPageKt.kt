package com.jaltara.snapwhen.ui.page.spot

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

// The card that holds the complaint description field, with its heading,
// hint text, the editable text area and a character counter.

@Composable
private fun ContentCard(state: SpotComplaintState) {
    val colors = AppTheme.colors
    // The top padding comes before the background, so the 12dp gap sits outside the card and the
    // 16dp padding after it is inside.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 12.dp)
            .background(colors.card, RoundedCornerShape(AppDimensions.radiusLg))
            .padding(16.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text("举报描述", color = colors.textSecondary, fontSize = AppDimensions.fontBase)
            // Only the exact "OTHER" value shows the required wording in the danger color. The
            // placeholder below checks the same literal, so both must change together.
            val isOther = state.selectedReason == "OTHER"
            Text(
                text = if (isOther) "（必填，不少于10字）" else "（选填）",
                color = if (isOther) colors.danger else colors.textTertiary,
                fontSize = AppDimensions.fontXs,
                modifier = Modifier.padding(start = 4.dp),
            )
        }

        TextField(
            value = state.content,
            onValueChange = {
                // Input beyond 500 characters is ignored
                if (it.length <= 500) {
                    // An edit that would make the text longer than 500 is dropped whole, not cut
                    // to fit. A 20-character paste at 490 keeps the old 490 characters, while an
                    // edit ending at exactly 500 is kept.
                    state.content = it
                }
            },
            modifier = Modifier.fillMaxWidth().height(140.dp),
            placeholder = {
                Text(
                    text = if (state.selectedReason == "OTHER") "请详细描述举报原因（10-500字）" else "补充描述便于我们核实（选填，上限500字）",
                    color = colors.textTertiary,
                    fontSize = AppDimensions.fontBase,
                )
            },
            textStyle = TextStyle(color = colors.textPrimary, fontSize = AppDimensions.fontBase),
            colors = TextFieldDefaults.colors(
                focusedContainerColor = colors.background,
                unfocusedContainerColor = colors.background,
                focusedIndicatorColor = Color.Transparent,
                unfocusedIndicatorColor = Color.Transparent,
            ),
            shape = RoundedCornerShape(AppDimensions.radiusMd),
        )

        // This counts String.length in UTF-16 units, the same measure as the 500 limit, so an
        // emoji can count as 2.
        Text(
            text = "${state.content.length}/500",
            modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
            textAlign = TextAlign.End,
            fontSize = AppDimensions.fontXs,
            color = colors.textTertiary,
        )
    }
}
