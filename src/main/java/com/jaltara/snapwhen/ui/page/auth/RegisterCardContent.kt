/*
 * Builds the registration form inside a Column: phone number with a send-code button, verification
 * code, nickname, password with a strength panel, optional email, an error line, the register
 * button and the terms row. The caller owns every MutableState holder. This composable reads them
 * to render, writes them from input callbacks, and passes the holders themselves, with the scope
 * and context, to onSendSmsClick, onRegisterClick and goToLogin so those can update the form.
 * Agreement to the terms feeds both the register button and the send-code button.
 */
package com.jaltara.snapwhen.ui.page.auth

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Email
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.Phone
import androidx.compose.material.icons.outlined.VerifiedUser
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.jaltara.snapwhen.ui.nav.AppNav
import kotlinx.coroutines.CoroutineScope

/**
 * The ColumnScope receiver means this must be called inside a Column. Taking state holders rather
 * than values keeps the form data with the caller across recompositions.
 */
@Composable
fun ColumnScope.RegisterCardContent(
    scope: CoroutineScope,
    context: Context,
    phone: MutableState<String>,
    smsCountdown: MutableIntState,
    isSendingSms: MutableState<Boolean>,
    agreedToTerms: MutableState<Boolean>,
    errorMsg: MutableState<String>,
    phoneRegistered: MutableState<Boolean>,
    smsCode: MutableState<String>,
    nickname: MutableState<String>,
    email: MutableState<String>,
    password: MutableState<String>,
    passwordVisible: MutableState<Boolean>,
    isLoading: MutableState<Boolean>,
    strength: MutableState<PwdStrength>,
    checks: MutableState<PwdChecks>
) {
    AuthCardTitle("创建账号", "几步即可开始使用 SnapWhen")

    // 手机号 + 发送验证码
    Row(
        Modifier.fillMaxWidth().padding(top = 24.dp),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.Start
    ) {
        // weight(1f) gives the phone field all the row width left after the 8dp spacer and the
        // button.
        Box(Modifier.weight(1f)) {
            AuthFieldRow(
                icon = Icons.Outlined.Phone,
                value = phone.value,
                onValueChange = { phone.value = it },
                hint = "请输入手机号",
                keyboardType = KeyboardType.Phone
            )
        }
        // An empty fixed-width Box acts as the horizontal gap between the field and the button.
        Box(Modifier.width(8.dp))
        // Display inputs are passed as plain values, so the button recomposes when the countdown
        // or sending flag changes. onClick passes the holders so onSendSmsClick can write the
        // countdown, sending flag, error and registered flag.
        AuthSmsSideButton(
            smsCountdown = smsCountdown.intValue,
            isSendingSms = isSendingSms.value,
            agreedToTerms = agreedToTerms.value,
            onClickDisabled = {
                Toast.makeText(context, "请先阅读并同意《用户协议》和《隐私政策》", Toast.LENGTH_SHORT).show()
            },
            onClick = {
                onSendSmsClick(
                    scope = scope,
                    errorMsg = errorMsg,
                    phoneRegistered = phoneRegistered,
                    phone = phone,
                    smsCountdown = smsCountdown,
                    isSendingSms = isSendingSms,
                    context = context
                )
            }
        )
    }

    // The NumberPassword keyboard shows digits, and maxLength caps the code at 6 characters.
    AuthFieldRow(
        icon = Icons.Outlined.VerifiedUser,
        value = smsCode.value,
        onValueChange = { smsCode.value = it },
        hint = "请输入验证码",
        keyboardType = KeyboardType.NumberPassword,
        maxLength = 6,
        modifier = Modifier.padding(top = 12.dp)
    )

    AuthFieldRow(
        icon = Icons.Outlined.Person,
        value = nickname.value,
        onValueChange = { nickname.value = it },
        hint = "请输入昵称",
        maxLength = 64,
        modifier = Modifier.padding(top = 12.dp)
    )

    // 密码 + 强度指示
    Box(Modifier.padding(top = 12.dp)) {
        // Strength and checks are recalculated from the new text on every edit, so the panel below
        // matches what was just typed. They are updated only here, so setting password.value
        // elsewhere leaves them as they were.
        AuthFieldRow(
            icon = Icons.Outlined.Lock,
            value = password.value,
            onValueChange = {
                password.value = it
                val (s, c) = calcPasswordStrength(it)
                strength.value = s
                checks.value = c
            },
            hint = "请输入密码 (8-20位)",
            maxLength = 20,
            isPassword = true,
            passwordVisible = passwordVisible.value,
            onTogglePassword = { passwordVisible.value = !passwordVisible.value }
        )
    }
    // The panel receives the raw password as well as the computed strength and checks.
    AuthPasswordStrengthPanel(strength = strength.value, checks = checks.value, password = password.value)

    AuthFieldRow(
        icon = Icons.Outlined.Email,
        value = email.value,
        onValueChange = { email.value = it },
        hint = "请输入邮箱（选填）",
        keyboardType = KeyboardType.Email,
        isLast = true,
        modifier = Modifier.padding(top = 12.dp)
    )

    // The click handler is non-null only when phoneRegistered is true. Tapping the error then
    // calls goToLogin with the entered phone; otherwise the error is plain text.
    AuthErrorText(errorMsg.value, onClick = if (phoneRegistered.value) {
        { goToLogin(scope, phone) }
    } else null)

    Box(Modifier.padding(top = 24.dp)) {
        // While isLoading is true, the button is disabled and its label changes. It also stays
        // disabled until the terms are agreed to.
        AuthPrimaryButton(
            text = if (isLoading.value) "注册中..." else "注册",
            enabled = !isLoading.value && agreedToTerms.value,
            onClick = {
                onRegisterClick(
                    scope = scope,
                    errorMsg = errorMsg,
                    phoneRegistered = phoneRegistered,
                    phone = phone,
                    smsCode = smsCode,
                    nickname = nickname,
                    password = password,
                    email = email,
                    isLoading = isLoading,
                    context = context
                )
            }
        )
    }

    // The links push the "Terms" and "Privacy" routes onto AppNav. The checkbox writes straight
    // into agreedToTerms.
    AuthTermsRow(
        agreed = agreedToTerms.value,
        onAgreedChange = { agreedToTerms.value = it },
        onTermsClick = { AppNav.push("Terms") },
        onPrivacyClick = { AppNav.push("Privacy") }
    )
}
