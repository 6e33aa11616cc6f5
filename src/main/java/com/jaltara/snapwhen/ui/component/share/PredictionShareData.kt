package com.jaltara.snapwhen.ui.component.share

import com.jaltara.snapwhen.ui.theme.ShareBrandBlock

/**
 * Share data for a prediction share.
 */
data class PredictionShareData(
    // ── Header fields ──
    val score: Double,
    val level: String,
    val locationName: String,
    val date: String,
    val sceneTag: String,

    // ── Quantitative data ──
    val sunsetProbability: Double,
    val burnLevel: Int,
    val burnDurationText: String,
    val primaryColors: List<ColorShareData>,

    // ── Recommended location ──
    val recommendLocation: RecommendLocationShareData?,

    // ── Scene factor rows ──
    val sceneRows: List<SceneRowShareData>,

    // ── Brand block ──
    val brand: ShareBrandBlock,
)
