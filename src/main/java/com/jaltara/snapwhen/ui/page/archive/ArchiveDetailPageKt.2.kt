package com.jaltara.snapwhen.ui.page.archive

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.jaltara.snapwhen.data.model.ArchiveBarMetric
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

// Metrics card of the archive detail page, which lists each metric as a name and value row.
@Composable
private fun MetricsSection(metrics: List<ArchiveBarMetric>) {
    val colors = AppTheme.colors
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(colors.card, RoundedCornerShape(AppDimensions.radiusLg))
            .padding(14.dp)
    ) {
        SectionTitle("🌅", "现场回顾", false)
        // An empty list leaves only the section title in the card.
        metrics.forEach { metric ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The weight makes the name take all the width the value leaves, so values line up
                // at the right edge however long the names are.
                Text(
                    metric.name,
                    color = colors.textSecondary,
                    fontSize = AppDimensions.fontSm,
                    modifier = Modifier.weight(1f)
                )
                // A null value shows "--" so every metric keeps a row, with its name still listed
                // and the value column never blank.
                Text(
                    metric.value ?: "--",
                    color = colors.textOrange,
                    fontSize = AppDimensions.fontSm,
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }
}
