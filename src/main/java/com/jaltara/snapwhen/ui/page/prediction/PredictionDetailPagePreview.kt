package com.jaltara.snapwhen.ui.page.prediction

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import com.jaltara.snapwhen.data.model.Prediction
import com.jaltara.snapwhen.ui.theme.SnapWhenTheme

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
