/*
 * Builds an account-deactivation screen in Jetpack Compose. AccountCancelScreen owns every piece
 * of form state, and the cards below it are stateless: they receive values and report edits
 * through callbacks. Submitting takes two steps. The bottom button calls onSubmitClick, which
 * checks that a password was entered and the checkbox is ticked, then opens a confirmation dialog.
 * That dialog's confirm button calls doDeactivate, which sets the submitting flag and launches a
 * coroutine that deactivates the account, logs out, shows a toast and navigates to login, clearing
 * the flag in every outcome.
 */
package com.jaltara.snapwhen.ui.page.auth

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import com.jaltara.snapwhen.ui.component.ComponentPalette
import com.jaltara.snapwhen.ui.nav.AppNav
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme
import android.content.Context
import androidx.compose.runtime.MutableState
import com.jaltara.snapwhen.data.api.AuthRepository
import com.jaltara.snapwhen.data.api.UserRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.ui.tooling.preview.Preview

/**
 * Entry composable that holds all form state and wires it into the cards, the bottom buttons and
 * the confirmation dialog.
 */
@Composable
fun AccountCancelScreen() {
    val colors = AppTheme.colors
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    // The state holders themselves are handed to onSubmitClick / doDeactivate so they can update them.
    val passwordState = remember { mutableStateOf("") }
    var password by passwordState
    var passwordVisible by remember { mutableStateOf(false) }
    val selectedReasonsState = remember { mutableStateOf(listOf<String>()) }
    var selectedReasons by selectedReasonsState
    val remarkState = remember { mutableStateOf("") }
    var remark by remarkState
    val confirmedState = remember { mutableStateOf(false) }
    var confirmed by confirmedState
    val isSubmittingState = remember { mutableStateOf(false) }
    // Read-only here because only doDeactivate writes the flag, through the holder it is given.
    val isSubmitting by isSubmittingState
    val showConfirmDialogState = remember { mutableStateOf(false) }
    var showConfirmDialog by showConfirmDialogState

    // Example: password "abc", box ticked and no request running gives true; as soon as
    // doDeactivate sets isSubmitting, this becomes false and the button is disabled until the
    // request ends.
    val canSubmit = password.isNotEmpty() && confirmed && !isSubmitting

    Column(
        Modifier.fillMaxSize().background(colors.background).systemBarsPadding(),
    ) {
        AuthSettingsTopBar(title = "注销账号")

        Column(
            Modifier
                .fillMaxSize()
                .padding(horizontal = AppDimensions.spacingLg),
            verticalArrangement = Arrangement.SpaceBetween,
        ) {
            // weight(1f, fill = false) lets the cards take at most the space left over and scroll
            // inside it. This keeps the bottom buttons on screen, while SpaceBetween pushes them
            // down when the cards are short.
            Column(Modifier.weight(1f, fill = false).verticalScroll(rememberScrollState())) {
                WarningBanner()
                ConsequenceCard()
                PasswordCard(
                    password = password,
                    passwordVisible = passwordVisible,
                    onPasswordChange = { password = it },
                    onToggleVisibility = { passwordVisible = !passwordVisible },
                )
                // Toggles membership, so the list keeps tap order: tapping A, then B, then A again
                // leaves [B]. Selecting a reason is optional and does not affect canSubmit.
                ReasonCard(
                    selected = selectedReasons,
                    onToggle = { r ->
                        selectedReasons =
                            if (selectedReasons.contains(r)) selectedReasons - r else selectedReasons + r
                    },
                    remark = remark,
                    onRemarkChange = { remark = it },
                )
                ConfirmCheck(
                    checked = confirmed,
                    onToggle = { confirmed = !confirmed },
                )
            }

            // 底部按钮
            Column(Modifier.padding(top = AppDimensions.spacingSm, bottom = AppDimensions.spacingLg)) {
                // The button only opens the confirmation dialog; no request is sent until the
                // dialog's confirm button is pressed.
                AuthSolidButton(
                    text = if (isSubmitting) "注销中..." else "确认注销",
                    enabled = canSubmit,
                    bgColor = colors.danger,
                    shadow = ComponentPalette.authDangerShadow,
                    onClick = {
                        onSubmitClick(context, passwordState, confirmedState, showConfirmDialogState)
                    },
                )
                // Leaves the screen by popping navigation without touching any of the form state
                // or sending anything.
                Text(
                    text = "我再想想",
                    color = colors.textTertiary,
                    fontSize = AppDimensions.fontBase,
                    textAlign = TextAlign.Center,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = AppDimensions.spacingSm)
                        .clickable { AppNav.pop() },
                )
            }
        }
    }

    // Second confirmation step. Both buttons and outside dismissal hide the dialog, but only the
    // confirm button starts deactivation, and it hides the dialog first so it cannot be confirmed
    // twice.
    if (showConfirmDialog) {
        AlertDialog(
            onDismissRequest = { showConfirmDialog = false },
            confirmButton = {
                TextButton(onClick = {
                    showConfirmDialog = false
                    doDeactivate(scope, isSubmittingState, context, passwordState, selectedReasonsState, remarkState)
                }) { Text("确认注销") }
            },
            dismissButton = { TextButton(onClick = { showConfirmDialog = false }) { Text("取消") } },
            title = { Text("危险操作确认") },
            text = { Text("注销后不可恢复，是否继续？") },
        )
    }
}

