package com.jaltara.snapwhen.ui.page.feedback

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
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
import com.jaltara.snapwhen.ui.component.CachedImage
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

/** 截图上传区 — 添加按钮 + 缩略图列表 */
@Composable
private fun ScreenshotSection(
    screenshots: List<String>,
    uploading: Boolean,
    onAdd: () -> Unit,
    onRemove: (Int) -> Unit,
) {
    val colors = AppTheme.colors

    Column(modifier = Modifier.fillMaxWidth().padding(top = AppDimensions.spacingMd)) {
        Text("添加截图（选填）", fontSize = AppDimensions.fontSm, color = colors.textTertiary, modifier = Modifier.padding(bottom = AppDimensions.spacingSm))
        Row(horizontalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm)) {
            // 少于三张时显示添加按钮
            if (screenshots.size < 3) {
                // This tile is the same 80dp square as each thumbnail, so every cell in the row
                // lines up.
                Column(
                    modifier = Modifier.size(80.dp).background(colors.card, RoundedCornerShape(AppDimensions.radiusLg)).border(2.dp, colors.border, RoundedCornerShape(AppDimensions.radiusLg)).clickable(onClick = onAdd),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Center,
                ) {
                    // While uploading, a spinner takes the icon's place and the label below
                    // changes too. The tile's click handler stays the same.
                    if (uploading) {
                        CircularProgressIndicator(modifier = Modifier.size(20.dp), color = colors.textTertiary, strokeWidth = 1.5f.dp)
                    } else {
                        Text("📷", fontSize = AppDimensions.fontLg)
                    }
                    Text(
                        if (uploading) "上传中..." else "点击添加截图",
                        fontSize = AppDimensions.fontSm,
                        color = colors.textTertiary,
                        modifier = Modifier.padding(top = AppDimensions.spacingXs),
                    )
                }
            }
            // Thumbnails come after the add tile. onRemove gets the position in screenshots, so
            // the caller must remove by index from the same list order that was drawn here.
            screenshots.forEachIndexed { index, url ->
                Box(modifier = Modifier.size(80.dp)) {
                    // Crop fills the 80dp square and trims any overflow. The clip rounds the
                    // corners to match the add tile.
                    CachedImage(url, modifier = Modifier.fillMaxSize().clip(RoundedCornerShape(AppDimensions.radiusLg)), contentScale = ContentScale.Crop)
                    // This badge is declared after the image, so it draws on top of it. 0x80000000
                    // is ARGB black with alpha 0x80, about 50% opacity.
                    Box(
                        modifier = Modifier.align(Alignment.TopEnd).size(20.dp).background(Color(0x80000000), CircleShape).clickable { onRemove(index) },
                        contentAlignment = Alignment.Center,
                    ) {
                        Text("×", color = Color.White, fontSize = AppDimensions.fontMd)
                    }
                }
            }
        }
    }
}
