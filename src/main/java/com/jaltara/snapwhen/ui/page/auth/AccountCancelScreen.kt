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

@Composable
fun AccountCancelScreen() {
    val colors = AppTheme.colors
    val context = LocalContext.current
    // Coroutines launched in this scope are cancelled when the screen leaves the composition.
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
    // This is read-only here. Only doDeactivate changes it, through the state holder it is passed.
    val isSubmitting by isSubmittingState
    val showConfirmDialogState = remember { mutableStateOf(false) }
    var showConfirmDialog by showConfirmDialogState

    // Reasons and remark are optional; only a non-empty password and the ticked checkbox unlock
    // the button, and it stays disabled while a request is in flight, which blocks a second
    // submit.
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
            // Only the cards scroll. SpaceBetween inside the full-height column keeps the buttons
            // pinned to the bottom.
            Column(Modifier.verticalScroll(rememberScrollState())) {
                WarningBanner()
                ConsequenceCard()
                PasswordCard(
                    password = password,
                    passwordVisible = passwordVisible,
                    onPasswordChange = { password = it },
                    onToggleVisibility = { passwordVisible = !passwordVisible },
                )
                // The contains check keeps each reason at most once. The list keeps the order in
                // which reasons were picked.
                ReasonCard(
                    reasons = selectedReasons,
                    onToggleReason = { r ->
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
                AuthSolidButton(
                    text = if (isSubmitting) "注销中..." else "确认注销",
                    enabled = canSubmit,
                    color = colors.danger,
                    shadow = ComponentPalette.authDangerShadow,
                    onClick = {
                        onSubmitClick(context, passwordState, confirmedState, showConfirmDialogState)
                    },
                )
                // Going back leaves the entered password and choices uncleared in this screen's
                // remembered state.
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

    // Deactivation only starts from this dialog's confirm button. Dismissing by tapping outside or
    // pressing cancel just closes it and keeps every field.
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

private val CONSEQUENCES = listOf(
    "所有拍摄记录和预测历史数据",
    "个人资料、头像及个性签名",
    "连续拍摄天数和成就徽章",
    "已绑定的第三方账号关联",
)

private val REASON_OPTIONS = listOf(
    "功能不满足需求",
    "预测准确率低",
    "使用频率低",
    "隐私安全顾虑",
    "切换到其他产品",
    "其他原因",
)
