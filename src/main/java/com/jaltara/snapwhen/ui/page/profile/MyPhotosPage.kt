/*
 * Lists the user's real-shot photos in a three-column grid, loaded page by page from
 * UserRepository.getPhotos. All list, paging and dialog state lives in remembered Compose state
 * inside MyPhotosPage. loadData either replaces the list from page 1 or appends the next page. A
 * footer built by loadMoreItemContent asks for the next page whenever it is composed in idle
 * state. A DisposableEffect resets the failure flag when that footer leaves. PhotoCell opens a
 * preview or raises a confirm dialog, and deletePhoto then removes the photo on the server before
 * dropping it from the local list.
 */
package com.jaltara.snapwhen.ui.page.profile

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.app.SnapwhenAppState
import com.jaltara.snapwhen.data.api.UserRepository
import com.jaltara.snapwhen.data.model.UserPhoto
import com.jaltara.snapwhen.domain.util.CosImageUrl
import com.jaltara.snapwhen.ui.component.CachedImage
import com.jaltara.snapwhen.ui.component.ComponentScrim
import com.jaltara.snapwhen.ui.component.PhotoPreviewDialog
import com.jaltara.snapwhen.ui.nav.AppNav
import com.jaltara.snapwhen.ui.page.ScaffoldBackground
import com.jaltara.snapwhen.ui.page.TopBar
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme
import com.jaltara.snapwhen.ui.theme.SnapwhenColors
import kotlinx.coroutines.launch

/**
 * 我的照片 —— 实拍照片三列网格（滑到底自动加载更多），点开看大图，右上角删除。
 */
@Composable
fun MyPhotosPage() {
    val colors = AppTheme.colors
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Records of every page loaded so far, in the order the pages arrived.
    var photos by remember { mutableStateOf<List<UserPhoto>>(emptyList()) }
    // Starts true so the first frame shows the spinner instead of the empty-state message.
    var isLoading by remember { mutableStateOf(true) }
    var isLoadingMore by remember { mutableStateOf(false) }
    // Set when a load-more fails; cleared when the footer leaves the screen, so scrolling back retries.
    var loadMoreFailed by remember { mutableStateOf(false) }
    // page is the last page requested, starting at 1. After any successful load totalPages is at
    // least 1, so page < totalPages means more pages remain.
    var page by remember { mutableStateOf(1) }
    var totalPages by remember { mutableStateOf(1) }
    var total by remember { mutableStateOf(0) }
    var previewUrl by remember { mutableStateOf("") }
    // A non-null value shows the delete confirmation for that photo.
    var pendingDelete by remember { mutableStateOf<UserPhoto?>(null) }
    // True while a delete request runs; it disables both dialog buttons and outside dismissal.
    var isDeleting by remember { mutableStateOf(false) }

    // Page bookkeeping happens before the request. Example: with page 2 and totalPages 3, a
    // load-more asks for page 3. On success page equals totalPages, so later calls return early
    // and the footer is removed.
    suspend fun loadData(isRefresh: Boolean) {
        if (isRefresh) {
            isLoading = true
            page = 1
        } else {
            // Skips while a page is loading or once the last page is in; a failure rolls the page
            // back so the next attempt asks for it again.
            if (isLoadingMore || page >= totalPages) return
            isLoadingMore = true
            page += 1
        }
        try {
            val result = UserRepository.getPhotos(page)
            // A refresh replaces the list and a load-more appends to it.
            photos = if (isRefresh) result.records else photos + result.records
            total = result.total
            // Coerced to at least 1 so an empty result still counts as one page, which makes page
            // < totalPages false and hides the footer.
            totalPages = result.totalPages.coerceAtLeast(1)
        } catch (e: Exception) {
            // loadMoreFailed stops the footer, still on screen, from firing again. Otherwise its
            // effect would relaunch as soon as isLoadingMore went back to false, and the failed
            // request would repeat in a loop.
            if (!isRefresh) { page -= 1; loadMoreFailed = true }
            Toast.makeText(context, e.message ?: "加载失败", Toast.LENGTH_SHORT).show()
        } finally {
            // Both flags clear in finally, so a failed request never leaves a spinner showing.
            isLoading = false
            isLoadingMore = false
        }
    }

    // The photo is removed locally only after the server call returns, and total is kept at zero
    // or above. page and totalPages are left as they are. pendingDelete is cleared only on
    // success, which closes the dialog.
    fun deletePhoto(photo: UserPhoto) {
        isDeleting = true
        scope.launch {
            try {
                UserRepository.deletePhoto(photo.fileId)
                photos = photos.filter { it.fileId != photo.fileId }
                total = (total - 1).coerceAtLeast(0)
                pendingDelete = null
                // Signals app state that prediction data changed, since the dialog warns that the
                // prediction record loses its photo and AI advice.
                SnapwhenAppState.notifyPredictionUpdated()
                Toast.makeText(context, "已删除", Toast.LENGTH_SHORT).show()
            } catch (e: Exception) {
                // The dialog stays open on failure so the user can retry or cancel.
                Toast.makeText(context, e.message ?: "删除失败", Toast.LENGTH_SHORT).show()
            } finally {
                isDeleting = false
            }
        }
    }

    // Keyed on Unit, so the first page loads once when this page enters composition.
    LaunchedEffect(Unit) { loadData(true) }

    ScaffoldBackground {
        Column(
            Modifier
                .fillMaxSize()
                .systemBarsPadding()
                .wrapContentWidth()
                .widthIn(max = AppDimensions.contentMaxWidth)
        ) {
            TopBar(title = "我的照片", onBack = { AppNav.pop() }, centerTitle = true)

            // The full-screen spinner shows only while loading with nothing in the list yet.
            if (isLoading && photos.isEmpty()) {
                Column(
                    Modifier.fillMaxSize(),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Center
                ) {
                    CircularProgressIndicator(Modifier.size(32.dp), color = colors.primary, strokeWidth = 3.dp)
                }
            } else if (photos.isEmpty()) {
                // Reached only after loading ends with no records.
                Column(
                    Modifier.fillMaxSize(),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Center
                ) {
                    Text("🖼️", fontSize = 48.sp)
                    Text(
                        "还没有实拍照片",
                        color = colors.textSecondary,
                        fontSize = AppDimensions.fontBase,
                        modifier = Modifier.padding(top = AppDimensions.spacingMd)
                    )
                    Text(
                        "在预测详情上传实拍照片后，会在这里展示",
                        color = colors.textTertiary,
                        fontSize = AppDimensions.fontXs,
                        modifier = Modifier.padding(top = AppDimensions.spacingXs)
                    )
                }
            } else {
                LazyVerticalGrid(
                    columns = GridCells.Fixed(3),
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(horizontal = AppDimensions.spacingLg),
                    horizontalArrangement = Arrangement.spacedBy(AppDimensions.spacingXs),
                    verticalArrangement = Arrangement.spacedBy(AppDimensions.spacingXs)
                ) {
                    // The header spans the full row, across all three columns.
                    item(span = { GridItemSpan(maxLineSpan) }) {
                        Text(
                            "共 $total 张照片",
                            color = colors.textTertiary,
                            fontSize = AppDimensions.fontXs,
                            modifier = Modifier.padding(bottom = AppDimensions.spacingXs)
                        )
                    }
                    // Items are keyed by fileId, so removing a deleted photo keeps the other
                    // cells' state in place.
                    items(photos, key = { it.fileId }) { photo ->
                        PhotoCell(
                            photo = photo,
                            onOpen = { previewUrl = photo.url },
                            onDelete = { pendingDelete = photo }
                        )
                    }
                    // The footer exists only while more pages remain. After the last page it
                    // leaves composition and stops requesting.
                    if (page < totalPages) {
                        item(span = { GridItemSpan(maxLineSpan) }) {
                            // onDispose runs when the footer scrolls out of the grid or is removed
                            // because no pages remain.
                            DisposableEffect(Unit) { onDispose { loadMoreFailed = false } }
                            // The callback launches loadData(false) in the page's scope unless a
                            // failure is pending. loadData still returns early if a load is
                            // running or no page remains.
                            loadMoreItemContent(isLoadingMore, colors, photos) { if (!loadMoreFailed) scope.launch { loadData(false) } }
                        }
                    }
                }
            }
        }
    }

    // Always composed and given the current url; dismissing resets previewUrl to empty.
    PhotoPreviewDialog(url = previewUrl, onDismiss = { previewUrl = "" })

    // While deleting, outside taps and both buttons are blocked, so the request cannot be sent
    // twice and the dialog cannot close mid-call.
    pendingDelete?.let { photo ->
        AlertDialog(
            onDismissRequest = { if (!isDeleting) pendingDelete = null },
            title = { Text("删除照片") },
            text = { Text("删除后该预测记录的实拍照片与 AI 建议将一并移除，确定删除吗？") },
            confirmButton = {
                TextButton(onClick = { deletePhoto(photo) }, enabled = !isDeleting) {
                    Text("删除", color = colors.danger)
                }
            },
            dismissButton = {
                TextButton(onClick = { pendingDelete = null }, enabled = !isDeleting) {
                    Text("取消", color = colors.textSecondary)
                }
            }
        )
    }
}

