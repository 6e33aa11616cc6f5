package com.jaltara.snapwhen.ui.component

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun UploadPhotoSheet(
    visible: Boolean,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
    isReplaceMode: Boolean = false,
    evaluateDate: String = "",
    defaultTime: String = "",
    isInUploadWindow: Boolean = false,
    isUploading: Boolean = false,
    sceneMode: String = "sunset",
    initialShootTime: String = "",
    initialShootAddress: String = "",
    selectedPhotoUri: String = "",
    onPickPhoto: () -> Unit = {},
    onPickTime: () -> Unit = {},
    onConfirm: (photoUri: String, dateTime: String, address: String) -> Unit = { _, _, _ -> },
    onCancel: () -> Unit = {},
) {
    // When hidden, nothing is composed, so the sheet state below is dropped and starts fresh each
    // time the sheet reappears.
    if (!visible) return

    // Opens straight to full height, with no half-expanded resting point.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val c = AppTheme.colors

    // The sheet cannot be dismissed while an upload is in progress
    val dismissRequest: () -> Unit = remember(isUploading, onDismiss) {
        { if (!isUploading) onDismiss() }
    }

    // With no drag handle drawn, a scrim tap, back press or swipe-down still reaches
    // dismissRequest, so each is blocked during an upload.
    ModalBottomSheet(
        onDismissRequest = dismissRequest,
        modifier = modifier,
        sheetState = sheetState,
        containerColor = c.card,
        shape = RoundedCornerShape(
            topStart = AppDimensions.radiusXl,
            topEnd = AppDimensions.radiusXl,
        ),
        dragHandle = null,
    ) {
        // Cancel inside the content calls onDismiss directly, not dismissRequest.
        UploadPhotoSheetContent(
            isReplaceMode = isReplaceMode,
            evaluateDate = evaluateDate,
            isInUploadWindow = isInUploadWindow,
            isUploading = isUploading,
            sceneMode = sceneMode,
            initialShootTime = initialShootTime,
            initialShootAddress = initialShootAddress,
            selectedPhotoUri = selectedPhotoUri,
            onPickPhoto = onPickPhoto,
            onPickTime = onPickTime,
            onConfirm = onConfirm,
            onCancel = onDismiss,
        )
    }
}
