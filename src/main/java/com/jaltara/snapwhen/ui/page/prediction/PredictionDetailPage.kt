/*
 * Loads one prediction record by the recordId in the navigation args and shows a spinner, the
 * record's panels with a status-dependent bottom bar, or a not-found message. Every composable
 * here reads and writes a single PredictionDetailState remembered by the page. Its show flags
 * decide which dialogs and sheets DetailOverlays draws, and callbacks either flip those flags or
 * launch suspend actions in a coroutine scope. The share capture controller is created each
 * composition and stored on the state before DetailOverlays reads it, so share requests and share
 * errors both go through it. A reload is requested by setting needReloadOnResume, which an effect
 * in the page watches.
 */
@file:Suppress("FunctionName")

package com.jaltara.snapwhen.ui.page.prediction

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.takeOrElse
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.ui.component.ShareLoadingMask
import com.jaltara.snapwhen.ui.component.share.ShareCaptureHost
import com.jaltara.snapwhen.ui.component.share.rememberShareCapture
import com.jaltara.snapwhen.ui.page.ScaffoldBackground
import com.jaltara.snapwhen.ui.theme.AppColors
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.ui.text.font.FontWeight
import com.jaltara.snapwhen.ui.component.PredictTypeBadge
import com.jaltara.snapwhen.ui.component.ShareButton
import com.jaltara.snapwhen.ui.component.ShareButtonStyle
import com.jaltara.snapwhen.ui.nav.AppNav
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import com.jaltara.snapwhen.domain.util.buildLateGlowView
import com.jaltara.snapwhen.ui.component.LateGlowBar
import kotlinx.coroutines.launch
import androidx.compose.foundation.border
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import kotlinx.coroutines.CoroutineScope
import android.Manifest
import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import com.jaltara.snapwhen.ui.component.ShareActionSheet
import com.jaltara.snapwhen.ui.component.UploadPhotoSheet
import com.jaltara.snapwhen.ui.component.share.ShareAction
import androidx.compose.ui.tooling.preview.Preview
import com.jaltara.snapwhen.ui.theme.SnapwhenTheme

/**
 * Reads only the "recordId" entry of args; a missing entry becomes an empty string, and then
 * nothing is ever loaded.
 */
@Composable
fun PredictionDetailPage(
    args: Map<String, String> = emptyMap()
) {
    // Remembered with no key, so the same state object, with its detail and flags, lives across
    // every recomposition of this page.
    val state = remember { PredictionDetailState() }
    val scope = rememberCoroutineScope()
    val recordId = args["recordId"] ?: ""
    val context = LocalContext.current
    val shareCapture = rememberShareCapture(scope, context)
    // Reassigned on each recomposition, so the state always points at the controller remembered in
    // the current composition.
    state.shareController = shareCapture

    // Loads only when there is an id and no detail yet, so returning to a page whose detail is
    // already loaded does not fetch again here.
    LaunchedEffect(recordId) {
        if (recordId.isNotEmpty() && state.detail == null) {
            state.loadDetail(recordId)
        }
    }

    // 返回页面时按需重新加载详情
    // Keyed on the detail as well: a request raised while a reload is running (the flag set back
    // to true before this effect saw it false) is served when that reload's detail lands.
    LaunchedEffect(state.needReloadOnResume, state.detail) {
        if (state.needReloadOnResume && recordId.isNotEmpty()) {
            // Cleared before loading so each reload request triggers one fetch, and a later true
            // value counts as a new key change. Clearing restarts this effect, so the load runs in
            // the page's scope rather than the effect's.
            state.needReloadOnResume = false
            scope.launch { state.loadDetail(recordId) }
        }
    }

    // 生成/分享状态由 ShareCaptureController 统一管理
    ScaffoldBackground {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .systemBarsPadding()
                    .wrapContentWidth()
                    .widthIn(max = AppDimensions.contentMaxWidth)
            ) {
                // ===== 顶部栏 =====
                DetailTopBar(state)

                // Loading is checked first, so during a reload the spinner replaces the content
                // even when an earlier detail is still held.
                if (state.isLoading) {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(1f),
                        contentAlignment = Alignment.Center
                    ) {
                        CircularProgressIndicator(color = AppColors.primary, strokeWidth = 3.dp)
                    }
                } else if (state.detail != null) {
                    // ===== 内容区 =====
                    DetailContent(state, Modifier.weight(1f))
                    // ===== 底部栏 =====
                    DetailBottomBar(state)
                } else {
                    // Reached when not loading and detail is null, either because the id was empty
                    // and no load ran or because loadDetail left detail null.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(1f),
                        contentAlignment = Alignment.Center
                    ) {
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            Text("📋", fontSize = 48.sp)
                            Text(
                                "记录不存在或加载失败",
                                modifier = Modifier.padding(top = AppDimensions.spacingMd),
                                color = AppTheme.colors.textTertiary,
                                fontSize = AppDimensions.fontSm
                            )
                        }
                    }
                }
            }

            // ===== 弹窗叠加层 =====
            DetailOverlays(state, context)

            // ===== 分享加载蒙层 =====
            if (shareCapture.isGenerating) {
                // The mask text follows the record type: the sunrise wording when isSunriseRecord
                // is true, otherwise the sunset wording.
                ShareLoadingMask(text = if (state.isSunriseRecord) "正在生成你的日出分享图..." else "正在生成你的日落分享图...")
            }

            // ===== 分享图离屏捕获宿主 =====
            ShareCaptureHost(
                controller = shareCapture,
                content = {
                    ShareCaptureContent(shareCapture)
                }
            )
        }
    }
}

