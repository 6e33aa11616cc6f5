/*
 * Shows a profile editing screen that loads the current user once, lets the nickname and bio be
 * edited and the avatar be replaced, and saves the changes through UserRepository. The screen
 * keeps its state in remembered MutableState holders. Each loaded value is held twice: once as the
 * editable copy and once as the loaded original. hasChanges compares the two copies to decide
 * whether the save label is highlighted and whether going back first asks before discarding.
 * saveProfile checks the fields and starts a coroutine on the screen's scope; EditField and
 * AccountInfoRow only draw what they are given and hand edits back through callbacks.
 */
package com.jaltara.snapwhen.ui.page.profile

import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.data.api.UserRepository
import com.jaltara.snapwhen.ui.component.CachedImage
import com.jaltara.snapwhen.ui.nav.AppNav
import com.jaltara.snapwhen.ui.page.ScaffoldBackground
import com.jaltara.snapwhen.ui.page.TopBar
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme
import kotlinx.coroutines.launch

/**
 * Stateful screen entry point. All state is created here with remember, so it lasts across
 * recompositions but starts again when the page leaves composition and comes back.
 */
@Composable
fun ProfileEditPage() {
    val colors = AppTheme.colors
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    // Editable and display fields all start empty and are filled from the profile load. Until that
    // load finishes, the loading spinner hides the form.
    val nickname = remember { mutableStateOf("") }
    val bio = remember { mutableStateOf("") }
    val avatarUrl = remember { mutableStateOf("") }
    val displayId = remember { mutableStateOf("") }
    val phone = remember { mutableStateOf("") }
    val createdAt = remember { mutableStateOf("") }

    // Snapshot of the loaded nickname and bio, written only by the profile load. If the load fails
    // they stay empty, so any non-blank nickname then counts as a change.
    val originalNickname = remember { mutableStateOf("") }
    val originalBio = remember { mutableStateOf("") }

    // Starts true so the first frame shows the spinner instead of an empty form.
    val isLoading = remember { mutableStateOf(true) }
    // Set by saveProfile and cleared in its finally block. While it is true, the save label is
    // replaced by a spinner.
    val isSaving = remember { mutableStateOf(false) }
    // True from the moment an image is picked until the upload finishes or fails. It disables the
    // camera button and changes the hint text.
    val isUploadingAvatar = remember { mutableStateOf(false) }
    val showDiscardDialog = remember { mutableStateOf(false) }

    // The photo picker returns null when nothing is chosen. In that case nothing is uploaded and
    // the upload flag is never set.
    val pickImage = rememberLauncherForActivityResult(
        ActivityResultContracts.PickVisualMedia()
    ) { uri ->
        if (uri != null) {
            // Set before the coroutine starts, so the camera button is disabled in the same frame
            // and cannot open a second picker while the upload is queued.
            isUploadingAvatar.value = true
            scope.launch {
                try {
                    // Only the returned URL is kept. avatarUrl changes only when the upload
                    // succeeds, so a failed upload leaves the old avatar on screen.
                    avatarUrl.value = UserRepository.uploadAvatar(context, uri).avatarUrl
                } catch (e: Exception) {
                    // Shows the exception's own message when it has one, otherwise a fixed
                    // fallback text.
                    Toast.makeText(context, e.message ?: "头像上传失败", Toast.LENGTH_SHORT).show()
                } finally {
                    // Runs on success and on failure, so the camera button is always enabled
                    // again.
                    isUploadingAvatar.value = false
                }
            }
        }
    }

    // The Unit key makes this run once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        try {
            val user = UserRepository.getProfile()
            nickname.value = user.nickname
            bio.value = user.bio
            avatarUrl.value = user.avatarUrl
            displayId.value = user.displayId
            phone.value = user.phone
            // Keeps at most the first 10 characters of the timestamp. For example, a 24-character
            // value is shown as its first 10 characters; a shorter string is shown unchanged.
            createdAt.value = user.createdAt.take(10)
            // The originals are written together with the editable copies, so right after a load
            // hasChanges reports false.
            originalNickname.value = user.nickname
            originalBio.value = user.bio
        } catch (e: Exception) {
            Toast.makeText(context, e.message ?: "资料加载失败", Toast.LENGTH_SHORT).show()
        } finally {
            // Cleared on both success and failure. After a failure the form still appears, with
            // empty fields.
            isLoading.value = false
        }
    }

    ScaffoldBackground {
        // wrapContentWidth followed by widthIn(max) centres the column and caps its width, so on
        // wide screens the content stays in a bounded middle band.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .systemBarsPadding()
                .wrapContentWidth()
                .widthIn(max = AppDimensions.contentMaxWidth)
        ) {
            // Back press: with unsaved edits it only opens the discard dialog; otherwise it pops
            // the page right away.
            TopBar(
                title = "个人资料",
                onBack = {
                    if (hasChanges(nickname, originalNickname, bio, originalBio)) {
                        showDiscardDialog.value = true
                    } else {
                        AppNav.pop()
                    }
                },
                centerTitle = true,
                divider = true,
                action = {
                    if (isSaving.value) {
                        // Shown in place of the save label while a save is running, so the label
                        // cannot be tapped again.
                        CircularProgressIndicator(
                            modifier = Modifier.size(18.dp),
                            color = colors.primary,
                            strokeWidth = 2.dp
                        )
                    } else {
                        // The colour reflects hasChanges, but the click itself is not gated on it.
                        // Tapping always goes through saveProfile's checks.
                        Text(
                            text = "保存",
                            color = if (hasChanges(nickname, originalNickname, bio, originalBio)) colors.primary else colors.textTertiary,
                            fontSize = AppDimensions.fontBase,
                            fontWeight = FontWeight.Medium,
                            modifier = Modifier.clickable {
                                saveProfile(context, scope, isSaving, nickname, bio, originalBio)
                            }
                        )
                    }
                }
            )

            // The spinner replaces the whole form until the first profile load completes.
            if (isLoading.value) {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(28.dp),
                        color = colors.primary,
                        strokeWidth = 3.dp
                    )
                }
            } else {
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState())
                        .padding(horizontal = AppDimensions.spacingLg, vertical = AppDimensions.spacingLg),
                    verticalArrangement = Arrangement.spacedBy(AppDimensions.spacingMd)
                ) {
                    // Avatar Section
                    Column(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // A fixed 88dp square that stacks the avatar and the camera badge. The
                        // badge is aligned to the bottom-end corner on top of the image.
                        Box(
                            modifier = Modifier.size(88.dp),
                            contentAlignment = Alignment.TopStart
                        ) {
                            // An empty URL means no avatar is set, so a gradient circle with an
                            // initial is drawn instead of loading an image.
                            if (avatarUrl.value.isNotEmpty()) {
                                CachedImage(
                                    url = avatarUrl.value,
                                    contentDescription = "头像",
                                    contentScale = ContentScale.Crop,
                                    modifier = Modifier
                                        .fillMaxSize()
                                        .clip(CircleShape)
                                        .background(colors.backgroundSecondary, CircleShape)
                                )
                            } else {
                                Box(
                                    Modifier
                                        .fillMaxSize()
                                        .background(
                                            Brush.linearGradient(listOf(colors.primary, colors.primaryDark)),
                                            CircleShape
                                        ),
                                    contentAlignment = Alignment.Center
                                ) {
                                    // Uses the first character of the current nickname,
                                    // upper-cased, so it updates as the user types. For example,
                                    // "mia" shows "M"; an empty nickname shows "S".
                                    Text(
                                        text = nickname.value.take(1).ifEmpty { "S" }.uppercase(),
                                        color = Color.White,
                                        fontSize = AppDimensions.font2xl,
                                        fontWeight = FontWeight.Bold
                                    )
                                }
                            }

                            // Camera Button
                            Box(
                                modifier = Modifier
                                    .align(Alignment.BottomEnd)
                                    .size(28.dp)
                                    .background(colors.primary, CircleShape)
                                    .clickable(enabled = !isUploadingAvatar.value) {
                                        // Limits the picker to images. The chosen URI comes back
                                        // through the pickImage callback above.
                                        pickImage.launch(
                                            PickVisualMediaRequest(
                                                ActivityResultContracts.PickVisualMedia.ImageOnly
                                            )
                                        )
                                    },
                                contentAlignment = Alignment.Center
                            ) {
                                // Swaps the camera glyph for a small spinner while an upload runs.
                                if (isUploadingAvatar.value) {
                                    CircularProgressIndicator(
                                        modifier = Modifier.size(14.dp),
                                        color = Color.White,
                                        strokeWidth = 2.dp
                                    )
                                } else {
                                    Text(
                                        text = "📷",
                                        fontSize = 14.sp
                                    )
                                }
                            }
                        }

                        // The upload state is checked before the empty-URL state, so during the
                        // first upload the "uploading" text is shown rather than the "set avatar"
                        // hint.
                        Text(
                            text = when {
                                isUploadingAvatar.value -> "上传中..."
                                avatarUrl.value.isEmpty() -> "点击相机图标设置头像"
                                else -> "点击相机图标更换头像"
                            },
                            color = colors.textTertiary,
                            fontSize = AppDimensions.fontXs,
                            modifier = Modifier.padding(top = AppDimensions.spacingSm)
                        )

                        // The ID line is left out entirely when the profile did not supply one.
                        if (displayId.value.isNotEmpty()) {
                            Text(
                                text = "ID: ${displayId.value}",
                                color = colors.textTertiary,
                                fontSize = AppDimensions.fontXs,
                                modifier = Modifier.padding(top = 2.dp)
                            )
                        }
                    }

                    // Nickname Field
                    EditField(
                        label = "昵称",
                        value = nickname.value,
                        placeholder = "请输入昵称",
                        maxLength = 20,
                        onValueChange = { if (it.length <= 20) nickname.value = it }
                    )

                    // Bio Field
                    EditField(
                        label = "个性签名",
                        value = bio.value,
                        placeholder = "一句话介绍你的拍摄偏好（选填）",
                        maxLength = 50,
                        singleLine = false,
                        onValueChange = { if (it.length <= 50) bio.value = it }
                    )

                    // Account Info Section
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(colors.card, RoundedCornerShape(AppDimensions.radiusLg))
                    ) {
                        // Falls back to a dash when the creation time is empty, for example after
                        // a failed load.
                        AccountInfoRow("📅", colors.primaryLighter, "注册时间", createdAt.value.ifEmpty { "—" })
                        // Indented from the start so the line begins past the row's leading area
                        // instead of running the full card width.
                        HorizontalDivider(
                            modifier = Modifier.padding(start = 52.dp),
                            thickness = 1.dp,
                            color = colors.divider
                        )
                        // The only clickable account row. It pushes the phone-change route and
                        // shows a placeholder text when no phone is bound.
                        AccountInfoRow(
                            "📱", colors.skyLighter, "绑定手机",
                            phone.value.ifEmpty { "未绑定" },
                            showArrow = true,
                            onClick = { AppNav.push("ChangePhone") }
                        )
                    }

                    // Extra space after the last card so the scrolled content does not end flush
                    // against the bottom edge.
                    Spacer(modifier = Modifier.height(AppDimensions.spacingXl))
                }
            }
        }
    }

    // Drawn outside the scaffold so it overlays the whole page. Confirming pops the page without
    // saving; dismissing or tapping outside just closes the dialog.
    if (showDiscardDialog.value) {
        AlertDialog(
            onDismissRequest = { showDiscardDialog.value = false },
            confirmButton = {
                TextButton(onClick = {
                    showDiscardDialog.value = false
                    AppNav.pop()
                }) {
                    Text("放弃", color = colors.primary)
                }
            },
            dismissButton = {
                TextButton(onClick = { showDiscardDialog.value = false }) {
                    Text("继续编辑", color = colors.textSecondary)
                }
            },
            title = { Text("放弃修改？") },
            text = { Text("修改内容尚未保存，确定离开吗？") }
        )
    }
}

