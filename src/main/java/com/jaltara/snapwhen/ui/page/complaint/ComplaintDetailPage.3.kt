package com.jaltara.snapwhen.ui.page.complaint

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import com.jaltara.snapwhen.ui.component.CachedImage
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

@Composable
private fun InfoCard(title: String, child: @Composable () -> Unit) {
    // The first padding sits outside the background as a top gap, and the second sits inside it.
    // Swapping their order changes which one is tinted.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = AppDimensions.spacingSm)
            .background(AppTheme.colors.card, RoundedCornerShape(AppDimensions.radiusLg))
            .padding(AppDimensions.cardPadding),
    ) {
        Text(
            text = title,
            color = AppTheme.colors.textTertiary,
            fontSize = AppDimensions.fontSm,
            modifier = Modifier.padding(bottom = AppDimensions.spacingSm),
        )
        child()
    }
}

// Rows of three square images; a short last row is filled with empty weighted spacers.
@Composable
private fun EvidenceGrid(urls: List<String>, onPreview: (String) -> Unit) {
    Column(modifier = Modifier.fillMaxWidth()) {
        // An empty list produces no rows.
        urls.chunked(3).forEach { row ->
            Row(
                modifier = Modifier.fillMaxWidth().padding(bottom = AppDimensions.spacingSm),
                horizontalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm),
            ) {
                row.forEach { url ->
                    CachedImage(
                        url = url,
                        modifier = Modifier
                            .weight(1f)
                            .aspectRatio(1f)
                            .clip(RoundedCornerShape(AppDimensions.radiusLg))
                            .clickable { onPreview(url) },
                        contentScale = ContentScale.Crop,
                    )
                }
                // Spacers keep every cell one third of the row's width. With 7 URLs the last row
                // holds 1 image and 2 spacers, so that image stays as large as the others instead
                // of filling the row.
                repeat(3 - row.size) { Spacer(Modifier.weight(1f)) }
            }
        }
    }
}
