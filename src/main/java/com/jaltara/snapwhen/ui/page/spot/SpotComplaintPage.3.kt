package com.jaltara.snapwhen.ui.page.spot

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.jaltara.snapwhen.data.model.COMPLAINT_REASON_OPTIONS
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

// Lays out the complaint-type heading and one clickable row per reason,
// marking the selected one.
@Composable
private fun ReasonCard(state: SpotComplaintState) {
    val colors = AppTheme.colors
    // The top padding comes before the background so the 12dp gap stays outside the card, while
    // the later 16dp padding sits inside it.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 12.dp)
            .background(colors.card, RoundedCornerShape(AppDimensions.radiusLg))
            .padding(16.dp),
    ) {
        Text("举报类型", fontSize = AppDimensions.fontBase, color = colors.textSecondary, modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp))
        // Rows are matched by code, so tapping the selected row only sets the same code again and
        // a choice cannot be cleared here.
        COMPLAINT_REASON_OPTIONS.forEach { (code, label) ->
            val selected = state.selectedReason == code
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(44.dp)
                    .clickable { state.selectedReason = code },
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // weight(1f) takes the remaining width, which pushes the check mark to the right
                // edge.
                Text(label, fontSize = AppDimensions.fontBase, color = if (selected) colors.primary else colors.textPrimary, modifier = Modifier.weight(1f))
                if (selected) Text("\u2713", fontSize = AppDimensions.fontMd, color = colors.textOrange)
            }
        }
    }
}
