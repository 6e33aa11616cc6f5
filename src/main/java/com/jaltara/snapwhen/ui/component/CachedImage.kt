/*
 * Shows a remote image loaded through Coil, and falls back to a flat gray fill when the URL is
 * empty, while loading, and when loading fails. An empty URL skips Coil entirely and draws a Box
 * tinted with the gray, sized only by the caller's modifier. A non-empty URL builds an
 * ImageRequest from the current context and hands it to AsyncImage. AsyncImage uses one remembered
 * ColorPainter for both the placeholder and the error state. The request sets nothing beyond its
 * data, so caching follows Coil's default request behavior.
 */
package com.jaltara.snapwhen.ui.component

import androidx.compose.foundation.background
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
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import coil3.compose.AsyncImage
import coil3.request.ImageRequest

import com.jaltara.snapwhen.ui.theme.SnapwhenTheme

/**
 * Shared by the empty-URL Box and the loading and error painter, so all three states look the
 * same.
 */
private val PlaceholderGray = Color(0xFFF5F5F5)

/**
 * 带 Coil 缓存的图片组件
 * - 优先从缓存读取
 * - 无缓存时加载图片并存入缓存
 * - 占位图：纯灰色图片，下载完成前不可见
 */
@Composable
fun CachedImage(
    url: String,
    modifier: Modifier = Modifier,
    isOriginal: Boolean = false,
    contentScale: ContentScale = ContentScale.Crop,
    contentDescription: String? = null
) {
    val context = LocalContext.current
    // Remembered so the same painter instance survives recomposition instead of being rebuilt on
    // each pass.
    val placeholderPainter = remember { ColorPainter(PlaceholderGray) }

    // The Box gets only the caller's modifier, while AsyncImage below also gets fillMaxSize. The
    // two branches can therefore size differently unless the caller sets an explicit size.
    if (url.isEmpty()) {
        Box(modifier = modifier.background(PlaceholderGray))
    } else {
        AsyncImage(
            model = ImageRequest.Builder(context)
                .data(url)
                .build(),
            contentDescription = contentDescription,
            modifier = modifier.fillMaxSize(),
            placeholder = placeholderPainter,
            error = placeholderPainter,
            contentScale = contentScale
        )
    }
}

/**
 * Every sample uses an empty URL, so only the placeholder branch renders. In the last sample, the
 * primary background from the modifier is drawn first, and the gray Box fill then paints over it.
 */
@Preview(showBackground = true, name = "CachedImage Styles")
@Composable
private fun CachedImagePreview() {
    SnapwhenTheme {
        Column(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // 空 URL 时显示占位色块
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                CachedImage(
                    url = "",
                    modifier = Modifier.weight(1f).height(80.dp),
                    contentScale = ContentScale.Crop
                )
                CachedImage(
                    url = "",
                    modifier = Modifier.weight(1f).height(80.dp),
                    contentScale = ContentScale.Fit
                )
            }
            // 正方形占位（如头像）
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                CachedImage(
                    url = "",
                    modifier = Modifier.size(48.dp)
                )
                CachedImage(
                    url = "",
                    modifier = Modifier
                        .size(48.dp)
                        .background(
                            MaterialTheme.colorScheme.primary,
                            RoundedCornerShape(6.dp)
                        )
                )
            }
        }
    }
}
