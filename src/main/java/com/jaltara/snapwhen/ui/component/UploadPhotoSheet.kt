/*
 * Shows a modal bottom sheet where the user picks a photo, reviews a shoot time, optionally types
 * a shoot address and then confirms an upload. UploadPhotoSheet owns the sheet state and the
 * dismissal rules, and passes every value and callback on to UploadPhotoSheetContent. The content
 * keeps the displayed time and the address text as local state, seeded from its initial
 * parameters. Picking a photo or a time is left to the caller through onPickPhoto and onPickTime,
 * and the result reaches the sheet only when the caller passes a new selectedPhotoUri or
 * initialShootTime. The isUploading flag blocks confirming, closing and swiping the sheet away
 * until the caller clears it.
 */
package com.jaltara.snapwhen.ui.component

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetValue
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.ui.theme.uploadPhotoText
import androidx.compose.runtime.MutableState
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import com.jaltara.snapwhen.ui.theme.SnapwhenTheme

/**
 * Wraps the content in a ModalBottomSheet with no drag handle and rounded top corners. The sheet
 * has no visibility state of its own: whether it is shown depends only on the visible parameter,
 * and closing is reported through onDismiss.
 */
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
    // Returning early takes the sheet out of composition, so everything remembered below is
    // dropped, including the sheet state and the content's typed address. Reopening therefore
    // starts again from the initial parameters.
    if (!visible) return

    // Opens straight to full height, with no half-expanded resting point. A swipe to hidden is
    // refused while an upload is in progress.
    val uploading by rememberUpdatedState(isUploading)
    // The sheet state keeps the confirmValueChange lambda it was created with. That lambda reads
    // uploading, which rememberUpdatedState refreshes on every recomposition, so a later change to
    // isUploading still takes effect.
    val sheetState = rememberModalBottomSheetState(
        skipPartiallyExpanded = true,
        confirmValueChange = { it != SheetValue.Hidden || !uploading },
    )
    // Theme colors; only the card color is used here, for the container, which matches the
    // content's own background.
    val c = AppTheme.colors

    // The sheet cannot be dismissed while an upload is in progress
    val dismissRequest: () -> Unit = remember(isUploading, onDismiss) {
        { if (!isUploading) onDismiss() }
    }

    // dragHandle is null because the content draws its own indicator bar at the top.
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
        // Cancel inside the content calls onCancel and then onDismiss directly, not dismissRequest.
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
            onCancel = { onCancel(); onDismiss() },
        )
    }
}


/**
 * Body of the upload sheet: photo area, shoot time and address fields, and confirm button.
 */
