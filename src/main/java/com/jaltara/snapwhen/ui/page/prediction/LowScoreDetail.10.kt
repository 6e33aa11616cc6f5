package com.jaltara.snapwhen.ui.page.prediction

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.domain.util.CosImageUrl
import com.jaltara.snapwhen.ui.component.CachedImage
import com.jaltara.snapwhen.ui.component.ComponentScrim
import com.jaltara.snapwhen.ui.theme.AppDimensions

// Full-screen photo preview overlay with its image and a close button.
@Composable
private fun PhotoPreviewOverlay(controller: LowScoreDetailController) {
    // Taps anywhere on the full-screen scrim close the preview, and they never reach the content
    // underneath.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(ComponentScrim.dark95)
            .clickable { controller.closePreview() },
        contentAlignment = Alignment.Center
    ) {
        // 预览图走 1920px，fallback 用 1080px。
        val px = if (controller.previewFallback) 1080 else 1920
        // Fit keeps the whole photo visible and leaves the dark scrim around it.
        CachedImage(
            url = CosImageUrl.buildWebp(controller.previewUrl, px),
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Fit
        )

        // Declared after the image so it draws on top of it. The 44dp circle gives a larger tap
        // area than the glyph alone.
        Box(
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(
                    top = AppDimensions.spacing3xl,
                    end = AppDimensions.spacingLg
                )
                .size(44.dp)
                .background(ComponentScrim.white15, CircleShape)
                .clickable { controller.closePreview() },
            contentAlignment = Alignment.Center
        ) {
            // A multiplication sign serves as the close glyph.
            Text("\u00d7", fontSize = 28.sp, fontWeight = FontWeight.Bold, color = Color.White)
        }
    }
}
