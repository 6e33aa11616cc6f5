package com.jaltara.snapwhen.ui.page.prediction

import com.jaltara.snapwhen.data.model.PredictionPhoto

// Points the preview state at the photo's URL, turns off the fallback and makes the preview visible.
// 根据照片初始化预览状态。
fun PredictionDetailState.setPreviewFromPhoto(photo: PredictionPhoto) {
    previewUrl = photo.url
    // Always reset, so an earlier photo's fallback never carries over.
    previewFallback = false
    previewVisible = true
}
