package com.jaltara.snapwhen.ui.page.archive

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.data.model.ArchiveDetail
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

// Composition-suggestions section of the archive detail page:
// one row per suggestion, with a dot coloured by its level.
@Composable
private fun CompositionSection(detail: ArchiveDetail) {
    val colors = AppTheme.colors

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(colors.card, RoundedCornerShape(AppDimensions.radiusLg))
            .padding(14.dp)
    ) {
        SectionTitle("✂️", "构图改进建议", aiGenerated = true)

        // An empty list shows only the title. The last row's 10 dp bottom padding adds to the
        // card's 14 dp.
        detail.compositionSuggestions.forEach { item ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 10.dp),
                verticalAlignment = Alignment.Top
            ) {
                // The 6 dp top offset centres the 8 dp dot on the first 20 sp text line at default
                // font scale: (20 − 8) / 2 = 6. Rows align to Top so the dot stays beside the
                // first line when text wraps.
                Box(
                    modifier = Modifier
                        .padding(top = 6.dp)
                        .size(8.dp)
                        .background(suggestionDotColor(item.level), CircleShape)
                )
                // weight(1f) gives the text the width left after the dot, so long suggestions wrap
                // inside the card.
                Text(
                    text = item.text,
                    modifier = Modifier
                        .weight(1f)
                        .padding(start = 8.dp),
                    color = colors.textPrimary,
                    fontSize = 13.sp,
                    lineHeight = 20.sp
                )
            }
        }
    }
}
