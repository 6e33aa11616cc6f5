/*
 * Shows a star that, when tapped, flips the caller's boolean state and shows a toast; both symbol
 * and color read that state, so the next recomposition redraws them.
 */
package com.jaltara.snapwhen.ui.page.academy

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.sp

import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

/** 点击切换收藏态并 Toast。 */
@Composable
fun BookmarkToggle(
    bookmarked: MutableState<Boolean>,
    context: Context,
) {
    val symbol = if (bookmarked.value) "★" else "☆"
    // Remembered per state object and context, so recompositions reuse one click handler.
    val onClick = remember(bookmarked, context) {
        {
            bookmarked.value = !bookmarked.value
            // Runs after the flip, so the message matches the new value: tapping an empty star
            // shows the first, added message.
            Toast.makeText(
                context,
                if (bookmarked.value) "已收藏课程" else "已取消收藏",
                Toast.LENGTH_SHORT,
            ).show()
        }
    }
    Text(
        text = symbol,
        modifier = Modifier
            .clickable(onClick = onClick)
            .padding(horizontal = AppDimensions.spacingSm),
        fontSize = 22.sp,
        color = if (bookmarked.value) AppTheme.colors.primary else AppTheme.colors.textTertiary,
    )
}
