/*
 * Shows one archived entry full screen: a fixed top bar over a scrolling column with the photo
 * section followed by evaluation cards. A LaunchedEffect keyed on the entry's id fetches the
 * evaluation for its date and writes three shared state values: evaluation, loading and loadError.
 * Those values choose the content: a skeleton while loading, the score cards once data arrives, an
 * empty hint otherwise, and a dialog after an exception.
 */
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
    // The context is used only to look up the identity sent with the evaluation request.
    val context = LocalContext.current

    // Null means either not yet loaded or no data returned, and every evaluation section checks it
    // before rendering.
    var evaluation by remember { mutableStateOf<Evaluation?>(null) }
    // Starts true so the first frame shows the skeleton card instead of the empty hint.
    var loading by remember { mutableStateOf(true) }
    var loadError by remember { mutableStateOf(false) }

    // Keyed on detail.id so that opening a different entry restarts the fetch; evaluation and
    // loading are reset first so the previous entry's scores never appear under the new one.
    LaunchedEffect(detail.id) {
        evaluation = null
        loading = true
        try {
            loadError = false
            val response = EvaluationApi.getByDate(
                ArchiveTokenManager.getIdentity(context),
                detail.evaluateDate,
            )
            // A non-200 code leaves evaluation null without setting loadError, so the page shows
            // EmptyDetailHint rather than the dialog.
            if (response.code == 200) {
                evaluation = response.data
            }
        } catch (_: Exception) {
            loadError = true
        } finally {
            // Runs after success, non-200 and exception alike, so the skeleton never stays on
            // screen.
            loading = false
        }
    }

    // 加载错误提示
    if (loadError) {
        // Both dismissing and confirming only clear the flag; nothing refetches, because the
        // effect reruns only when detail.id changes.
        AlertDialog(
            onDismissRequest = { loadError = false },
            title = { Text("加载失败") },
            text = { Text("获取评价详情失败，请返回后重新打开该档案") },
            confirmButton = {
                Pill(onClick = { loadError = false }) { Text("好的") }
            },
        )
    }

    // The inner column's weight(1f) gives it the height left below the top bar, so only the
    // content scrolls while the bar stays put.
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
                // The delegated var is not smart-cast after the null check, hence the !!, which
                // the check just above guards.
                ScoreOverviewCard(evaluation!!)
            } else {
                EmptyDetailHint()
            }

            // This spacing follows the score area in every state, including loading and empty.
            AppSpacing.Large()

            // ── 3. 三因子评分条 ──
            if (evaluation != null) {
                // Each later section repeats the null check, so none of them appear while loading,
                // after a failure or when no data came back.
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
                // Unlike the other cards, the weather card receives the archive detail as well as
                // the evaluation.
                WeatherCard(evaluation!!, detail)
                AppSpacing.Large()
            }
        }
    }
}