// Top bar with the back button, the title with the prediction type badge,
// and the share and delete actions.
@Composable
private fun DetailTopBar(state: PredictionDetailState) {
    // Fixed at 44dp high with the card background, the same height as the bottom bar's buttons.
    Row(
        Modifier
            .fillMaxWidth()
            .height(44.dp)
            .background(AppTheme.colors.card)
            .padding(horizontal = AppDimensions.spacingMd, vertical = 0.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // The 40dp back target pops the navigation stack with no check of pending uploads or
        // dialogs.
        Box(
            Modifier
                .width(40.dp)
                .height(40.dp)
                .clickable { AppNav.pop() },
            contentAlignment = Alignment.Center
        ) {
            Text("‹", color = AppTheme.colors.textPrimary, fontSize = 22.sp)
        }
        Row(
            Modifier.weight(1f),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                "预测详情",
                color = AppTheme.colors.textPrimary,
                fontSize = AppDimensions.fontMd,
                fontWeight = FontWeight.Medium
            )
            // The badge appears only once a detail is loaded; a null predictType is passed on as
            // an empty string.
            state.detail?.let { d ->
                PredictTypeBadge(
                    Modifier.padding(start = AppDimensions.spacingSm),
                    d.predictType.orEmpty()
                )
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The share action is offered only for a loaded record that is not reloading, so the
            // share sheet cannot open without a detail.
            if (state.detail != null && !state.isLoading) {
                ShareButton(
                    style = ShareButtonStyle.PLAIN,
                    onShare = { state.showShareSheet = true }
                )
            }
            // The delete action is always shown, even while loading or when no detail exists; it
            // only raises showDeleteDialog.
            Box(
                Modifier
                    .width(40.dp)
                    .height(40.dp)
                    .background(AppColors.transparent, CircleShape)
                    .clickable(onClick = { state.showDeleteDialog = true }),
                contentAlignment = Alignment.Center
            ) {
                Text("🗑", fontSize = 18.sp)
            }
        }
    }
}

/**
 * The column scrolls inside the weighted height it gets from the page, so the bottom bar below it
 * stays fixed.
 */
@Composable
private fun DetailContent(
    state:    PredictionDetailState,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = AppDimensions.spacingLg),
        verticalArrangement = Arrangement.spacedBy(AppDimensions.spacingMd)
    ) {
        HeroSection(state)
        // Both conditions are needed for the sunrise panels. A sunrise record without a sunrise
        // result falls through to the sunset panels if evalResult is set, and otherwise shows only
        // the common sections below.
        if (state.isSunriseRecord && state.sunriseEvalResult != null) {
            SunriseGlowPanel(state)
            SunriseWakeUpPanel(state)
            SunriseDawnPanel(state)
            SunriseSceneFitnessPanel(state)
            // The mist panel is added only when the state reports that mist applies to this
            // record.
            if (state.isSunriseMistApplicable()) SunriseMistPanel(state)
            SunriseMorningPanel(state)
            SunriseCloudPanel(state)
            AirQualityPanel(state)
        } else if (state.evalResult != null) {
            TimeWindowPanel(state)
            SceneBestTimePanel(state)
            DetailLateGlowBar(state)
            SceneFitnessPanel(state)
            SunsetProbabilityPanel(state)
            CloudAnalysisPanel(state)
            AirQualityPanel(state)
            BurnskyPanel(state)
            // The location panel is skipped when the state has no locations.
            if (state.locations.isNotEmpty()) LocationPanel(state)
        }
        PhotoSection(state)
        PhotoRejectCard(state) { state.requestReplacePhoto() }
        AiAdviceSection(state)
        // The tip shows only for a record still in status "created" that has no photos; in every
        // other case it is hidden.
        if (state.detail?.status == "created" && state.photos.isEmpty()) {
            InfoTipCard(state)
        }
        DisclaimerCard(state)
        Spacer(Modifier.height(AppDimensions.spacing2xl))
    }
}