/**
 * Consequence lines shown by ConsequenceCard, one row each, in this order.
 */
private val CONSEQUENCES = listOf(
    "所有拍摄记录和预测历史数据",
    "个人资料、头像及个性签名",
    "连续拍摄天数和成就徽章",
    "已绑定的第三方账号关联",
)

/**
 * Reason chips rendered by FlowChips; whichever of these strings are selected are sent as-is to
 * the deactivate call.
 */
private val REASON_OPTIONS = listOf(
    "功能不满足需求",
    "预测准确率低",
    "使用频率低",
    "隐私安全顾虑",
    "切换到其他产品",
    "其他原因",
)

// 提交前校验密码和确认勾选，通过后弹出二次确认框
private fun onSubmitClick(
    context: Context,
    passwordState: MutableState<String>,
    confirmedState: MutableState<Boolean>,
    showConfirmDialogState: MutableState<Boolean>
) {
    // Reading through the delegates gets the holders' current values at click time, not values
    // captured when the lambda was built.
    val password by passwordState
    val confirmed by confirmedState
    var showConfirmDialog by showConfirmDialogState
    // The password is checked before the checkbox, so when both are missing only the password
    // toast appears and the function returns early.
    if (password.isEmpty()) { android.widget.Toast.makeText(context, "请输入密码", android.widget.Toast.LENGTH_SHORT).show(); return }
    if (!confirmed) { android.widget.Toast.makeText(context, "请先阅读并勾选确认", android.widget.Toast.LENGTH_SHORT).show(); return }
    // Writing through the holder triggers recomposition of AccountCancelScreen, which then shows
    // the AlertDialog.
    showConfirmDialog = true
}

/**
 * Sends the deactivation request on the screen's coroutine scope. The password, reasons and remark
 * are read from the holders when the coroutine reaches the call.
 */
private fun doDeactivate(
    scope: CoroutineScope,
    isSubmittingState: MutableState<Boolean>,
    context: Context,
    passwordState: MutableState<String>,
    selectedReasonsState: MutableState<List<String>>,
    remarkState: MutableState<String>
) {
    var isSubmitting by isSubmittingState
    val password by passwordState
    val selectedReasons by selectedReasonsState
    val remark by remarkState
    // Set before launching so that canSubmit turns false on the next recomposition and the button
    // cannot fire a second request while this one runs.
    isSubmitting = true
    // The scope comes from rememberCoroutineScope, so this job is cancelled if the screen leaves
    // composition.
    scope.launch {
        try {
            // If this throws, logout, the success toast and navigation are all skipped, and
            // control goes straight to the catch block. The final true is passed through
            // unchanged.
            UserRepository.deactivate(
                password,
                selectedReasons,
                remark,
                true
            )
            runCatching { AuthRepository.logout() }  // 退出登录失败不影响注销结果
            android.widget.Toast.makeText(context, "账号已注销", android.widget.Toast.LENGTH_SHORT).show()
            // Runs only after a successful deactivate and after the logout attempt, whatever that
            // attempt's outcome.
            AppNav.clearToLogin()
        } catch (e: Exception) {
            // Shows the exception's own message when it has one, otherwise a generic retry
            // message; the user stays on the screen with their input intact.
            android.widget.Toast.makeText(context, e.message ?: "注销失败，请稍后重试", android.widget.Toast.LENGTH_SHORT).show()
        } finally {
            // Clears the flag on success and on failure alike, so a failed attempt re-enables the
            // button.
            isSubmitting = false
        }
    }
}

