package com.jaltara.snapwhen.ui.page.prediction

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.ui.component.ComponentScrim
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

@Composable
private fun FeedbackDescriptionField(value: String, onValueChange: (String) -> Unit) {
    // 反馈输入框：内容为空时显示占位提示，输入超过 500 个字符会被截断。
    val colors = AppTheme.colors
    // Clip comes before background so the fill gets rounded corners, and padding comes last so the
    // text is inset inside the fill.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 80.dp, max = 120.dp)
            .clip(RoundedCornerShape(AppDimensions.radiusMd))
            .background(colors.backgroundSecondary)
            .padding(10.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // The hint is drawn before the text field, so the field sits above it in the Box and still
        // takes the touches.
        if (value.isEmpty()) {
            Text("记录这次追光的感受或下次想改进的地方...", color = colors.textTertiary, fontSize = AppDimensions.fontSm)
        }
        // Every edit is cut to its first 500 characters before reaching onValueChange, so a longer
        // paste keeps only the head and the caller never receives more than 500.
        BasicTextField(value = value, onValueChange = { onValueChange(it.take(500)) }, modifier = Modifier.fillMaxWidth(), textStyle = TextStyle(color = colors.textPrimary, fontSize = AppDimensions.fontSm), cursorBrush = SolidColor(colors.primary))
    }
}

/**
 * When enabled is false, taps on the scrim never call onDismiss.
 */
@Composable
private fun ConfirmOverlayScrim(enabled: Boolean, onDismiss: () -> Unit) {
    // 全屏半透明遮罩，可点击时触发关闭。
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(ComponentScrim.darkForty)
            .clickable(enabled = enabled, onClick = onDismiss)
    )
}

/**
 * The top padding is applied before the size, so the gap sits outside the 56dp circle.
 */
@Composable
private fun ConfirmIcon(symbol: String, tint: androidx.compose.ui.graphics.Color, bg: androidx.compose.ui.graphics.Color, top: Dp) {
    // 圆形背景上的确认图标。
    Box(
        modifier = Modifier
            .padding(top = top)
            .size(56.dp)
            .clip(CircleShape)
            .background(bg),
        contentAlignment = Alignment.Center
    ) {
        Text(symbol, color = tint, fontSize = 28.sp)
    }
}

@Composable
private fun ConfirmTitle(text: String) {
    // 确认弹窗标题。
    Text(text, modifier = Modifier.padding(top = AppDimensions.spacingMd), color = AppTheme.colors.textPrimary, fontSize = AppDimensions.fontMd, fontWeight = FontWeight.Medium)
}
