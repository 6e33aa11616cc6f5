package com.jaltara.snapwhen.ui.page.archive

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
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

@Composable
private fun ArchivePhotoViewer(url: String, onClose: () -> Unit) {
    Box(
        modifier = Modifier.fillMaxSize().background(ComponentScrim.darkNinetyFive),
        contentAlignment = Alignment.TopStart,
    ) {
        // With an empty url no image is requested, so only the scrim and the close button show and
        // the viewer can still be dismissed.
        if (url.isNotEmpty()) {
            // ContentScale.Fit shows the whole photo without cropping, letterboxed on the scrim.
            CachedImage(
                url = CosImageUrl.buildWebp(url, 1920),
                modifier = Modifier.fillMaxSize(),
                crossfade = true,
                contentScale = ContentScale.Fit,
                contentDescription = "实拍大图",
            )
        }
        // 顶部安全区叠加展示“×”关闭按钮，避免被状态栏/刘海遮挡。
        Box(
            modifier = Modifier.fillMaxSize().systemBarsPadding(),
        ) {
            // Declared after the image so the Box draws it on top of the photo; the whole 40dp
            // circle takes the tap, not just the glyph.
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(top = 8.dp, end = AppDimensions.spacingLg)
                    .size(40.dp)
                    .background(ComponentScrim.white18, CircleShape)
                    .clickable(onClick = onClose),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = "\u2715",
                    color = Color.White,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
    }
}