@Composable
fun UploadPhotoSheetContent(
    modifier: Modifier = Modifier,
    isReplaceMode: Boolean = false,
    evaluateDate: String = "",
    isInUploadWindow: Boolean = false,
    isUploading: Boolean = false,
    sceneMode: String = "sunset",
    initialShootTime: String = "",
    initialShootAddress: String = "",
    selectedPhotoUri: String = "",
    onPickPhoto: () -> Unit = {},
    onPickTime: () -> Unit = {},
    onConfirm: (photoUri: String, shootTime: String, shootAddress: String) -> Unit = { _, _, _ -> },
    onCancel: () -> Unit = {},
) {
    val colors = AppTheme.colors
    // Holds the sceneMode-dependent strings read below: the placeholder hint, the validation
    // sub-text and the upload-window hint. With the default, sceneMode is sunset.
    val text = uploadPhotoText(sceneMode)
    
    // Keyed on initialShootTime, so the value resets whenever the caller passes a new one. Nothing
    // in this composable assigns it, so a time chosen via onPickTime appears only when it comes
    // back as a new initialShootTime.
    var shootTime by remember(initialShootTime) { mutableStateOf(initialShootTime) }
    // The address field below writes to this value. Because it is keyed on initialShootAddress,
    // any change to that parameter replaces whatever the user typed; for example, text typed
    // before the caller passes a new address is lost.
    var shootAddress by remember(initialShootAddress) { mutableStateOf(initialShootAddress) }
    
    // Confirming needs a chosen photo and no upload in progress. Time and address may stay empty,
    // and then empty strings are passed to onConfirm.
    val canConfirm = selectedPhotoUri.isNotEmpty() && !isUploading
    
    // Takes 88% of the height the sheet allows. The header and footer keep their size, and only
    // the middle column scrolls, because it alone has weight 1f.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .fillMaxHeight(0.88f)
            .background(colors.card),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Drag Indicator
        Box(
            modifier = Modifier
                .padding(top = 10.dp)
                .size(width = 36.dp, height = 4.dp)
                .background(colors.border, RoundedCornerShape(2.dp))
        )
        
        // Header
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = AppDimensions.spacingLg)
                .padding(top = 8.dp)
                .height(44.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // The title wording depends on isReplaceMode.
            Text(
                text = if (isReplaceMode) "更换实拍照片" else "上传实拍照片",
                fontSize = AppDimensions.fontLg,
                color = colors.textPrimary,
                fontWeight = FontWeight.Medium
            )
            // The weighted spacer pushes the close button to the right end of the header.
            Spacer(modifier = Modifier.weight(1f))
            
            // Close Button
            Box(
                modifier = Modifier
                    .size(32.dp)
                    .background(colors.backgroundSecondary, CircleShape)
                    .clickable { if (!isUploading) onCancel() },
                contentAlignment = Alignment.Center
            ) {
                // The close box ignores taps while isUploading is true, in line with the sheet
                // refusing a swipe or outside tap during an upload.
                Text(
                    text = "×",
                    fontSize = 20.sp,
                    color = colors.textTertiary,
                    fontWeight = FontWeight.Medium
                )
            }
        }
        
        // Scrollable Body Area
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = AppDimensions.spacingLg)
        ) {
            // Photo Selection Area
            if (selectedPhotoUri.isNotEmpty()) {
                // Selected preview card
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(8.dp)
                        .dashedBorder(RoundedCornerShape(AppDimensions.radiusLg), colors.border, 2.dp)
                        .background(colors.backgroundSecondary, RoundedCornerShape(AppDimensions.radiusLg))
                ) {
                    // A fixed 220dp preview box. clipToBounds keeps the image inside it, and
                    // ContentScale.Fit letterboxes a photo of any aspect ratio onto the secondary
                    // background.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(220.dp)
                            .clipToBounds()
                            .background(colors.backgroundSecondary, RoundedCornerShape(AppDimensions.radiusLg)),
                        contentAlignment = Alignment.Center
                    ) {
                        CachedImage(
                            selectedPhotoUri,
                            modifier = Modifier.fillMaxSize(),
                            contentScale = ContentScale.Fit,
                        )
                    }
                    
                    // Re-select button
                    Row(
                        modifier = Modifier
                            .padding(top = AppDimensions.spacingSm)
                            .clickable { onPickPhoto() },
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(4.dp)
                    ) {
                        // Re-selecting calls the same onPickPhoto as the empty placeholder; the
                        // preview changes only when the caller passes a new selectedPhotoUri.
                        Text(text = "↻", fontSize = 12.sp)
                        Text(text = "重新选择", color = colors.textOrange, fontSize = AppDimensions.fontSm)
                    }
                }
            } else {
                // Photo Placeholder
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(180.dp)
                        .dashedBorder(RoundedCornerShape(AppDimensions.radiusLg), colors.border, 2.dp)
                        .background(colors.backgroundSecondary, RoundedCornerShape(AppDimensions.radiusLg))
                        .clickable { onPickPhoto() },
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Center
                ) {
                    Text(text = "🌅", fontSize = 40.sp) // Emoji placeholder
                    Text(
                        text = "点击选择照片",
                        fontSize = AppDimensions.fontBase,
                        color = colors.textSecondary,
                        modifier = Modifier.padding(top = AppDimensions.spacingSm)
                    )
                    // The hint under the tap prompt varies with sceneMode.
                    Text(
                        text = text.placeholderHint,
                        fontSize = AppDimensions.fontXs,
                        color = colors.textTertiary,
                        modifier = Modifier.padding(top = 4.dp)
                    )
                }
            }
            
            // AI Validation Alert
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = AppDimensions.spacingLg)
                    .background(colors.skyLighter, RoundedCornerShape(AppDimensions.radiusLg))
                    .padding(12.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                Text(text = "ℹ", fontSize = 14.sp, color = colors.sky)
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // The headline text is fixed, while the sub-text below it comes from the
                    // scene-dependent strings.
                    Text(
                        text = "上传后AI将校验照片真实性",
                        fontSize = AppDimensions.fontSm,
                        color = colors.textSecondary
                    )
                    Text(
                        text = text.validateSubText,
                        fontSize = 11.sp,
                        color = colors.textTertiary,
                        modifier = Modifier.padding(top = 2.dp)
                    )
                }
            }
            
            // 实拍时间 Field
            OptionalSectionLabel("实拍时间")
            // Tapping anywhere on the time row calls onPickTime, the trailing label included,
            // because the clickable sits on the whole Row.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 8.dp)
                    .height(48.dp)
                    .background(colors.card, RoundedCornerShape(AppDimensions.radiusLg))
                    .border(1.dp, colors.border, RoundedCornerShape(AppDimensions.radiusLg))
                    .clickable { onPickTime() }
                    .padding(horizontal = 16.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                Text(text = "🕐", fontSize = 16.sp)
                // When shootTime is empty, a prompt in the tertiary color is shown instead of a
                // time.
                Text(
                    text = if (shootTime.isNotEmpty()) shootTime else "点击选择时间",
                    color = if (shootTime.isNotEmpty()) colors.textPrimary else colors.textTertiary,
                    fontSize = AppDimensions.fontMd,
                    fontWeight = FontWeight.Medium,
                    modifier = Modifier
                        .weight(1f)
                        .padding(start = AppDimensions.spacingSm)
                )
                Text(
                    text = "修改",
                    color = colors.textOrange,
                    fontSize = AppDimensions.fontSm
                )
            }
            // Notes that only a time is picked and the date is the forecast day, with evaluateDate
            // inserted exactly as passed; with the empty default, the parentheses show nothing
            // between them.
            Text(
                text = "默认日期为预测当天（${evaluateDate}），仅选择时间",
                fontSize = 11.sp,
                color = colors.textTertiary,
                modifier = Modifier.padding(top = 4.dp)
            )
            
            // 拍摄地点 Field
            OptionalSectionLabel("拍摄地点")
            // Unlike the time row, this row is not clickable; input goes to the text field inside
            // it.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 8.dp)
                    .height(48.dp)
                    .background(colors.card, RoundedCornerShape(AppDimensions.radiusLg))
                    .border(1.dp, colors.border, RoundedCornerShape(AppDimensions.radiusLg))
                    .padding(horizontal = 16.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                Text(text = "📍", fontSize = 16.sp)
                // singleLine keeps the address on one line inside the fixed 48dp row, and every
                // edit is written straight into shootAddress.
                BasicTextField(
                    value = shootAddress,
                    onValueChange = { shootAddress = it },
                    modifier = Modifier
                        .weight(1f)
                        .padding(start = AppDimensions.spacingSm),
                    textStyle = TextStyle(
                        fontSize = AppDimensions.fontBase,
                        color = colors.textPrimary
                    ),
                    singleLine = true,
                    cursorBrush = SolidColor(colors.primary),
                    decorationBox = { innerTextField ->
                        Box(contentAlignment = Alignment.CenterStart) {
                            // The placeholder is drawn in the same box, under the inner field,
                            // only while the address is empty.
                            if (shootAddress.isEmpty()) {
                                Text(
                                    text = "不填则使用预测地点",
                                    fontSize = AppDimensions.fontBase,
                                    color = colors.textTertiary
                                )
                            }
                            // innerTextField must be called for the editable text and cursor to
                            // appear; drawn after the placeholder, it sits on top.
                            innerTextField()
                        }
                    }
                )
            }
            
            // Upload window note
            if (isInUploadWindow) {
                // Shown only when isInUploadWindow is true. The note also carries the body's
                // bottom spacing, so without it the address field is followed only by the footer's
                // top padding.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = AppDimensions.spacingLg, bottom = AppDimensions.spacingLg)
                        .background(colors.successBg, RoundedCornerShape(AppDimensions.radiusLg))
                        .padding(horizontal = 12.dp, vertical = 10.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    Text(text = "✓", fontSize = 12.sp, color = colors.success)
                    // In replace mode this is a fixed message that the AI suggestions will be
                    // generated again; otherwise it is the scene-dependent window hint.
                    Text(
                        text = if (isReplaceMode) "更换照片后将重新生成 AI 建议" else text.windowHint,
                        fontSize = AppDimensions.fontSm,
                        color = colors.success,
                        modifier = Modifier.weight(1f)
                    )
                }
            }
        }
        
        // Sticky Footer Button
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = AppDimensions.spacingLg)
                .padding(top = AppDimensions.spacingSm, bottom = AppDimensions.spacingLg)
                .height(46.dp)
                .angledGradientBackground(
                    135f,
                    listOf(colors.primary to 0f, colors.primaryLight to 1f),
                    RoundedCornerShape(AppDimensions.radiusLg)
                )
                .clickable(enabled = canConfirm) {
                    // clickable(enabled = canConfirm) already ignores taps when confirming is not
                    // allowed, and the handler checks the same condition again.
                    if (canConfirm) {
                        // Passes the current local time and address, which can differ from the
                        // initial parameters after the user has edited them.
                        onConfirm(selectedPhotoUri, shootTime, shootAddress)
                    }
                },
            contentAlignment = Alignment.Center
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // During an upload, a spinner takes the place of the arrow and the label switches
                // to the uploading text, while the button keeps the same gradient.
                if (isUploading) {
                    CircularProgressIndicator(
                        color = Color.White,
                        strokeWidth = 2.dp,
                        modifier = Modifier.size(18.dp)
                    )
                } else {
                    Text(text = "↑", fontSize = 16.sp, color = Color.White, fontWeight = FontWeight.Bold)
                }
                Text(
                    text = if (isUploading) "上传中..." else "确认上传",
                    color = Color.White,
                    fontSize = AppDimensions.fontMd,
                    fontWeight = FontWeight.Medium
                )
            }
        }
    }
}

