package com.jaltara.snapwhen.ui.page.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.jaltara.snapwhen.data.model.UserPhoto
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.SnapwhenColors

/** 底部加载更多指示器 */
@Composable
private fun LazyGridItemScope.loadMoreItemContent(
    isLoadingMore: Boolean,
    colors: SnapwhenColors,
    photos: List<UserPhoto>,
    onLoadMore: () -> Unit
) {
    // Fixed 48dp height keeps the item the same size whether the spinner or the prompt is shown.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The load request lives only in the idle branch, so no new page is requested while one is
        // loading.
        if (isLoadingMore) {
            CircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                color = colors.textTertiary,
                strokeWidth = 2.dp
            )
            Text(
                text = "加载中...",
                fontSize = AppDimensions.fontSm,
                color = colors.textTertiary,
                modifier = Modifier.padding(start = AppDimensions.spacingSm)
            )
        } else {
            Text(
                text = "上拉加载更多",
                fontSize = AppDimensions.fontSm,
                color = colors.textTertiary
            )
            // Request the next page whenever the item becomes visible for a new photo count
            LaunchedEffect(photos.size) {
                // Leaving this branch while loading drops the effect, so returning here relaunches
                // it even if the photo count is unchanged.
                onLoadMore()
            }
        }
    }
}