/**
 * Turns the domain late-glow view into the UI LateGlowView. Each CSS color string is parsed by
 * cssColor, and when the result is unspecified, takeOrElse substitutes a theme color.
 */
@Composable
private fun DetailLateGlowBar(state: PredictionDetailState) {
    // The theme's dark flag is handed to buildLateGlowView along with the evaluation.
    val dark = AppTheme.colors.isDark
    // Nothing is shown when the evaluation yields no late glow.
    val lateGlow = buildLateGlowView(state.evalResult, dark) ?: return
    // Margins are zero because the parent column already supplies horizontal padding and spacing
    // between panels.
    LateGlowBar(
        com.jaltara.snapwhen.ui.component.LateGlowView(
            type = lateGlow.type, icon = lateGlow.icon, title = lateGlow.title,
            reason = lateGlow.reason, untilText = lateGlow.untilText,
            textColor = cssColor(lateGlow.textColor).takeOrElse { AppTheme.colors.textOrange },
            bgColor = cssColor(lateGlow.bgColor).takeOrElse { AppTheme.colors.primaryLighter },
            accentColor = cssColor(lateGlow.accentColor).takeOrElse { AppColors.primary }
        ),
        marginH = 0.dp,
        marginTop = 0.dp
    )
}

// Bottom action bar of the prediction detail; the buttons shown depend on the prediction's status.
@Composable
private fun DetailBottomBar(state: PredictionDetailState) {
    // No bar is drawn without a detail; the page already only calls this when detail is non-null.
    val detail = state.detail ?: return
    val coScope = rememberCoroutineScope()
    val ctx = LocalContext.current
    val status = detail.status
    // Only an explicit false blocks replacing; null counts as allowed. For example,
    // canReplacePhoto = null gives canReplace = true.
    val canReplace = detail.canReplacePhoto != false

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(AppTheme.colors.card)
            .padding(horizontal = AppDimensions.spacingLg, vertical = AppDimensions.spacingMd),
        horizontalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm),
        verticalAlignment = Alignment.Top,
    ) {
        // "photo_uploaded" and "verified" give view plus AI advice, "archived" gives view plus
        // view advice, and "ai_advised" gives view, replace and archive. Any other status,
        // "created" included, gives upload plus a disabled advice button.
        when (status) {
            "photo_uploaded", "verified" -> {
                // remember(state) keeps the same lambda across recompositions, so the button is
                // not handed a new onClick each time.
                DetailActionButton("查看实拍", false, Modifier.weight(1f), onClick = remember(state) { { state.openFeedbackCompare(true) } })
                val isRejected = state.photoRejectReason.isNotEmpty()
                // Generating wins over a rejection. For example, isGeneratingAdvice = true with a
                // reject reason still shows "生成中...".
                val btnText = when {
                    state.isGeneratingAdvice -> "生成中..."
                    isRejected -> "更换照片后重试"
                    else -> "获取AI建议"
                }
                // A rejected photo turns the button outlined and disabled; the replacement is
                // started from PhotoRejectCard in the content instead.
                DetailActionButton(btnText, filled = !isRejected, modifier = Modifier.weight(1f),
                    enabled = !state.isGeneratingAdvice && !isRejected,
                    icon = "✦", onClick = remember(state, ctx) { { state.onAiAdviceClick(ctx) } })
            }
            "archived" -> {
                DetailActionButton("查看实拍", false, Modifier.weight(1f), onClick = remember(state) { { state.openFeedbackCompare(true) } })
                DetailActionButton(if (state.isGeneratingAdvice) "生成中..." else "查看AI建议", filled = true, modifier = Modifier.weight(1f), enabled = !state.isGeneratingAdvice, onClick = remember(state, ctx) { { state.onAiAdviceClick(ctx) } })
            }
            "ai_advised" -> {
                DetailActionButton("查看实拍", false, Modifier.weight(1f), onClick = remember(state) { { state.openFeedbackCompare(true) } })
                DetailActionButton("更换照片", false, Modifier.weight(1f), enabled = canReplace, onClick = remember(state) { { state.requestReplacePhoto() } })
                // Archiving runs in this bar's own remembered scope, which is cancelled if the bar
                // leaves composition, for example when detail becomes null.
                DetailActionButton(if (state.isSavingArchive) "归档中..." else "珍藏归档", filled = true, modifier = Modifier.weight(1f), enabled = !state.isSavingArchive, onClick = remember(coScope, state) { { coScope.launch { archivePredictionAction(state) } } })
            }
            else -> {
                DetailActionButton(if (state.isUploadingFromSheet) "上传中..." else "上传实拍", false, Modifier.weight(1f), enabled = !state.isUploadingFromSheet, icon = if (state.isUploadingFromSheet) "◌" else "＋", onClick = remember(state) { { state.openUploadSheet() } })
                // The no-op click is never reached, because the button is disabled.
                DetailActionButton("获取AI建议", filled = true, modifier = Modifier.weight(1f), enabled = false, icon = "✦", onClick = remember { {} })
            }
        }
    }
}

