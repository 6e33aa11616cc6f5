package com.jaltara.snapwhen.ui.page.archive

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.jaltara.snapwhen.data.model.ArchiveDetail
import com.jaltara.snapwhen.ui.nav.AppNav
import com.jaltara.snapwhen.ui.theme.AppDimensions

@Composable
private fun ArchiveDetailContent(
    state: ArchiveDetailState,
    detail: ArchiveDetail
) {
    Box(Modifier.fillMaxSize()) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(bottom = if (state.readOnly) AppDimensions.spacingLg else 76.dp)
        ) {
            HeroPhotoSection(detail = detail, onViewPhoto = { state.showPhotoViewer = true })

            val horizontalPadding = AppDimensions.spacingLg
            StoryCard(
                detail = detail,
                modifier = Modifier
                    .padding(horizontal = horizontalPadding)
                    .negativeTop(24.dp)
            )

            // Empty sections are left out entirely, so spacedBy adds no gap for them.
            Column(
                modifier = Modifier
                    .padding(start = horizontalPadding, top = AppDimensions.spacingLg, end = horizontalPadding),
                verticalArrangement = Arrangement.spacedBy(AppDimensions.spacingMd)
            ) {
                if (detail.barMetrics.isNotEmpty()) {
                    MetricsSection(barMetrics = detail.barMetrics)
                }
                if (detail.compositionSuggestions.isNotEmpty()) {
                    CompositionSection(detail = detail)
                }
                if (detail.cameraParams.isNotEmpty()) {
                    CameraParamsSection(params = detail.cameraParams)
                }
                if (!detail.mentorMessage.isNullOrEmpty()) {
                    MentorSection(message = detail.mentorMessage)
                }
                // Only a sentiment from 1 to 3 counts; any other value shows the section only if
                // tags or a description exist.
                if ((detail.sentiment in 1..3) || detail.issueTagTexts.isNotEmpty() || !detail.feedbackDescription.isNullOrEmpty()) {
                    FeedbackSection(detail = detail)
                }
            }
        }

        // The bar is drawn after the Column in the same Box, so it sits on top of the scrolling
        // content.
        if (!state.readOnly) {
            ArchiveBottomBar(
                state = state,
                onUnarchive = { state.showUnarchiveDialog = true },
                onOpenPrediction = { AppNav.push("PredictionDetail", mapOf("recordId" to state.recordId)) },
                onAiAdvice = { state.onAiAdviceClick() },
                modifier = Modifier.align(Alignment.BottomCenter)
            )
        }
    }
}
