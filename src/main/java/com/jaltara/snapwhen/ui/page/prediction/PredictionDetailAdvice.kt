package com.jaltara.snapwhen.ui.page.prediction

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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import com.jaltara.snapwhen.domain.util.CosImageUrl
import com.jaltara.snapwhen.ui.component.CachedImage
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

// ============================================================
// 图片/照片
// ============================================================

// Shows the shot photos in rows of three, with the shoot address and time above them.
@Composable
fun PhotoSection(state: PredictionDetailState) {
    val colors = AppTheme.colors
    // Without photos the whole section is skipped, including the heading and the address and time
    // line.
    if (state.photos.isEmpty()) return
    Column(
        modifier = Modifier.fillMaxWidth().padding(top = AppDimensions.spacingMd),
        verticalArrangement = Arrangement.spacedBy(AppDimensions.spacingMd),
        horizontalAlignment = Alignment.Start,
    ) {
        Text("实拍照片", color = colors.textPrimary, fontSize = AppDimensions.fontBase, fontWeight = FontWeight.Medium, modifier = Modifier.fillMaxWidth())

        // A missing detail or field counts as empty, so the info row below appears only when at
        // least one value is present.
        val address = state.detail?.shootAddress.orEmpty()
        val time = state.detail?.shootTime.orEmpty()
        if (address.isNotEmpty() || time.isNotEmpty()) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                if (address.isNotEmpty()) {
                    // The weight lets a long address take the leftover width and end in an
                    // ellipsis, keeping the time visible; tapping it puts the full address into
                    // addressDialogText.
                    Text("📍 $address",
                        color = colors.textSecondary,
                        fontSize = AppDimensions.fontXs,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier
                            .weight(1f)
                            .clickable { state.addressDialogText = address })
                }
                if (time.isNotEmpty()) {
                    Text("🕐 $time",
                        color = colors.textSecondary,
                        fontSize = AppDimensions.fontXs)
                }
            }
        }

        // Rows of three, e.g. seven photos give rows of 3, 3 and 1.
        state.photos.chunked(3).forEach { rowPhotos ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm),
                verticalAlignment = Alignment.Top,
            ) {
                // Equal weight plus a 1:1 aspect ratio makes every image a square a third of the
                // row wide.
                rowPhotos.forEach { photo ->
                    CachedImage(
                        url = CosImageUrl.buildWebp(photo.url, 480),
                        contentDescription = "实拍照片",
                        modifier = Modifier
                            .weight(1f)
                            .aspectRatio(1f)
                            .clip(RoundedCornerShape(AppDimensions.radiusMd))
                            .clickable { openPhotoClick(state, photo) },
                        contentScale = ContentScale.Crop,
                    )
                }
                // Pad the last row so every photo keeps the same width
                repeat(3 - rowPhotos.size) {
                    // With seven photos the last row gets two spacers beside its single image.
                    Spacer(modifier = Modifier.weight(1f))
                }
            }
        }
    }
}