/** 网格单元：方形照片，底部拍摄日期，右上角删除 */
@Composable
private fun PhotoCell(photo: UserPhoto, onOpen: () -> Unit, onDelete: () -> Unit) {
    // Uses the server thumbnail when it is non-empty; otherwise it builds one from the full url
    // with CosImageUrl.buildWebp.
    val thumb = photo.thumbnailUrl.ifEmpty { CosImageUrl.buildWebp(photo.url, 360) }
    // aspectRatio(1f) makes each cell square, one column wide.
    Box(
        Modifier
            .fillMaxWidth()
            .aspectRatio(1f)
            .background(AppTheme.colors.backgroundSecondary, RoundedCornerShape(AppDimensions.radiusSm))
            .clickable(onClick = onOpen)
    ) {
        CachedImage(url = thumb, modifier = Modifier.fillMaxSize(), contentDescription = "实拍照片")
        Text(
            photo.shootDate,
            color = Color.White,
            fontSize = 10.sp,
            modifier = Modifier
                .align(Alignment.BottomStart)
                .padding(4.dp)
                .background(ComponentScrim.darkThirty, RoundedCornerShape(4.dp))
                .padding(horizontal = 4.dp, vertical = 1.dp)
        )
        // The delete badge has its own clickable on top of the cell's clickable, so tapping it
        // asks to delete instead of opening the preview.
        Box(
            Modifier
                .align(Alignment.TopEnd)
                .padding(4.dp)
                .size(22.dp)
                .background(ComponentScrim.darkFiftyFive, CircleShape)
                .clickable(onClick = onDelete)
                .semantics { contentDescription = "删除照片" },
            contentAlignment = Alignment.Center
        ) {
            // The symbol has no meaning for screen readers, so the semantics modifier above
            // supplies the spoken label.
            Text("✕", color = Color.White, fontSize = 11.sp)
        }
    }
}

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
            // Spinner and label replace the prompt for the length of a load.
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
            // The prompt shows in the idle branch. The effect that follows is keyed on
            // photos.size, so an appended page such as 20 to 40 photos restarts it. If the footer
            // is still visible it then asks for the next page with no further scrolling.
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
