package com.jaltara.snapwhen.ui.page.home

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.jaltara.snapwhen.ui.component.ShareActionSheet
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

/** 分享面板 */
@Composable
fun ShareSheetContent(state: HomeState) {
    // Share clears showShareSheet before handleShareImage runs. Save leaves it set, so the sheet
    // stays visible after saving.
    ShareActionSheet(
        visible = state.showShareSheet,
        onDismiss = { state.showShareSheet = false },
        onShareImage = {
            state.showShareSheet = false
            state.handleShareImage()
        },
        onSaveImage = { state.handleSaveToAlbum() }
    )
}

// ---- 按钮样式 ----

@Composable
private fun HomePrimaryButton(
    text: String,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    onClick: () -> Unit
) {
    val colors = AppTheme.colors
    // Height is fixed at 44dp and content padding is zero, so the size comes only from the
    // modifier and the label is not inset by Button's default padding.
    Button(
        onClick = onClick,
        modifier = modifier.height(44.dp),
        enabled = enabled,
        shape = RoundedCornerShape(AppDimensions.radiusMd),
        colors = ButtonDefaults.buttonColors(
            containerColor = colors.primary,
            contentColor = Color.White
        ),
        contentPadding = PaddingValues(0.dp)
    ) {
        Text(
            text = text,
            fontSize = AppDimensions.fontBase,
            fontWeight = FontWeight.Medium
        )
    }
}

/**
 * This is a filled Button on backgroundSecondary with no border. It matches HomePrimaryButton's
 * height, shape and text style, and has no enabled parameter, so it is always clickable.
 */
@Composable
private fun HomeOutlineButton(
    text: String,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    val colors = AppTheme.colors
    Button(
        onClick = onClick,
        modifier = modifier.height(44.dp),
        shape = RoundedCornerShape(AppDimensions.radiusMd),
        colors = ButtonDefaults.buttonColors(
            containerColor = colors.backgroundSecondary,
            contentColor = colors.textPrimary
        ),
        contentPadding = PaddingValues(0.dp)
    ) {
        Text(
            text = text,
            fontSize = AppDimensions.fontBase,
            fontWeight = FontWeight.Medium
        )
    }
}
