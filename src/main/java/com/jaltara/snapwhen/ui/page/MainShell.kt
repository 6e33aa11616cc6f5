/*
 * Builds the main screen: a horizontal pager of tab pages, a divider, and a bottom tab bar. The
 * selected tab lives in SnapwhenAppState.currentTab, and two effects keep it in step with the
 * pager. When the pager settles on a page, that page is written to the app state. When the app
 * state changes, the pager animates to the new tab. A tap on the bar only writes the app state and
 * lets that second effect move the pager, so every route to a new tab goes through currentTab.
 */
package com.jaltara.snapwhen.ui.page

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CloudQueue
import androidx.compose.material.icons.outlined.Explore
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.filled.CloudQueue
import androidx.compose.material.icons.filled.Explore
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.jaltara.snapwhen.R
import com.jaltara.snapwhen.app.SnapwhenAppState
import com.jaltara.snapwhen.ui.nav.TabIndex
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme
import com.jaltara.snapwhen.ui.theme.SnapwhenTheme
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.drop
import kotlin.ranges.coerceIn

@Composable
fun MainShell() {
    val colors = AppTheme.colors
    // The stored tab is clamped so a value outside the page range still opens on a real page; with
    // COUNT 3, a stored 5 opens page 2 and a stored -1 opens page 0.
    val pagerState = rememberPagerState(
        initialPage = SnapwhenAppState.currentTab.coerceIn(0, TabIndex.COUNT - 1),
        pageCount = { TabIndex.COUNT }
    )

    // Keep the app state's current tab and the pager's page in sync in both directions.
    LaunchedEffect(pagerState) {
        // settledPage changes only once a swipe or animated scroll comes to rest, so the app state
        // is not rewritten with every page passed mid-drag. The first value is the page the pager
        // starts or is restored on (back from a pushed page), not a move, so it is skipped: a tab
        // set before popping back stays.
        snapshotFlow { pagerState.settledPage }.drop(1).collectLatest { page ->
            if (SnapwhenAppState.currentTab != page) {
                // The write happens only on a real change: after a tab tap, the pager settles on
                // the page the app state already holds, so nothing is written.
                SnapwhenAppState.currentTab = page
            }
        }
    }

    // Keyed on the tab, so a new tab value cancels any scroll still running from the previous one
    // and starts a new one. For example, tapping the third tab from the first sets currentTab to
    // 2; the target 2 differs from page 0, so the pager animates there. A non-zero offset fraction
    // means the pager rests between pages, so it is snapped even when the page number already
    // matches.
    LaunchedEffect(SnapwhenAppState.currentTab) {
        val targetPage = SnapwhenAppState.currentTab.coerceIn(0, TabIndex.COUNT - 1)
        if (targetPage != pagerState.currentPage || pagerState.currentPageOffsetFraction != 0f) {
            pagerState.animateScrollToPage(targetPage)
        }
    }

    Column(modifier = Modifier.fillMaxSize()) {
        // Keeping three extra pages composed beyond the visible one leaves the other tabs alive
        // while hidden. The when matches only HOME, DISCOVER and PROFILE, so any other page index
        // draws nothing.
        HorizontalPager(
            state = pagerState,
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
            beyondViewportPageCount = 3,
            userScrollEnabled = true
        ) { page ->
            when (page) {
                TabIndex.HOME -> HomePage()
                TabIndex.DISCOVER -> DiscoverPage()
                TabIndex.PROFILE -> ProfilePage()
            }
        }

        HorizontalDivider(thickness = 1.dp, color = colors.divider)

        // The bar follows targetPage rather than settledPage, so the highlight moves as soon as a
        // swipe or animation heads for a page, not when it ends.
        val tabIndex = pagerState.targetPage.coerceIn(0, TabIndex.COUNT - 1)
        // Selecting a tab only updates the app state; the keyed effect above performs the scroll.
        SnapwhenTabBar(
            selectedIndex = tabIndex,
            onSelect = { index ->
                SnapwhenAppState.currentTab = index
            },
            modifier = Modifier
                .fillMaxWidth()
                .background(colors.card)
                .windowInsetsPadding(WindowInsets.navigationBars)
        )
    }
}

/**
 * Each item takes an equal share of the width, and its list position is passed back as the page
 * index.
 */
@Composable
private fun SnapwhenTabBar(
    selectedIndex: Int,
    onSelect: (Int) -> Unit,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier.height(AppDimensions.tabBarHeight),
        verticalAlignment = Alignment.CenterVertically
    ) {
        TAB_ITEMS.forEachIndexed { index, item ->
            TabBarItem(
                item = item,
                selected = index == selectedIndex,
                onClick = { onSelect(index) },
                modifier = Modifier.weight(1f)
            )
        }
    }
}

@Composable
private fun TabBarItem(
    item: TabBarItemSpec,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val colors = AppTheme.colors
    // The tint fades between the primary and tertiary colours when the selection changes; the
    // label only names the animation for tooling.
    val contentColor by animateColorAsState(
        targetValue = if (selected) colors.primary else colors.textTertiary,
        label = "tabTint"
    )
    Column(
        modifier = modifier
            .height(AppDimensions.tabBarHeight)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = onClick
            ),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(
            imageVector = if (selected) item.selectedIcon else item.icon,
            contentDescription = stringResource(item.labelRes),
            tint = contentColor,
            modifier = Modifier.size(AppDimensions.iconXl)
        )
        Spacer(modifier = Modifier.height(2.dp))
        Text(
            text = stringResource(item.labelRes),
            fontSize = AppDimensions.fontXs,
            color = contentColor,
            fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal
        )
    }
}

/**
 * Selection compares a position in this list with the pager page, so the entries must stay in the
 * same order as the pages in the pager's when.
 */
private val TAB_ITEMS = listOf(
    TabBarItemSpec(
        labelRes = R.string.tab_home,
        icon = Icons.Outlined.CloudQueue,
        selectedIcon = Icons.Filled.CloudQueue
    ),
    TabBarItemSpec(
        labelRes = R.string.tab_discover,
        icon = Icons.Outlined.Explore,
        selectedIcon = Icons.Filled.Explore
    ),
    TabBarItemSpec(
        labelRes = R.string.tab_profile,
        icon = Icons.Outlined.Person,
        selectedIcon = Icons.Filled.Person
    )
)

/**
 * The preview reads SnapwhenAppState directly, so it opens on whichever tab that state holds.
 */
@Preview
@Composable
private fun MainShellPreview() {
    SnapwhenTheme { MainShell() }
}
