package com.jaltara.snapwhen.ui.page.complaint

import android.widget.Toast
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.jaltara.snapwhen.ui.component.PhotoPreviewDialog
import com.jaltara.snapwhen.ui.nav.AppNav
import com.jaltara.snapwhen.ui.page.ScaffoldBackground
import com.jaltara.snapwhen.ui.page.TopBar
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

private const val EVIDENCE_COLUMNS = 3

@Composable
fun ComplaintDetailPage(complaintId: String) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Keyed on complaintId, so a different id gets a fresh state and never shows the previous
    // complaint's data.
    val state = remember(complaintId) { ComplaintDetailState(scope, complaintId) }
    var previewUrl by remember { mutableStateOf("") }

    // Runs on first composition and again whenever complaintId changes.
    LaunchedEffect(complaintId) {
        state.load()
    }

    // Keyed on the message text, so each new message shows once. Clearing it afterwards lets the
    // same text show again if it is set later.
    state.toastMessage?.let { toast ->
        LaunchedEffect(toast) {
            Toast.makeText(context, toast, Toast.LENGTH_SHORT).show()
            state.toastMessage = null
        }
    }

    ScaffoldBackground {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .systemBarsPadding()
                .widthIn(max = AppDimensions.contentMaxWidth),
        ) {
            TopBar(
                "举报详情",
                { AppNav.pop() },
                true,
                true,
                AppTheme.colors.card,
            )

            val detail = state.detail
            // Loading is checked before detail, so a reload hides any earlier detail instead of
            // showing stale content. A null detail after loading ends is treated as failure and
            // offers a retry.
            when {
                state.loading -> {
                    // weight(1f) fills the height left under the top bar.
                    ComplaintDetailLoading(modifier = Modifier.fillMaxWidth().weight(1f))
                }
                detail == null -> {
                    ComplaintDetailError(
                        onRetry = { state.load() },
                        modifier = Modifier.fillMaxWidth().weight(1f),
                    )
                }
                else -> {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(1f)
                            .verticalScroll(rememberScrollState())
                            .padding(
                                start = AppDimensions.spacingLg,
                                top = AppDimensions.spacingLg,
                                end = AppDimensions.spacingLg,
                                bottom = AppDimensions.spacing2xl,
                            ),
                    ) {
                        // Status banner
                        StatusBanner(detail = detail)

                        InfoCard(title = "举报内容") {
                            ComplaintContent(detail = detail)
                        }

                        // With no evidence the whole card is left out, not shown empty.
                        if (detail.evidence.isNotEmpty()) {
                            InfoCard(title = "证据截图") {
                                // The tapped image goes into previewUrl, which drives
                                // PhotoPreviewDialog below.
                                EvidenceScreenshots(detail = detail, onPreview = { previewUrl = it })
                            }
                        }

                        // Target snapshot
                        if (detail.targetSnapshot != null) {
                            TargetSnapshotCard(detail = detail)
                        }

                        // Handling result（已处置 / 已驳回）
                        if (detail.status == "resolved" || detail.status == "rejected") {
                            HandleResultCard(detail = detail)
                        }

                        // ── 申诉入口 ──────────────────────────────────────────────────────────────
                        if (shouldShowAppealHint(detail)) {
                            AppealHintCard(complaintId = detail.complaintId)
                        }
                    }
                }
            }
        }
    }

    // Photo preview dialog
    PhotoPreviewDialog(
        url = previewUrl,
        onDismiss = { previewUrl = "" },
    )
}
