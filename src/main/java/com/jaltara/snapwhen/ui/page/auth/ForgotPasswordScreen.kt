/*
 * Drives a password reset from one Compose screen whose state is held in remembered values inside
 * ForgotPasswordScreen and passed by reference to two top-level click handlers. onSendSmsClick
 * checks the phone number, asks AuthRepository for a code and, on success, starts a 60-second
 * cooldown. A LaunchedEffect counts that cooldown down one second at a time. onResetClick checks
 * every field in a fixed order, then calls AuthRepository.resetPassword and goes to Login only if
 * that call succeeds. Both handlers run their network work in the screen's coroutine scope and
 * report failures through the shared errorMsg state.
 */
package com.jaltara.snapwhen.ui.page.auth

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.jaltara.snapwhen.R
import com.jaltara.snapwhen.data.api.AuthRepository
import com.jaltara.snapwhen.data.model.AuthError
import com.jaltara.snapwhen.domain.util.ValidationPatterns
import com.jaltara.snapwhen.ui.nav.AppNav
import com.jaltara.snapwhen.ui.theme.AppTheme
import com.jaltara.snapwhen.ui.theme.SnapwhenTheme
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Forgot-password screen: phone number with an SMS code (60s resend cooldown),
 * a new password with confirmation, a reset button with an error line, and a
 * bottom link back to login ([AuthBottomLink]).
 */
@Composable
fun ForgotPasswordScreen() {
    val colors = AppTheme.colors
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    // These are plain remember values, not rememberSaveable, so typed input and the cooldown reset
    // when the activity is recreated.
    val phone = remember { mutableStateOf("") }
    val smsCode = remember { mutableStateOf("") }
    val newPassword = remember { mutableStateOf("") }
    val confirmPassword = remember { mutableStateOf("") }
    val newPasswordVisible = remember { mutableStateOf(false) }
    val confirmPasswordVisible = remember { mutableStateOf(false) }

    // Strength and checks are created here and handed to AuthPasswordCreateSection; no other code
    // in this file reads them.
    val strength = remember { mutableStateOf(PwdStrength.None) }
    val checks = remember { mutableStateOf(PwdChecks(false, false, false, false, false)) }
    val smsCountdown = remember { mutableIntStateOf(0) }
    val isSendingSms = remember { mutableStateOf(false) }
    val isSubmitting = remember { mutableStateOf(false) }
    val errorMsg = remember { mutableStateOf("") }

    // SMS countdown ticker (60 -> 0)
    LaunchedEffect(smsCountdown.intValue) {
        if (smsCountdown.intValue > 0) {
            delay(1000L)
            smsCountdown.intValue = smsCountdown.intValue - 1
        }
    }

    AuthScaffold("重置你的密码", 60.dp) {
        AuthCard {
            AuthPhoneCodeForm(
                colors = colors,
                phone = phone,
                code = smsCode,
                countdown = smsCountdown.intValue,
                isSending = isSendingSms.value,
                onSendCode = { onSendSmsClick(scope, errorMsg, phone, smsCountdown, isSendingSms, context) },
            )

            AuthPasswordCreateSection(
                colors = colors,
                password = newPassword,
                confirm = confirmPassword,
                passwordVisible = newPasswordVisible,
                confirmVisible = confirmPasswordVisible,
                strength = strength,
                checks = checks,
            )

            AuthPrimaryButton(
                text = stringResource(R.string.confirm_reset),
                enabled = !isSubmitting.value,
                onClick = {
                    onResetClick(
                        scope, errorMsg, phone, smsCode, newPassword, confirmPassword, isSubmitting, context
                    )
                },
            )

            AuthErrorText(message = errorMsg.value, visible = errorMsg.value.isNotEmpty())
        }

        AuthBottomLink("想起密码了？", "返回登录") {
            AppNav.pop()
        }
    }
}

/**
 * Clears the old error, checks the phone number, and refuses to send while a cooldown or another
 * send is active. The send itself runs asynchronously in scope.
 */