/**
 * The nickname is trimmed before comparing, so trailing spaces alone do not count as a change. For
 * example, "Ann " against an original "Ann" returns false. The bio is compared exactly, so an
 * added space does count.
 */
private fun hasChanges(
    nickname: androidx.compose.runtime.MutableState<String>,
    originalNickname: androidx.compose.runtime.MutableState<String>,
    bio: androidx.compose.runtime.MutableState<String>,
    originalBio: androidx.compose.runtime.MutableState<String>
): Boolean {
    return nickname.value.trim() != originalNickname.value || bio.value != originalBio.value
}

/**
 * Checks the input, then saves in a coroutine on the caller's scope. The state holders are passed
 * in so the result and the busy flag land back in the screen's state.
 */
private fun saveProfile(context: android.content.Context,
    scope: kotlinx.coroutines.CoroutineScope,
    isSaving: androidx.compose.runtime.MutableState<Boolean>,
    nickname: androidx.compose.runtime.MutableState<String>,
    bio: androidx.compose.runtime.MutableState<String>,
    originalBio: androidx.compose.runtime.MutableState<String>
) {
    // Guards against a second tap starting a parallel save while one is in flight.
    if (isSaving.value) return
    // Leading and trailing spaces are removed. A nickname made only of spaces becomes empty and is
    // rejected below.
    val trimmed = nickname.value.trim()
    if (trimmed.isEmpty()) {
        Toast.makeText(context, "请填写昵称", Toast.LENGTH_SHORT).show()
        return
    }
    // Length is checked on the trimmed value, which is also what gets sent.
    if (trimmed.length > 20) {
        Toast.makeText(context, "昵称最多 20 个字", Toast.LENGTH_SHORT).show()
        return
    }
    // The bio is checked untrimmed, matching how it is sent.
    if (bio.value.length > 50) {
        Toast.makeText(context, "个性签名最多 50 个字", Toast.LENGTH_SHORT).show()
        return
    }
    // Set before launching, so the save label turns into a spinner in the next frame.
    isSaving.value = true
    scope.launch {
        try {
            // The nickname is always sent, while the bio is sent only when it differs from the
            // loaded value; otherwise null is passed for it.
            UserRepository.updateProfile(
                nickname = trimmed,
                bio = if (bio.value != originalBio.value) bio.value else null
            )
            // On success the page closes right away, so the discard check is never reached for
            // this save.
            Toast.makeText(context, "保存成功", Toast.LENGTH_SHORT).show()
            AppNav.pop()
        } catch (e: Exception) {
            // On failure the page stays open with the edits kept, so the user can retry.
            Toast.makeText(context, e.message ?: "保存失败", Toast.LENGTH_SHORT).show()
        } finally {
            // Cleared in every case so the save label comes back after a failure.
            isSaving.value = false
        }
    }
}

