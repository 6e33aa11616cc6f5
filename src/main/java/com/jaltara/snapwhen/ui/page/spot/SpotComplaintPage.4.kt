package com.jaltara.snapwhen.ui.page.spot

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import com.jaltara.snapwhen.domain.util.CosImageUrl
import com.jaltara.snapwhen.ui.component.CachedImage
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

/**
 * Card for optional evidence screenshots. It shows thumbnails of state.evidenceUrls and an add
 * box, and calls onAdd when the add box is tapped.
 */
@Composable
private fun EvidenceCard(state: SpotComplaintState, onAdd: () -> Unit) {
    val colors = AppTheme.colors
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 12.dp)
            .background(colors.card, RoundedCornerShape(AppDimensions.radiusLg))
            .padding(16.dp)
    ) {
        Row(modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            Text("证据截图", color = colors.textSecondary, fontSize = AppDimensions.fontBase)
            Text("（选填，最多3张）", modifier = Modifier.padding(start = 4.dp), color = colors.textTertiary, fontSize = AppDimensions.fontXs)
        }
        // Skipped when empty to avoid a blank padded row.
        if (state.evidenceUrls.isNotEmpty()) {
            Row(modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                state.evidenceUrls.forEachIndexed { index, url ->
                    Box(modifier = Modifier.size(88.dp).clip(RoundedCornerShape(AppDimensions.radiusMd))) {
                        // 440 px is the 88 dp box at 5x density, so the cropped thumbnail has
                        // enough pixels on dense screens.
                        CachedImage(url = CosImageUrl.buildWebp(url, width = 440), modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
                        // Removal goes by list position, so equal URLs are removed one at a time.
                        Box(
                            modifier = Modifier.align(Alignment.TopEnd).padding(4.dp).size(20.dp).background(Color(0x60000000), RoundedCornerShape(10.dp)).clickable { state.removeEvidence(index) },
                            contentAlignment = Alignment.Center
                        ) { Text("✕", color = Color.White, fontSize = AppDimensions.fontXs) }
                    }
                }
            }
        }
        // The add box disappears once three items are held, matching the limit in the label.
        // Nothing else here stops more than three being added.
        if (state.evidenceUrls.size < 3) {
            // Taps are disabled while an upload is running, so a second add cannot start before
            // the first finishes.
            Box(
                modifier = Modifier.fillMaxWidth().height(40.dp).background(colors.background, RoundedCornerShape(AppDimensions.radiusMd)).clickable(enabled = !state.uploading, onClick = onAdd),
                contentAlignment = Alignment.Center
            ) {
                if (state.uploading) {
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        CircularProgressIndicator(modifier = Modifier.size(16.dp), color = colors.textTertiary, strokeWidth = 1.5.dp)
                        Text("上传中...", color = colors.textSecondary, fontSize = AppDimensions.fontBase)
                    }
                } else {
                    Text("+ 添加截图", color = colors.textSecondary, fontSize = AppDimensions.fontBase)
                }
            }
        }
    }
}