/** 红色警告横幅 */
@Composable
private fun WarningBanner() {
    val colors = AppTheme.colors
    // Top alignment keeps the icon level with the title line even when the body text wraps over
    // several lines.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = AppDimensions.spacingSm)
            .background(colors.dangerBg, RoundedCornerShape(AppDimensions.radiusLg))
            .border(1.dp, ComponentPalette.authDangerBorder, RoundedCornerShape(AppDimensions.radiusLg))
            .padding(AppDimensions.spacingMd),
        verticalAlignment = Alignment.Top
    ) {
        // 警告图标
        Box(
            modifier = Modifier
                .size(26.dp)
                .background(colors.danger, RoundedCornerShape(AppDimensions.radiusFull)),
            contentAlignment = Alignment.Center
        ) {
            // The glyph is centred in a filled 26dp circle with a fully rounded radius.
            Text(
                text = "⚠",
                fontSize = AppDimensions.fontBase,
                color = colors.textInverse
            )
        }

        // 警告文字
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(start = AppDimensions.spacingSm),
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "注销后将无法恢复",
                fontSize = AppDimensions.fontBase,
                fontWeight = FontWeight.Bold,
                color = colors.danger
            )
            Text(
                text = "注销账号后，您的所有数据（包括拍摄记录、预测历史、个人资料等）将被永久删除且无法恢复。",
                fontSize = AppDimensions.fontSm,
                color = colors.textSecondary,
                lineHeight = 18.sp
            )
        }
    }
}

/** 注销后果卡片. */
@Composable
private fun ConsequenceCard() {
    val colors = AppTheme.colors
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = AppDimensions.spacingSm)
            .background(colors.card, RoundedCornerShape(AppDimensions.radiusLg))
            .padding(AppDimensions.spacingMd),
    ) {
        Text(
            "注销后您将失去",
            modifier = Modifier.padding(bottom = AppDimensions.spacingSm),
            color = colors.textPrimary,
            fontSize = AppDimensions.fontBase,
            fontWeight = FontWeight.SemiBold,
        )
        // Each entry gets a fixed 16dp column for the cross mark, so the text of every line starts
        // at the same indent even when it wraps.
        CONSEQUENCES.forEach { item ->
            Row(modifier = Modifier.padding(bottom = AppDimensions.spacingXs)) {
                Text(
                    "✗",
                    modifier = Modifier.width(16.dp),
                    color = colors.danger,
                    fontSize = AppDimensions.fontSm,
                )
                Text(
                    item,
                    modifier = Modifier.weight(1f).padding(start = AppDimensions.spacingSm),
                    color = colors.textSecondary,
                    fontSize = AppDimensions.fontSm,
                )
            }
        }
    }
}

// Password card: holds the identity-check heading, a hint line and the password input row.
@Composable
private fun PasswordCard(password: String, passwordVisible: Boolean, onPasswordChange: (String) -> Unit, onToggleVisibility: () -> Unit) {
    // Draws the card only; the password value and its visibility both live in AccountCancelScreen
    // and change through the two callbacks.
    val colors = AppTheme.colors
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = AppDimensions.spacingSm)
            .background(colors.card, RoundedCornerShape(AppDimensions.radiusLg))
            .padding(AppDimensions.spacingMd),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("🛡", fontSize = 16.sp)
            Text("身份验证", fontSize = AppDimensions.fontBase, color = colors.textPrimary, fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(start = AppDimensions.spacingXs))
        }
        Text("请输入当前账号密码以确认操作", fontSize = AppDimensions.fontSm, color = colors.textTertiary, modifier = Modifier.padding(top = 4.dp, bottom = AppDimensions.spacingSm))
        // Field rendering, masking and the visibility toggle are delegated to AuthFieldRow;
        // isPassword together with passwordVisible decides whether the text is shown.
        AuthFieldRow(Icons.Outlined.Lock, password, onPasswordChange, "请输入密码", KeyboardType.Password, isPassword = true, passwordVisible = passwordVisible, onTogglePassword = onToggleVisibility)
    }
}