internal fun onSendSmsClick(
    scope: CoroutineScope,
    errorMsg: MutableState<String>,
    phone: MutableState<String>,
    smsCountdown: MutableIntState,
    isSendingSms: MutableState<Boolean>,
    context: Context,
) {
    errorMsg.value = ""
    when {
        phone.value.isEmpty() -> {
            errorMsg.value = "请输入注册手机号"
            return
        }
        !ValidationPatterns.phone.matches(phone.value) -> {
            errorMsg.value = "手机号格式不正确"
            return
        }
    }
    // This guard comes after validation, so a bad number still shows its error during a cooldown.
    if (smsCountdown.intValue > 0 || isSendingSms.value) return
    isSendingSms.value = true
    scope.launch {
        try {
            AuthRepository.sendSmsCode(phone.value)
            Toast.makeText(context, "验证码已发送", Toast.LENGTH_SHORT).show()
            // The cooldown starts only after a successful send, so a failed request leaves the
            // button usable unless the error supplies its own cooldown.
            smsCountdown.intValue = 60
        } catch (e: AuthError) {
            // The error text becomes a message plus an optional cooldown; a non-null cooldown
            // restarts the ticker from that value.
            val (msg, cooldown) = smsErrorToUi(e.message ?: "验证码发送失败")
            errorMsg.value = msg
            if (cooldown != null) smsCountdown.intValue = cooldown
        } finally {
            // Runs on success and on AuthError, and also when any other exception ends the
            // coroutine, so the sending flag is never left set.
            isSendingSms.value = false
        }
    }
}

/**
 * The validation order decides which message appears: with a valid phone and an empty code, the
 * code message is shown even if both password fields are also empty.
 */
internal fun onResetClick(
    scope: CoroutineScope,
    errorMsg: MutableState<String>,
    phone: MutableState<String>,
    smsCode: MutableState<String>,
    newPassword: MutableState<String>,
    confirmPassword: MutableState<String>,
    isSubmitting: MutableState<Boolean>,
    context: Context,
) {
    errorMsg.value = ""
    when {
        phone.value.isEmpty() -> {
            errorMsg.value = "请输入注册手机号"
            return
        }
        !ValidationPatterns.phone.matches(phone.value) -> {
            errorMsg.value = "手机号格式不正确"
            return
        }
        smsCode.value.isEmpty() -> {
            errorMsg.value = "请输入验证码"
            return
        }
        !ValidationPatterns.smsCode.matches(smsCode.value) -> {
            errorMsg.value = "验证码为4-6位数字"
            return
        }
        newPassword.value.isEmpty() -> {
            errorMsg.value = "请设置新密码"
            return
        }
        !ValidationPatterns.password.matches(newPassword.value) -> {
            errorMsg.value = "密码需8位以上，包含大小写字母、数字和特殊字符"
            return
        }
        confirmPassword.value.isEmpty() -> {
            errorMsg.value = "请确认新密码"
            return
        }
        // Equality is checked only after both fields are known to be non-empty and the new
        // password matches the pattern.
        newPassword.value != confirmPassword.value -> {
            errorMsg.value = "两次输入的密码不一致"
            return
        }
    }
    isSubmitting.value = true
    scope.launch {
        try {
            // Each value is read when the coroutine runs, so an edit made between the tap and that
            // moment would be the one sent.
            AuthRepository.resetPassword(phone.value, newPassword.value, smsCode.value)
            Toast.makeText(context, "密码重置成功，请重新登录", Toast.LENGTH_SHORT).show()
            AppNav.replace("Login")
        } catch (e: AuthError) {
            // Falls back to a fixed message when the exception has none. The user stays on the
            // screen with every field kept.
            errorMsg.value = e.message ?: "重置失败"
        } finally {
            isSubmitting.value = false
        }
    }
}

/**
 * Renders the screen inside the app theme for the IDE preview only.
 */
@Preview(showBackground = true)
@Composable
private fun ForgotPasswordScreenPreview() {
    SnapwhenTheme { ForgotPasswordScreen() }
}