/**
 * Stateless labelled text input. It shows a character counter and a placeholder, and passes every
 * edit to onValueChange. The maxLength value is only displayed here; the caller's callback
 * enforces it, and there an edit that would go past the limit is dropped as a whole. For example,
 * a paste that would make 21 characters leaves the old 20-character value unchanged.
 */
@Composable
private fun EditField(
    label: String,
    value: String,
    placeholder: String,
    maxLength: Int,
    singleLine: Boolean = true,
    onValueChange: (String) -> Unit
) {
    val colors = AppTheme.colors
    Column(modifier = Modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = AppDimensions.spacingXs),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            Text(
                label,
                modifier = Modifier.weight(1f),
                color = colors.textSecondary,
                fontSize = AppDimensions.fontSm
            )
            // The counter uses the raw length, spaces included. For example, "Ann " shows 4/20.
            Text(
                "${value.length}/$maxLength",
                color = colors.textTertiary,
                fontSize = AppDimensions.fontXs
            )
        }
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(colors.card, RoundedCornerShape(AppDimensions.radiusLg))
                .padding(AppDimensions.spacingMd),
            contentAlignment = Alignment.TopStart
        ) {
            // The placeholder is drawn first in the same Box, so the text field sits on top of it.
            // It disappears as soon as any character is present.
            if (value.isEmpty()) {
                Text(
                    text = placeholder,
                    color = colors.textTertiary,
                    fontSize = AppDimensions.fontBase
                )
            }
            // Multi-line mode gets a fixed 72dp height so the bio box keeps its size whether empty
            // or full.
            BasicTextField(
                value = value,
                onValueChange = onValueChange,
                modifier = Modifier
                    .fillMaxWidth()
                    .then(if (!singleLine) Modifier.height(72.dp) else Modifier),
                textStyle = TextStyle(
                    color = colors.textPrimary,
                    fontSize = AppDimensions.fontBase
                ),
                singleLine = singleLine
            )
        }
    }
}