/**
 * Label row for the optional fields: the title on the left and, on the right, a note that a blank
 * field falls back to the forecast value. Its horizontal padding adds to the body column's own, so
 * labels sit further in than the field rows below them.
 */
@Composable
private fun OptionalSectionLabel(title: String) {
    val colors = AppTheme.colors
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = AppDimensions.spacingLg)
            .padding(horizontal = AppDimensions.spacingLg),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        Text(
            text = title,
            fontSize = AppDimensions.fontSm,
            color = colors.textSecondary,
            fontWeight = FontWeight.Medium
        )
        Text(
            text = "（可选，留空则使用预测信息）",
            fontSize = 11.sp,
            color = colors.textTertiary
        )
    }
}

/**
 * Custom dashed border modifier
 */
private fun Modifier.dashedBorder(shape: RoundedCornerShape, color: Color, width: Dp): Modifier = this.drawWithContent {
    // A stroke is centred on its path, so half the width falls on each side of it.
    val widthPx = width.toPx()
    val dashWidth = 6.dp.toPx()
    val gapWidth = 4.dp.toPx()
    
    // We outline the shape using standard dash paths
    val path = Path()
    val radius = 12.dp.toPx()
    // The rectangle is inset by half the stroke width so the whole stroke stays inside the bounds;
    // with width 2.dp, the path runs 1dp in from each edge. Each corner is drawn with a fixed 12dp
    // radius.
    path.addRoundRect(
        androidx.compose.ui.geometry.RoundRect(
            rect = androidx.compose.ui.geometry.Rect(widthPx/2, widthPx/2, size.width - widthPx/2, size.height - widthPx/2),
            topLeft = androidx.compose.ui.geometry.CornerRadius(radius, radius),
            topRight = androidx.compose.ui.geometry.CornerRadius(radius, radius),
            bottomRight = androidx.compose.ui.geometry.CornerRadius(radius, radius),
            bottomLeft = androidx.compose.ui.geometry.CornerRadius(radius, radius)
        )
    )
    
    // Content is drawn first. That includes modifiers chained after this one, such as the
    // background in both photo areas, so the dashes are painted over it.
    drawContent()

    // Dashes of 6dp and gaps of 4dp repeat every 10dp, with phase 0 at the point where
    // addRoundRect starts the path.
    drawPath(
        path = path,
        color = color,
        style = Stroke(
            width = widthPx,
            pathEffect = PathEffect.dashPathEffect(floatArrayOf(dashWidth, gapWidth), 0f)
        )
    )
    
}


