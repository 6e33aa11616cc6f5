package com.jaltara.snapwhen.ui.page.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import com.jaltara.snapwhen.data.model.GeocodeCandidate
import com.jaltara.snapwhen.data.model.formatCandidateLabel
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme
import java.util.Locale

// Draws one selectable geocode candidate row, with its label, address, coordinates and a select action.
@Composable
private fun GeocodeCandidateRow(candidate: GeocodeCandidate, onSelect: () -> Unit) {
    val colors = AppTheme.colors
    // Locale.US keeps the decimal point a '.' in every device locale, so 31.230416 always shows as
    // "31.2304", never "31,2304".
    val lat = String.format(Locale.US, "%.4f", candidate.lat)
    val lng = String.format(Locale.US, "%.4f", candidate.lng)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(colors.backgroundSecondary, RoundedCornerShape(AppDimensions.radiusMd))
            .padding(AppDimensions.spacingMd)
            .clickable { onSelect() },
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Weight 1f gives the text column all width left over after the select label, so the label
        // keeps its natural size at the row's end.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = formatCandidateLabel(candidate),
                modifier = Modifier.fillMaxWidth(),
                color = colors.textPrimary,
                fontSize = AppDimensions.fontBase,
                fontWeight = FontWeight.Medium
            )
            // Empty addresses are skipped so no blank line or extra top padding appears.
            if (candidate.address.isNotEmpty()) {
                Text(
                    text = candidate.address,
                    color = colors.textTertiary,
                    fontSize = AppDimensions.fontXs,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = AppDimensions.spacingXs)
                )
            }
            Text(
                text = "经纬度: $lat, $lng",
                color = colors.textTertiary,
                fontSize = AppDimensions.fontXs,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = AppDimensions.spacingXs)
            )
        }
        Text(
            text = "选择",
            color = colors.textOrange,
            fontSize = AppDimensions.fontSm,
            modifier = Modifier.padding(start = AppDimensions.spacingSm)
        )
    }
    // This Spacer is emitted beside the Row rather than inside it, so in a vertical list it sets
    // the gap below each candidate.
    Spacer(modifier = Modifier.height(AppDimensions.spacingSm))
}