// Cancellation reason card: reason chips, a free-text remark field and its placeholder.
@Composable
private fun ReasonCard(
    selected: List<String>,
    onToggle: (String) -> Unit,
    remark: String,
    onRemarkChange: (String) -> Unit,
) {
    // Groups the optional reason chips and the free-text remark; both values are owned by the
    // parent and sent with the deactivate request.
    val colors = AppTheme.colors
    Column(
        Modifier
            .fillMaxWidth()
            .padding(top = AppDimensions.spacingSm)
            .background(colors.card, RoundedCornerShape(AppDimensions.radiusLg))
            .padding(AppDimensions.spacingMd),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("💬", fontSize = 16.sp)
            Text(
                text = "注销原因",
                modifier = Modifier
                    .padding(start = AppDimensions.spacingXs)
                    .weight(1f),
                color = colors.textPrimary,
                fontSize = AppDimensions.fontBase,
                fontWeight = FontWeight.SemiBold,
            )
            // Label beside the heading; nothing in the submit path checks reasons or remark.
            Text(
                text = "选填",
                color = colors.textTertiary,
                fontSize = AppDimensions.fontSm,
            )
        }
        FlowChips(
            options = REASON_OPTIONS,
            selected = selected,
            onToggle = onToggle,
            modifier = Modifier.padding(top = AppDimensions.spacingSm),
        )
        // 备注输入框（多行）
        Box(
            Modifier
                .fillMaxWidth()
                .padding(top = AppDimensions.spacingSm)
                .height(64.dp)
                .background(colors.backgroundSecondary, RoundedCornerShape(AppDimensions.radiusMd))
                .border(1.5.dp, colors.border, RoundedCornerShape(AppDimensions.radiusMd))
                .padding(AppDimensions.spacingSm),
            contentAlignment = Alignment.TopStart,
        ) {
            // Input longer than 200 characters is ignored
            val safeOnChange = remember(onRemarkChange) {
                { v: String -> if (v.length <= 200) onRemarkChange(v) }
            }
            // Because safeOnChange drops any edit whose result is longer than 200 characters,
            // pasting 250 characters leaves the remark unchanged rather than cutting it to 200.
            // Typing at 200 characters does nothing.
            BasicTextField(
                value = remark,
                onValueChange = safeOnChange,
                textStyle = TextStyle(
                    color = colors.textPrimary,
                    fontSize = AppDimensions.fontBase,
                ),
                cursorBrush = SolidColor(colors.primary),
                modifier = Modifier.fillMaxSize(),
                decorationBox = { inner ->
                    Box(contentAlignment = Alignment.TopStart) {
                        // The placeholder sits under the same TopStart alignment as the field and
                        // shows only while the remark is empty. inner() is drawn after it, so the
                        // cursor appears on top.
                        if (remark.isEmpty()) {
                            Text(
                                text = "请详细描述您的注销原因（选填）",
                                color = colors.textTertiary,
                                fontSize = AppDimensions.fontBase,
                            )
                        }
                        inner()
                    }
                },
            )
        }
    }
}

// Lays the labels out in a wrapping row, highlighting those that are selected.
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun FlowChips(
    options: List<String>,
    selected: List<String>,
    onToggle: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Stateless chip list: highlighting depends only on whether an option is in selected, and taps
    // are passed to onToggle with the option string.
    val colors = AppTheme.colors
    // FlowRow 在右边挤不下时自动换行
    FlowRow(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm),
        verticalArrangement = Arrangement.spacedBy(AppDimensions.spacingXs),
    ) {
        options.forEach { option ->
            val isSel = option in selected
            // The modifier order matters: the background is drawn first, clickable comes next, and
            // padding is applied inside both. This way the whole pill, padding included, is
            // coloured and tappable.
            Text(
                text = option,
                color = if (isSel) colors.primary else colors.textSecondary,
                fontSize = AppDimensions.fontSm,
                fontWeight = FontWeight.Medium,
                modifier = Modifier
                    .background(
                        color = if (isSel) colors.primaryLighter else colors.backgroundSecondary,
                        shape = RoundedCornerShape(AppDimensions.radiusFull),
                    )
                    .clickable { onToggle(option) }
                    .padding(horizontal = AppDimensions.spacingMd, vertical = 5.dp),
            )
        }
    }
}

/** Checkbox row confirming that the user accepts the permanent deletion; both the box and the text toggle it. */
@Composable
private fun ConfirmCheck(
    checked: Boolean,
    onToggle: () -> Unit
) {
    // Both the box and the label call the same onToggle, so the parent's flag flips once per tap
    // on either.
    val colors = AppTheme.colors
    Row(modifier = Modifier.fillMaxWidth().padding(top = AppDimensions.spacingMd), verticalAlignment = Alignment.Top) {
        Box(
            modifier = Modifier
                .size(18.dp)
                .background(
                    color = if (checked) colors.primary else colors.card,
                    shape = RoundedCornerShape(AppDimensions.radiusSm)
                )
                .border(2.dp, if (checked) colors.primary else colors.border, RoundedCornerShape(AppDimensions.radiusSm))
                .clickable(onClick = onToggle),
            contentAlignment = Alignment.Center
        ) {
            // The tick is drawn only in the checked state; unchecked, the box shows just its
            // border on the card colour.
            if (checked) {
                Text(text = "\u2713", color = colors.textInverse, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            }
        }
        // Takes the remaining width via weight(1f) so long text wraps beside the box instead of
        // pushing it off screen.
        Text(
            text = "我已阅读并知晓注销后数据将永久删除且无法恢复，确认注销账号",
            color = colors.textSecondary, fontSize = AppDimensions.fontSm, lineHeight = 18.sp,
            modifier = Modifier.weight(1f).padding(start = AppDimensions.spacingSm).clickable(onClick = onToggle)
        )
    }
}

// ============ Previews ============

@Preview(showBackground = true, backgroundColor = 0xFFF2F2F7)
@Composable
private fun AccountCancelScreenPreview() {
    // Renders the screen inside SnapwhenTheme for the IDE preview; no submit or navigation runs
    // unless a button is tapped.
    com.jaltara.snapwhen.ui.theme.SnapwhenTheme {
        AccountCancelScreen()
    }
}