/**
 * Returns the current value held by a MutableState time holder.
 */
private fun shootTimeValue(shootTime: MutableState<String>): String {
    return shootTime.value
}

/**
 * Writes a new value into a MutableState time holder, which recomposes anything that reads it.
 */
private fun setShootTimeValue(shootTime: MutableState<String>, value: String) {
    shootTime.value = value
}

/**
 * Returns the current value held by a MutableState address holder.
 */
private fun shootAddressValue(shootAddress: MutableState<String>): String {
    return shootAddress.value
}

/**
 * Writes a new value into a MutableState address holder.
 */
private fun setShootAddressValue(shootAddress: MutableState<String>, value: String) {
    shootAddress.value = value
}

/**
 * Does the same as the footer's click handler, but for MutableState holders: it returns without
 * calling anything when canConfirm is false, and otherwise passes the URI together with the
 * holders' current values.
 */
private fun confirmPhotoUpload(
    canConfirm: Boolean,
    onConfirm: (String, String, String) -> Unit,
    selectedPhotoUri: String,
    shootTime: MutableState<String>,
    shootAddress: MutableState<String>,
) {
    if (!canConfirm) {
        return
    }
    onConfirm(
        selectedPhotoUri,
        shootTime.value,
        shootAddress.value,
    )
}

/**
 * Renders the content with all defaults inside SnapwhenTheme. The photo URI is empty, so the
 * placeholder is shown and the confirm button is disabled, and sceneMode falls back to sunset.
 */
@Composable
private fun UploadPhotoSheetContentPreview() {
    SnapwhenTheme {
        UploadPhotoSheetContent(
            onCancel = {},
            onConfirm = { _, _, _ -> },
        )
    }
}
