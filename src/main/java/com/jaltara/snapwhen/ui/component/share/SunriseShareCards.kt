package com.jaltara.snapwhen.ui.component.share

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

// Builds the prediction share card: a clipped, rounded column holding the header, brief,
// wake-up, scene and conditional panels, followed by the brand footer.
@Composable
fun SunrisePredictionShareCard(
    data: SunrisePredictionShareData,
    modifier: Modifier = Modifier
) {
    // The background paints the rounded shape, and the clip keeps child panels from drawing past
    // those corners.
    Column(
        modifier = modifier
            .width(shareCardWidth)
            .background(ShareColors.pageBg, RoundedCornerShape(shareCardOuterRadius))
            .clip(RoundedCornerShape(shareCardOuterRadius))
    ) {
        SunrisePredictionHeader(data)
        SunrisePredictionBrief(data)
        SunriseWakeUpPanel(data)
        SunriseScenePanel(data)
        // Included only when mistApplicable is true.
        if (data.mistApplicable) SunriseMistPanel(data)
        // Shown if either list has entries; with both empty the panel is dropped.
        if (data.clarityRows.isNotEmpty() || data.riskItems.isNotEmpty()) SunriseMorningConditionPanel(data)
        ShareBrandFooter(data.brand, modifier = Modifier.padding(top = 8.dp))
    }
}