/**
 * One row of the account card: an icon tile, a label, a right-aligned value and an optional
 * chevron. It becomes clickable only when onClick is given.
 */
@Composable
private fun AccountInfoRow(
    icon: String,
    iconBackground: Color,
    label: String,
    value: String,
    showArrow: Boolean = false,
    onClick: (() -> Unit)? = null
) {
    val colors = AppTheme.colors
    // The clickable modifier is applied before the padding, so the whole padded row is the touch
    // target, not just its content.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(
                horizontal = AppDimensions.spacingLg,
                vertical = 14.dp
            ),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier
                .size(32.dp)
                .background(iconBackground, RoundedCornerShape(AppDimensions.radiusMd)),
            contentAlignment = Alignment.Center
        ) {
            Text(icon, fontSize = 14.sp)
        }
        // weight(1f) makes the label take the leftover width, which pushes the value and chevron
        // to the end of the row.
        Text(
            label,
            modifier = Modifier
                .weight(1f)
                .padding(start = AppDimensions.spacingMd),
            color = colors.textPrimary,
            fontSize = AppDimensions.fontBase,
            fontWeight = FontWeight.Medium
        )
        Text(
            value,
            color = colors.textTertiary,
            fontSize = AppDimensions.fontBase,
            textAlign = TextAlign.End
        )
        // The chevron is only a visual hint. Whether the row responds to taps depends on onClick
        // alone.
        if (showArrow) {
            Text(
                "›",
                modifier = Modifier.padding(start = 4.dp),
                color = colors.textTertiary,
                fontSize = 20.sp
            )
        }
    }
}
