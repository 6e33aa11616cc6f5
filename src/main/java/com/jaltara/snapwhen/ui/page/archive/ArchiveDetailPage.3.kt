package com.jaltara.snapwhen.ui.page.archive

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.data.model.ArchiveDetail
import com.jaltara.snapwhen.domain.util.CosImageUrl
import com.jaltara.snapwhen.ui.component.CachedImage
import com.jaltara.snapwhen.ui.component.ComponentScrim
import com.jaltara.snapwhen.ui.theme.AppDimensions

// ═══════════════════════════════════════════════════════════
// 全面屏档案详情页
// 沉浸式照片背景 + 评分总览卡 + 三因子评分条 + 四维洞察 + 天气卡
// ═══════════════════════════════════════════════════════════

@Composable
fun ArchiveDetailPage(
    detail: ArchiveDetail,
    onBack: () -> Unit,
    onViewPhoto: () -> Unit,
    onDeleteSuccess: (String) -> Unit,
) {
    // The context is passed to `ArchiveTokenManager.getIdentity` for the request.
    val context = LocalContext.current

    var evaluation by remember { mutableStateOf<Evaluation?>(null) }
    var loading by remember { mutableStateOf(true) }
    var loadError by remember { mutableStateOf(false) }

    // Keyed on `detail.id`, so the request runs again only when a different archive is shown, not
    // on recomposition.
    LaunchedEffect(detail.id) {
        try {
            loadError = false
            val response = EvaluationApi.getByDate(
                ArchiveTokenManager.getIdentity(context),
                detail.evaluateDate,
            )
            // A non-200 code leaves `evaluation` null without opening the error dialog, so the
            // page falls through to the empty hint.
            if (response.code == 200) {
                evaluation = response.data
            }
        } catch (_: Exception) {
            // Any thrown exception raises the dialog; `evaluation` keeps its previous value.
            loadError = true
        } finally {
            // This runs on success and on failure, so the skeleton is always replaced once the
            // request ends.
            loading = false
        }
    }

    // 加载错误提示
    if (loadError) {
        // Both buttons only hide the dialog; nothing retries the request.
        AlertDialog(
            onDismissRequest = { loadError = false },
            title = { Text("加载失败") },
            text = { Text("获取评价详情失败，请返回后重新打开该档案") },
            confirmButton = {
                Pill(onClick = { loadError = false }) { Text("好的") }
            },
        )
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(AppColors.pageBg),
    ) {
        // ── 顶部栏（沉浸式，不压内容） ──
        DetailTopBar(title = detail.evaluateDate, onBack = onBack)

        // ── 可滚动内容区 ──
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState()),
        ) {
            // ── 1. 沉浸式照片背景区 ──
            HeroPhotoSection(detail, onViewPhoto)

            // ── 2. 评分总览卡 ──
            if (loading) {
                // 加载中：骨架屏占位
                SkeletonScoreCard()
            } else if (evaluation != null) {
                // The `!!` is needed because `evaluation` is a delegated local, which Kotlin
                // cannot smart-cast after the null check; the same applies to each later
                // `evaluation!!`.
                ScoreOverviewCard(evaluation!!)
            } else {
                // This is reached after loading ends with no data, whether from a non-200 response
                // or an exception.
                EmptyDetailHint()
            }

            // This spacing is always added, whichever of the three states is shown above.
            AppSpacing.Large()

            // ── 3. 三因子评分条 ──
            if (evaluation != null) {
                FactorBarsCard(evaluation!!)
                AppSpacing.Large()
            }

            // ── 4. 四维评分柱状图 ──
            if (evaluation != null) {
                DimensionsBarChart(evaluation!!)
                AppSpacing.Large()
            }

            // ── 5. 评价理由 + 周边洞察 ──
            if (evaluation != null) {
                InsightsCard(evaluation!!)
                AppSpacing.Large()
            }

            // ── 6. 天气卡 ──
            if (evaluation != null) {
                WeatherCard(evaluation!!, detail)
                AppSpacing.Large()
            }
        }
    }
}

// ── 1. 沉浸式照片背景 ──