/**
 * A pill button whose colors come from two flags. Filled means a solid background and no border,
 * and disabled also turns off clicks.
 */
@Composable
private fun DetailActionButton(
    text: String,
    filled: Boolean,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    icon: String = "",
    onClick: () -> Unit
) {
    val colors = AppTheme.colors
    // Filled and enabled gives primary, filled and disabled gives the tertiary text color, and
    // outlined buttons keep the card color.
    val background = when {
        filled && enabled -> colors.primary
        filled -> colors.textTertiary
        else -> colors.card
    }
    // Filled buttons always use inverse text, even when disabled, so the label stays readable on
    // the grey fill.
    val contentColor = when {
        filled -> colors.textInverse
        enabled -> colors.textOrange
        else -> colors.textTertiary
    }
    // A filled button's border matches its fill and has zero width, so only outlined buttons show
    // a visible border: primary when enabled, the border color when not.
    val borderColor = when {
        filled -> background
        enabled -> colors.primary
        else -> colors.border
    }

    Box(
        modifier = modifier
            .height(44.dp)
            .background(
                background,
                RoundedCornerShape(AppDimensions.radiusFull)
            )
            .border(
                if (filled) 0.dp else 1.dp,
                borderColor,
                RoundedCornerShape(AppDimensions.radiusFull)
            )
            .clickable(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The icon and its 6dp gap are drawn only when an icon string is given; an empty
            // string gives a text-only button.
            if (icon.isNotEmpty()) {
                Text(
                    text = icon,
                    color = contentColor,
                    fontSize = AppDimensions.fontSm,
                    fontWeight = FontWeight.Bold
                )
                Spacer(modifier = Modifier.width(6.dp))
            }
            // One line with ellipsis, so a long label such as "更换照片后重试" is cut off in a narrow
            // weighted slot rather than wrapping past the 44dp height.
            Text(
                text = text,
                color = contentColor,
                fontSize = AppDimensions.fontBase,
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
    }
}

// Draws the detail overlays: delete dialogs, replace and save
// confirmations, the feedback compare sheet, the upload sheet, the share sheet
// and the photo preview.
@Composable
private fun DetailOverlays(
    state: PredictionDetailState,
    context: Context
) {
    // Scope for overlay actions; it is cancelled when this composable leaves composition.
    val scope = rememberCoroutineScope()
    val detail = state.detail

    // A cancelled pick returns a null uri and changes nothing. A picked uri is stored on the state
    // as a string, and the upload sheet is shown again.
    val photoPicker = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.GetContent()
    ) { uri: Uri? ->
        uri?.let {
            val uriString = it.toString()
            state.pickPhoto(uriString)
            state.showUploadSheet = true
        }
    }

    // The compare sheet comes first, so the delete and replace confirmations it raises draw above it.
    if (state.showFeedbackCompareSheet) {
        // All three callbacks are remembered so the sheet gets stable lambdas.
        val onFeedbackCompareDismiss = remember(state) { { state.showFeedbackCompareSheet = false } }
        val onFeedbackCompareRequest = remember(state) { { state.requestReplacePhoto() } }
        // The trailing Unit makes the lambda return Unit instead of the Job from launch.
        val onFeedbackCompareSave = remember(scope, state, context) { { scope.launch { state.saveFeedback(context) }; Unit } }
        FeedbackCompareSheet(
            state,
            onFeedbackCompareDismiss,
            onFeedbackCompareRequest,
            onFeedbackCompareSave
        )
    }

    // The confirm callback deletes the record and pops the page in the overlay scope.
    if (state.showDeleteDialog) {
        val onDeleteRecordConfirm = remember(scope, state) { { deleteRecordConfirmAction(scope, state) } }
        DeleteRecordConfirmOverlay(
            state,
            onDeleteRecordConfirm
        )
    }

    if (state.showDeletePhotoDialog) {
        val onDeletePhotoConfirm = remember(scope, state) { { deletePhotoConfirmAction(scope, state) } }
        DeletePhotoConfirmOverlay(
            state,
            onDeletePhotoConfirm
        )
    }

    if (state.showReplacePhotoConfirm) {
        val onReplacePhotoConfirm = remember(state) {
            {
                // Closes the confirmation and reopens the upload sheet in replace mode; replace
                // mode is cleared again by the sheet's dismiss and close callbacks.
                state.showReplacePhotoConfirm = false
                state.showUploadSheet = true
                state.isReplacePhotoMode = true
            }
        }
        ReplacePhotoConfirmOverlay(
            state,
            onReplacePhotoConfirm
        )
    }

    if (state.showSaveSuccess) {
        val onSaveSuccessDismiss = remember(state) { { state.showSaveSuccess = false } }
        // Both the dismiss and the action callbacks only hide the success overlay.
        val onSaveSuccessAction = remember(state) {
            {
                state.showSaveSuccess = false
            }
        }
        SaveSuccessOverlay(
            state,
            onSaveSuccessDismiss,
            onSaveSuccessAction
        )
    }

    // The upload sheet is composed only while its flag is set and a detail exists.
    if (state.showUploadSheet && detail != null) {
        val showUploadSheet = state.showUploadSheet
        val isReplacePhotoMode = state.isReplacePhotoMode
        val uploadingFromSheet = state.isUploadingFromSheet
        val selectedPhotoUri = state.selectedPhotoUri
        val onUploadSheetDismiss = remember(state) {
            {
                state.showUploadSheet = false
                state.isReplacePhotoMode = false
            }
        }
        // Opens the system content picker for any image type; the result arrives in photoPicker's
        // callback above.
        val onUploadSheetPickPhoto = remember(photoPicker) { { photoPicker.launch("image/*") } }
        val onUploadSheetPickSample = remember { {} }
        // The sheet's first argument is dropped, and only the shoot time and address reach the
        // upload action.
        val onUploadSheetUpload = remember(scope, state, context) { { s: String, shootTime: String, shootAddress: String -> replacePhotoPickedAction(scope, state, context, s, shootTime, shootAddress) } }
        val onUploadSheetClose = remember(state) {
            {
                state.showUploadSheet = false
                state.isReplacePhotoMode = false
            }
        }
        UploadPhotoSheet(
            visible = showUploadSheet,
            onDismiss = onUploadSheetDismiss,
            isReplaceMode = isReplacePhotoMode,
            isUploading = uploadingFromSheet,
            selectedPhotoUri = selectedPhotoUri,
            onPickPhoto = onUploadSheetPickPhoto,
            onConfirm = onUploadSheetUpload,
            onCancel = onUploadSheetClose
        )
    }

    // The AI-advice intro dialog host gets the same scope as the other overlay actions.
    AiAdviceIntroDialogHost(state, scope)

    // The share sheet is always composed, and its visibility is passed in rather than chosen by an
    // if.
    val showShareSheet = state.showShareSheet
    val onShareSheetDismiss = remember(state) { { state.showShareSheet = false } }
    // Sharing closes the sheet first and then starts, while saving leaves the sheet open.
    val onShareSheetShare = remember(scope, state) {
        {
            state.showShareSheet = false
            state.handleShare(scope, ShareAction.SHARE)
        }
    }
    val onShareSheetSave = remember(scope, state) { { state.handleShare(scope, ShareAction.SAVE) } }
    ShareActionSheet(
        showShareSheet,
        onShareSheetDismiss,
        onShareImage = onShareSheetShare,
        onSaveToAlbum = onShareSheetSave
    )

    val shareController = state.shareController
    if (shareController != null) {
        // Handles the permission result: a grant retries the save, and a refusal shows a toast.
        // The error is cleared in both cases, so the effect below can react again to the same
        // message later.
        val albumPermissionLauncher = rememberLauncherForActivityResult(
            contract = ActivityResultContracts.RequestPermission()
        ) { granted: Boolean ->
            if (granted) {
                state.handleShare(scope, ShareAction.SAVE)
            } else {
                Toast.makeText(context, "未获得相册写入权限，无法保存", Toast.LENGTH_SHORT).show()
            }
            shareController.errorMessage = null
        }
        // The effect restarts whenever the error message changes. The permission message starts a
        // permission request and stays set until its result arrives, while any other error is
        // shown as a toast and cleared at once.
        val shareError = shareController.errorMessage
        LaunchedEffect(shareError) {
            if (shareError != null) {
                if (shareError == "需要相册写入权限") {
                    // Requests WRITE_EXTERNAL_STORAGE to save the share image to the album.
                    albumPermissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                } else {
                    Toast.makeText(context, shareError, Toast.LENGTH_SHORT).show()
                    shareController.errorMessage = null
                }
            }
        }
    }

    // The photo preview is composed last, so it draws above every other overlay.
    if (state.previewVisible) {
        PhotoPreviewOverlay(state)
    }
}

// Overlay callbacks used by DetailOverlays; each one starts its work in the page's coroutine scope.
private fun deleteRecordConfirmAction(scope: CoroutineScope, state: PredictionDetailState) { scope.launch { deleteRecordAndPop(state) } }

/**
 * Returns as soon as the coroutine is launched, without waiting for deletePhotoAction to
 * finish. The work ends if the scope is cancelled.
 */
private fun deletePhotoConfirmAction(scope: CoroutineScope, state: PredictionDetailState) { scope.launch { deletePhotoAction(state) } }

// The first value handed over by the overlay is not needed here.
private fun replacePhotoPickedAction(scope: CoroutineScope, state: PredictionDetailState, context: Context, unused: String, shootTime: String, shootAddress: String) { scope.launch { uploadPhotoAction(state, context, scope, shootTime, shootAddress) } }

/**
 * With the default empty args the recordId is empty, so no load starts and the page renders with
 * an empty state.
 */
@Preview
@Composable
private fun PredictionDetailPagePreview() = SnapwhenTheme { PredictionDetailPage() }
