package com.jaltara.snapwhen.ui.page.spot

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

// The bottom action bar: its button shows a submitting or submit label and is
// clickable only when the form is enabled and not already submitting.
@Composable
private fun SubmitBar(submitting: Boolean, enabled: Boolean, onClick: () -> Unit) {
    val colors = AppTheme.colors
    Box(
        Modifier
            .fillMaxWidth()
            .background(colors.card)
            .padding(20.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        // The fill stays primary while submitting even though clicks are off, so the bar doesn't
        // turn grey during a request. Grey appears only when the form is disabled and idle.
        // Blocking clicks while submitting stops repeated taps from firing onClick again before
        // the request finishes.
        Box(
            Modifier
                .fillMaxWidth()
                .height(48.dp)
                .background(
                    if (!enabled && !submitting) colors.textTertiary else colors.primary,
                    RoundedCornerShape(AppDimensions.radiusFull),
                )
                .clickable(enabled = enabled && !submitting, onClick = onClick),
            contentAlignment = Alignment.Center,
        ) {
            // The label depends only on submitting, so a disabled, idle form still shows the
            // submit label.
            Text(
                if (submitting) "提交中..." else "提交举报",
                color = Color.White,
                fontSize = AppDimensions.fontBase,
                fontWeight = FontWeight.Medium,
            )
        }
    }
}