@Composable
private fun HeroPhotoSection(
    detail: ArchiveDetail,
    onViewPhoto: () -> Unit,
) {
    // Only `photoUrl` decides this; a thumbnail without a `photoUrl` still gets the gradient and
    // no view button.
    val hasPhoto = !detail.photoUrl.isNullOrEmpty()
    // A non-empty thumbnail wins; otherwise a 1080-wide WebP URL is built from `photoUrl`. If both
    // are missing, this is null.
    val thumbUrl = detail.thumbnailUrl?.takeIf { it.isNotEmpty() }
        ?: detail.photoUrl?.let { CosImageUrl.buildWebp(it, 1080) }

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(240.dp)
            .clip(RoundedCornerShape(0.dp)),
    ) {
        if (hasPhoto && !thumbUrl.isNullOrEmpty()) {
            // The same URL is drawn twice: a cropped copy at 25% opacity fills the whole box, and
            // the fitted copy on top shows the full frame, so any letterbox area shows a faded
            // version of the photo.
            CachedImage(thumbUrl, modifier = Modifier.fillMaxSize().alpha(0.25f), contentScale = ContentScale.Crop)
            CachedImage(thumbUrl, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Fit, contentDescription = "实拍作品")
        } else {
            // 渐变底色
            Box(
                modifier = Modifier.fillMaxSize().background(
                    Brush.linearGradient(listOf(Color(0xFFFF8A4C), Color(0xFFE74C5E), Color(0xFF9B59B6), Color(0xFF34495E))),
                ),
            )
        }
        // 底部渐变遮罩（文字可读区）
        Box(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .height(100.dp)
                .background(Brush.verticalGradient(listOf(Color.Transparent, Color(0x99000000)))),
        )

        // ── EXIF 验证徽章（右上角）──
        detail.exifVerified?.let { exif ->
            if (exif > 0) {
                // The badge shows only for a positive `exifVerified`; null, zero or negative
                // values hide it.
                Row(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(top = 12.dp, end = AppDimensions.spacingLg)
                        .background(
                            ComponentScrim.darkThirty,
                            RoundedCornerShape(AppDimensions.radiusFull),
                        )
                        .padding(horizontal = 10.dp, vertical = 6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    Text(exifBadgeIcon(exif), fontSize = 14.sp, color = Color.White)
                    Text(
                        exifBadgeText(exif),
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Medium,
                        color = Color.White,
                    )
                }
            }
        }

        // 左下角：日期 + 地址
        Column(
            modifier = Modifier
                .align(Alignment.BottomStart)
                .fillMaxWidth(0.55f)
                .padding(start = AppDimensions.spacingLg, bottom = 28.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Bottom alignment keeps the smaller shoot-time text level with the foot of the larger
            // date.
            Row(
                verticalAlignment = Alignment.Bottom,
                horizontalArrangement = Arrangement.Start,
            ) {
                Text(formatDateCN(detail.evaluateDate), fontSize = AppDimensions.fontLg, fontWeight = FontWeight.Bold, color = Color.White)
                // 有拍摄时间时显示在日期右侧
                detail.shootTime?.takeIf { it.isNotEmpty() }?.let { time ->
                    Text(
                        formatShootTime(time),
                        modifier = Modifier.padding(start = 8.dp),
                        color = Color.White.copy(alpha = 0.85f),
                        fontSize = 13.sp,
                    )
                }
            }
            Row(
                modifier = Modifier.padding(top = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                Text("📍", fontSize = 14.sp)
                // A null address renders as empty text, but the pin icon still shows.
                Text(
                    detail.shootAddress ?: "",
                    modifier = Modifier.padding(start = 4.dp),
                    color = Color.White.copy(alpha = 0.85f),
                    fontSize = 13.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }
        }

        // 查看大图按钮
        if (hasPhoto) {
            // This is shown whenever `photoUrl` is non-empty, even if no image is drawn because
            // `thumbUrl` came out empty.
            Row(
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(end = AppDimensions.spacingLg, bottom = 24.dp)
                    .background(
                        ComponentScrim.darkFiftyFive,
                        RoundedCornerShape(AppDimensions.radiusFull),
                    )
                    .clickable(onClick = onViewPhoto)
                    .padding(start = 10.dp, top = 6.dp, end = 12.dp, bottom = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                Text("🔍", color = Color.White, fontSize = 14.sp)
                Text("查看大图", color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.Medium)
            }
        }
    }
}
