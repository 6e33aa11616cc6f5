@file:Suppress("FunctionName")

package com.jaltara.snapwhen.ui.page.prediction

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.tooling.preview.Preview
import com.jaltara.snapwhen.data.model.Prediction
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme
import com.jaltara.snapwhen.ui.theme.SnapWhenTheme
import kotlinx.coroutines.launch

// Bottom action bar of the prediction detail; the buttons shown depend on the prediction's status.
@Composable
private fun DetailBottomBar(state: PredictionDetailState) {
    // With no detail loaded, no bar is drawn at all.
    val detail = state.detail ?: return
    val coScope = rememberCoroutineScope()
    val ctx = LocalContext.current
    val status = detail.status
    // Only an explicit false disables replacing; a null canReplacePhoto counts as allowed.
    val canReplace = detail.canReplacePhoto != false

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(AppTheme.colors.card)
            .padding(horizontal = AppDimensions.spacingLg, vertical = AppDimensions.spacingMd),
        horizontalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm),
        verticalAlignment = Alignment.Top,
    ) {
        // Any status not listed here, including "pending", falls to the upload branch.
        when (status) {
            "photo_uploaded", "verified" -> {
                // Keying the lambda on state keeps the same click handler until state changes.
                DetailActionButton("查看实拍", false, Modifier.weight(1f), onClick = remember(state) { { openFeedbackCompare(state, true) } })
                // Any non-empty rejection reason blocks advice, so the button is disabled and
                // drops its primary style until a new photo is uploaded.
                val isRejected = state.photoRejectReason.isNotEmpty()
                val btnText = when {
                    state.isGeneratingAdvice -> "生成中..."
                    isRejected -> "更换照片后重试"
                    else -> "获取AI建议"
                }
                DetailActionButton(btnText, primary = !isRejected, modifier = Modifier.weight(1f),
                    enabled = !state.isGeneratingAdvice && !isRejected,
                    icon = "✦", onClick = remember(state, ctx) { { onAiAdviceClick(state, ctx) } })
            }
            "archived" -> {
                DetailActionButton("查看实拍", false, Modifier.weight(1f), onClick = remember(state) { { openFeedbackCompare(state, true) } })
                // Unlike the uploaded and verified case, archived items ignore the rejection
                // reason and only wait for generation to finish.
                DetailActionButton(if (state.isGeneratingAdvice) "生成中..." else "查看AI建议", primary = true, modifier = Modifier.weight(1f), enabled = !state.isGeneratingAdvice, onClick = remember(state, ctx) { { onAiAdviceClick(state, ctx) } })
            }
            "ai_advised" -> {
                DetailActionButton("查看实拍", false, Modifier.weight(1f), onClick = remember(state) { { openFeedbackCompare(state, true) } })
                DetailActionButton("更换照片", false, Modifier.weight(1f), enabled = canReplace, onClick = remember(state) { { requestReplacePhoto(state) } })
                // The scope belongs to this composable, so the archive save is cancelled if the
                // bar leaves composition before it finishes.
                DetailActionButton(if (state.isSavingArchive) "归档中..." else "珍藏归档", primary = true, modifier = Modifier.weight(1f), enabled = !state.isSavingArchive, onClick = remember(coScope, state) { { coScope.launch { state.feedbackViewModel.saveManualArchive() } } })
            }
            else -> {
                DetailActionButton(if (state.isUploadingFromSheet) "上传中..." else "上传实拍", false, Modifier.weight(1f), enabled = !state.isUploadingFromSheet, icon = if (state.isUploadingFromSheet) "◌" else "＋", onClick = remember(state) { { openUploadSheet(state) } })
                // Placeholder: advice needs an uploaded photo, so this button is always disabled
                // and its click does nothing.
                DetailActionButton("获取AI建议", primary = true, modifier = Modifier.weight(1f), enabled = false, icon = "✦", onClick = remember { {} })
            }
        }
    }
}

private val previewPrediction = Prediction(
    id = 1,
    predictionText = "丝滑半边脸，轻微刀疤",
    targetDate = "2026-03-15",
    predictionTimeRange = "lunch",
    createdAt = "2026-03-14T10:00:00",
    updatedAt = "2026-03-14T10:00:00",
)

/**
 * Its status is "pending", so previews show the upload branch of the bottom bar.
 */
private val previewDetail = Prediction(
    id = 1,
    predictionText = "遇到精致女王吃饭，她警告我不要有任何负面评论，否则就让我终身坐牢。",
    aiAdvice = "建议谨慎发言，可以插科打诨。",
    checkResult = null,
    targetDate = "2026-03-15",
    predictionTimeRange = "lunch",
    status = "pending",
    photos = emptyList(),
    createdAt = "2026-03-14T10:00:00",
    updatedAt = "2026-03-14T10:00:00",
)

@Preview(showBackground = true)
@Composable
fun PredictionDetailPagePreview() {
    SnapWhenTheme(appTheme = "porcelain_blue") {
        PredictionDetailPageContent(
            predictionId = 1L,
            listItem = previewPrediction,
            detail = previewDetail,
            isLoadingDetail = false,
            onPhotoClick = {},
            onBackClick = {},
        )
    }
}

@Preview(showBackground = true)
@Composable
fun PredictionDetailPagePreviewDark() {
    SnapWhenTheme(appTheme = "porcelain_blue", isDarkMode = true) {
        PredictionDetailPageContent(
            predictionId = 1L,
            listItem = previewPrediction,
            detail = previewDetail,
            isLoadingDetail = false,
            onPhotoClick = {},
            onBackClick = {},
        )
    }
}

/**
 * These copies change only orientation, and are paired below with an 800×400 viewport.
 */
private val previewPredictionLandscape = previewPrediction.copy(orientation = 1)
private val previewDetailLandscape = previewDetail.copy(orientation = 1)

@Preview(name = "横屏", showBackground = true, widthDp = 800, heightDp = 400)
@Composable
fun PredictionDetailPageLandscapePreview() {
    SnapWhenTheme(appTheme = "porcelain_blue") {
        PredictionDetailPageContent(
            predictionId = 1L,
            listItem = previewPredictionLandscape,
            detail = previewDetailLandscape,
            isLoadingDetail = false,
            onPhotoClick = {},
            onBackClick = {},
        )
    }
}

@Preview(name = "横屏·暗色", showBackground = true, widthDp = 800, heightDp = 400)
@Composable
fun PredictionDetailPageLandscapeDarkPreview() {
    SnapWhenTheme(appTheme = "porcelain_blue", isDarkMode = true) {
        PredictionDetailPageContent(
            predictionId = 1L,
            listItem = previewPredictionLandscape,
            detail = previewDetailLandscape,
            isLoadingDetail = false,
            onPhotoClick = {},
            onBackClick = {},
        )
    }
}
