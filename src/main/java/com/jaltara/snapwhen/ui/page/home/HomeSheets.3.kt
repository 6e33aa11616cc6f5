package com.jaltara.snapwhen.ui.page.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.jaltara.snapwhen.data.model.getTipLibrary
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

/**
 * Photo tips sheet: a header with a close control, the tip group tabs and a pager of tips.
 */
@Composable
fun PhotoTipsSheetContent(state: HomeState) {
    val colors = AppTheme.colors
    val library = getTipLibrary(state.predictMode)
    val metas = library.metas
    // pageCount never drops below 1, so an empty library still yields one page. initialPage is
    // only read when the pager state is first created; later changes arrive through the effect
    // below.
    val pagerState = rememberPagerState(initialPage = state.photoTipsGroup, pageCount = { metas.size.coerceAtLeast(1) })

    // Move the pager to the selected group when the selection changes.
    LaunchedEffect(state.photoTipsGroup) {
        // Skips an empty library, an out-of-range group index, and a pager already on that page.
        // scrollToPage jumps with no animation. Only state changes move the pager; nothing here
        // writes the pager's page back to photoTipsGroup.
        if (metas.isNotEmpty() && state.photoTipsGroup in metas.indices && pagerState.currentPage != state.photoTipsGroup) {
            pagerState.scrollToPage(state.photoTipsGroup)
        }
    }

    // The scrim dismiss and the close button both call closeSheet with the same "photoTips" key,
    // so they close the sheet the same way.
    HomeSheet(visible = state.showPhotoTipsSheet, onDismiss = { state.closeSheet("photoTips") }, height = sheetHeightByRatio(0.88f)) {
        Column(modifier = Modifier.fillMaxWidth().fillMaxHeight(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Row(modifier = Modifier.fillMaxWidth().padding(start = AppDimensions.spacingLg, end = AppDimensions.spacingLg, top = AppDimensions.spacingMd, bottom = AppDimensions.spacingMd), verticalAlignment = Alignment.CenterVertically) {
                Row(modifier = Modifier.weight(1f), verticalAlignment = Alignment.CenterVertically) {
                    Box(modifier = Modifier.size(32.dp).background(colors.primaryLighter, RoundedCornerShape(AppDimensions.radiusMd)), contentAlignment = Alignment.Center) { Text("📖", fontSize = AppDimensions.fontBase) }
                    Text(text = library.sheetTitle, modifier = Modifier.padding(start = AppDimensions.spacingSm), color = colors.textPrimary, fontSize = AppDimensions.fontMd, fontWeight = FontWeight.Bold)
                }
                SheetCloseButton { state.closeSheet("photoTips") }
            }
            Box(modifier = Modifier.fillMaxWidth(0.9f).height(1.dp).background(colors.borderLight).align(Alignment.CenterHorizontally))

            // Group tabs, one equal-width cell per group.
            Row(modifier = Modifier.fillMaxWidth().padding(horizontal = AppDimensions.spacingLg).padding(top = AppDimensions.spacingSm), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                metas.forEachIndexed { index, meta ->
                    val selected = index == state.photoTipsGroup
                    // Padding comes before background and clickable, so the highlight and the tap
                    // area sit inside the vertical padding. The highlight follows photoTipsGroup,
                    // not the pager's current page.
                    Column(modifier = Modifier.weight(1f).padding(vertical = AppDimensions.spacingSm).background(if (selected) colors.primaryLighter else Color.Transparent, RoundedCornerShape(AppDimensions.radiusMd)).clickable { state.setPhotoTipsGroup(index) }, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
                        Text(text = meta.emoji, fontSize = AppDimensions.fontMd)
                        Text(text = meta.title, modifier = Modifier.padding(top = 2.dp), color = if (selected) colors.primary else colors.textTertiary, fontSize = AppDimensions.fontXs)
                    }
                }
            }
            Text(text = "← 左右滑动可切换分组 →", modifier = Modifier.fillMaxWidth().padding(top = AppDimensions.spacingXs).alpha(0.7f), color = colors.textTertiary, fontSize = AppDimensions.fontXs, textAlign = TextAlign.Center)
            // weight(1f) gives the pager all the height left below the header, tabs and hint.
            HorizontalPager(state = pagerState, modifier = Modifier.fillMaxWidth().weight(1f)) { page -> PhotoTipsPage(metas[page], library) }
        }
    }
}
