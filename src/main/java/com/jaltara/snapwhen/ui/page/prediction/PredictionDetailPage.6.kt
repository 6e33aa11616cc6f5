package com.jaltara.snapwhen.ui.page.prediction

import android.Manifest
import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import com.jaltara.snapwhen.ui.component.ShareActionSheet
import com.jaltara.snapwhen.ui.component.UploadPhotoSheet
import com.jaltara.snapwhen.ui.component.share.ShareAction

// Draws the detail overlays: delete dialogs, replace and save
// confirmations, the feedback compare sheet, the upload sheet, the share sheet
// and the photo preview.
@Composable
private fun DetailOverlays(
    state: PredictionDetailState,
    context: Context
) {
    val scope = rememberCoroutineScope()
    val detail = state.detail

    val photoPicker = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.GetContent()
    ) { uri: Uri? ->
        uri?.let {
            val uriString = it.toString()
            pickPhoto(state, uriString)
            // A cancelled pick gives a null uri and changes nothing. A picked photo reopens the
            // upload sheet with that selection.
            state.showUploadSheet = true
        }
    }

    if (state.showDeleteDialog) {
        // Keyed on scope and state, so the callback stays the same object across recompositions.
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
                state.showReplacePhotoConfirm = false
                state.showUploadSheet = true
                // Replacing goes through the same upload sheet, flagged so the upload is treated
                // as a replacement.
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

    if (state.showFeedbackCompareSheet) {
        val onFeedbackCompareDismiss = remember(state) { { state.showFeedbackCompareSheet = false } }
        val onFeedbackCompareRequest = remember(state) { { requestReplacePhoto(state) } }
        val onFeedbackCompareEmpty = remember { {} }
        FeedbackCompareSheet(
            state,
            onFeedbackCompareDismiss,
            onFeedbackCompareRequest,
            onFeedbackCompareEmpty
        )
    }

    // The upload sheet needs a loaded detail. Until then the flag is set but nothing is drawn.
    if (state.showUploadSheet && detail != null) {
        val showUploadSheet = state.showUploadSheet
        val isReplacePhotoMode = state.isReplacePhotoMode
        val uploadingFromSheet = state.isUploadingFromSheet
        val selectedPhotoUri = state.selectedPhotoUri
        val onUploadSheetDismiss = remember(state) {
            {
                state.showUploadSheet = false
                // Replace mode is reset on every way out, so the next opening is a plain upload.
                state.isReplacePhotoMode = false
            }
        }
        val onUploadSheetPickPhoto = remember(photoPicker) { { photoPicker.launch("image/*") } }
        val onUploadSheetPickSample = remember { {} }
        val onUploadSheetUpload = remember(scope, state, context) { { s: String, shootTime: String, shootAddress: String -> replacePhotoPickedAction(scope, state, context, s, shootTime, shootAddress) } }
        val onUploadSheetClose = remember(state) {
            {
                state.showUploadSheet = false
                state.isReplacePhotoMode = false
            }
        }
        UploadPhotoSheet(
            showSheet = showUploadSheet,
            onDismiss = onUploadSheetDismiss,
            isReplacePhotoMode = isReplacePhotoMode,
            isUploading = uploadingFromSheet,
            selectedPhotoUri = selectedPhotoUri,
            onPickPhoto = onUploadSheetPickPhoto,
            onPickSample = onUploadSheetPickSample,
            onUpload = onUploadSheetUpload,
            onClose = onUploadSheetClose
        )
    }

    AiAdviceIntroDialogHost(state, scope)

    val showShareSheet = state.showShareSheet
    val onShareSheetDismiss = remember(state) { { state.showShareSheet = false } }
    val onShareSheetShare = remember(scope, state) {
        {
            // Sharing closes the sheet first. Saving leaves it open, so a permission prompt or
            // error can appear over it.
            state.showShareSheet = false
            state.handleShare(scope, ShareAction.SHARE)
        }
    }
    val onShareSheetSave = remember(scope, state) { { state.handleShare(scope, ShareAction.SAVE) } }
    ShareActionSheet(
        showShareSheet,
        onShareSheetDismiss,
        onShare = onShareSheetShare,
        onSave = onShareSheetSave
    )

    val shareController = state.shareController
    if (shareController != null) {
        // The launcher is only registered while a share controller exists, because its result
        // callback clears that controller's error.
        val albumPermissionLauncher = rememberLauncherForActivityResult(
            contract = ActivityResultContracts.RequestPermission()
        ) { granted: Boolean ->
            if (granted) {
                // Once granted, the save is retried, so the user does not have to tap save again.
                state.handleShare(scope, ShareAction.SAVE)
            } else {
                Toast.makeText(context, "未获得相册写入权限，无法保存", Toast.LENGTH_SHORT).show()
            }
            // Both permission outcomes clear the error. The effect is keyed on the message, so it
            // reruns only when the message changes, and clearing it lets the same error trigger
            // again later.
            shareController.errorMessage = null
        }
        val shareError = shareController.errorMessage
        LaunchedEffect(shareError) {
            if (shareError != null) {
                // This exact message asks for the album write permission instead of showing a
                // toast. The message stays set until the permission result clears it.
                if (shareError == "需要相册写入权限") {
                    albumPermissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                } else {
                    Toast.makeText(context, shareError, Toast.LENGTH_SHORT).show()
                    shareController.errorMessage = null
                }
            }
        }
    }

    if (state.previewVisible) {
        PhotoPreviewOverlay(state)
    }
}
