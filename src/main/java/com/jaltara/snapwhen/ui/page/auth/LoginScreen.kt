/*
 * Builds the login page, which offers password login, SMS-code login and guest login in one card.
 * All form state lives in remembered Compose state inside LoginScreen, and the local handler
 * functions read and write that state directly. Each handler clears the error first and then
 * checks its inputs in order. It then sets a loading flag and runs the AuthRepository call in the
 * composition's coroutine scope, and on success it calls AppNav.home(). A failure with AuthError
 * becomes the message shown in the card, and a finally block clears the loading flag. A remembered
 * phone number is loaded once when the screen appears and saved after a successful phone-based
 * login.
 */
package com.jaltara.snapwhen.ui.page.auth

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.data.api.AuthRepository
import com.jaltara.snapwhen.data.local.TokenManager
import com.jaltara.snapwhen.data.model.AuthError
import com.jaltara.snapwhen.domain.util.ValidationPatterns
import com.jaltara.snapwhen.platform.oaid.OaidUtil
import com.jaltara.snapwhen.ui.nav.AppNav
import com.jaltara.snapwhen.ui.theme.AppTheme
import com.jaltara.snapwhen.ui.theme.SnapwhenTheme
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun LoginScreen() {
    val colors = AppTheme.colors
    val context = LocalContext.current
    // Coroutines launched here belong to this composition, so they are cancelled when LoginScreen
    // leaves the composition.
    val scope = rememberCoroutineScope()

    // Both tabs share this phone value, while password and smsCode are kept apart, so switching
    // tabs keeps what was typed in each field.
    var phone by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var passwordVisible by remember { mutableStateOf(false) }
    var smsCode by remember { mutableStateOf("") }
    // Seconds left before another code may be requested; 0 or less means the send button may be
    // enabled.
    var smsCountdown by remember { mutableIntStateOf(0) }
    var rememberMe by remember { mutableStateOf(false) }
    // Two separate flags drive the two buttons' labels, and together they disable both login
    // buttons while either request runs.
    var isLoading by remember { mutableStateOf(false) }
    var isGuestLoading by remember { mutableStateOf(false) }
    var isSendingSms by remember { mutableStateOf(false) }
    // An empty string means no error; the error text is drawn only when this is non-empty.
    var errorMessage by remember { mutableStateOf("") }
    var loginTab by remember { mutableIntStateOf(0) }  // 0: 密码登录, 1: 验证码登录

    // 加载保存的手机号
    LaunchedEffect(Unit) {
        // Keyed on Unit, so this runs once each time the screen enters composition; an empty saved
        // number leaves phone blank and rememberMe unticked.
        val remembered = TokenManager.getRememberedPhone()
        if (remembered.isNotEmpty()) {
            phone = remembered
            rememberMe = true
        }
    }

    // 倒计时
    LaunchedEffect(smsCountdown) {
        // Each decrement changes the key, which restarts this effect, so a value of 60 ticks 60,
        // 59, … down to 0 about once a second; at 0 the effect does nothing.
        if (smsCountdown > 0) {
            delay(1000)
            smsCountdown--
        }
    }

    // Writing an empty string clears any saved number when the box is unticked, and the write runs
    // in its own coroutine, so the caller does not wait for it.
    fun saveRememberedPhone() {
        scope.launch {
            if (rememberMe) TokenManager.saveRememberedPhone(phone)
            else TokenManager.saveRememberedPhone("")
        }
    }

    // The checks run in the order empty, format, then password, so only the first failing rule is
    // reported.
    fun onLoginClick() {
        errorMessage = ""
        if (phone.isEmpty()) {
            errorMessage = "请输入手机号"
            return
        }
        if (!phone.matches(ValidationPatterns.phone)) {
            errorMessage = "手机号格式不正确"
            return
        }
        if (password.isEmpty()) {
            errorMessage = "请输入密码"
            return
        }

        // The flag is set before launching, so the button is disabled at once and a second tap
        // cannot start a parallel request.
        isLoading = true
        scope.launch {
            try {
                // If login throws, the following steps are skipped, so the number is saved and
                // navigation happens only after a successful login.
                AuthRepository.login(phone, password)
                saveRememberedPhone()
                AppNav.home()
            } catch (e: AuthError) {
                errorMessage = e.message ?: "登录失败"
            } finally {
                // Runs on success, on AuthError and on any other exception, so the button never
                // stays stuck in its loading state.
                isLoading = false
            }
        }
    }

    fun onSendSmsClick() {
        errorMessage = ""
        if (phone.isEmpty()) {
            errorMessage = "请输入手机号"
            return
        }
        if (!phone.matches(ValidationPatterns.phone)) {
            errorMessage = "手机号格式不正确"
            return
        }

        // This check comes after validation, so tapping during a cooldown still reports a bad
        // phone number but sends nothing.
        if (smsCountdown > 0 || isSendingSms) return

        isSendingSms = true
        scope.launch {
            try {
                AuthRepository.sendSmsCode(phone)
                Toast.makeText(context, "验证码已发送", Toast.LENGTH_SHORT).show()
                // The cooldown starts only after a successful send; on failure it is set only if
                // smsErrorToUi supplies a value.
                smsCountdown = 60
            } catch (e: AuthError) {
                // smsErrorToUi turns the raw message into a display message and an optional
                // cooldown; a null cooldown leaves the countdown unchanged, so the button can be
                // tapped again right away.
                val (msg, cooldown) = smsErrorToUi(e.message ?: "验证码发送失败")
                errorMessage = msg
                cooldown?.let { smsCountdown = it }
            } finally {
                isSendingSms = false
            }
        }
    }

    fun onPhoneLoginClick() {
        errorMessage = ""
        if (phone.isEmpty()) {
            errorMessage = "请输入手机号"
            return
        }
        if (!phone.matches(ValidationPatterns.phone)) {
            errorMessage = "手机号格式不正确"
            return
        }
        if (smsCode.isEmpty()) {
            errorMessage = "请输入验证码"
            return
        }
        // The error text states that the code must be 4 to 6 digits, and
        // ValidationPatterns.smsCode decides what actually matches.
        if (!smsCode.matches(ValidationPatterns.smsCode)) {
            errorMessage = "验证码为4-6位数字"
            return
        }

        isLoading = true
        scope.launch {
            try {
                // An empty fingerprint is passed as null rather than as an empty string.
                val fp = OaidUtil.getDeviceFingerprint(context)
                AuthRepository.phoneLogin(
                    phone,
                    smsCode,
                    "ANDROID",
                    fp.ifEmpty { null }
                )
                saveRememberedPhone()
                AppNav.home()
            } catch (e: AuthError) {
                errorMessage = e.message ?: "登录失败"
            } finally {
                isLoading = false
            }
        }
    }

    // Guest login skips all validation and does not save the remembered phone number.
    fun onGuestLoginClick() {
        errorMessage = ""
        isGuestLoading = true
        scope.launch {
            try {
                AuthRepository.guestLogin()
                AppNav.home()
            } catch (e: AuthError) {
                errorMessage = e.message ?: "游客登录失败"
            } finally {
                isGuestLoading = false
            }
        }
    }

    AuthScaffold(title = "捕捉每一个光影时刻", topSpacing = 80.dp) {
        AuthCard {
            Row(horizontalArrangement = Arrangement.spacedBy(24.dp)) {
                TabText("密码登录", loginTab == 0) { loginTab = 0 }
                TabText("验证码登录", loginTab == 1) { loginTab = 1 }
            }
            Spacer(modifier = Modifier.height(16.dp))
            OutlinedTextField(
                value = phone,
                onValueChange = { phone = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("手机号") },
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone)
            )
            Spacer(modifier = Modifier.height(12.dp))
            // Only the field for the active tab is composed, but the hidden field's value stays in
            // state.
            if (loginTab == 0) {
                OutlinedTextField(
                    value = password,
                    onValueChange = { password = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("密码") },
                    singleLine = true,
                    visualTransformation = if (passwordVisible) VisualTransformation.None else PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                    trailingIcon = {
                        TextButton(onClick = { passwordVisible = !passwordVisible }) {
                            Text(if (passwordVisible) "隐藏" else "显示", color = colors.primary)
                        }
                    }
                )
            } else {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    OutlinedTextField(
                        value = smsCode,
                        onValueChange = { smsCode = it },
                        modifier = Modifier.weight(1f),
                        label = { Text("验证码") },
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
                    )
                    TextButton(
                        onClick = { onSendSmsClick() },
                        enabled = smsCountdown <= 0 && !isSendingSms
                    ) {
                        Text(
                            when {
                                // isSendingSms is tested first, so "sending" wins over a countdown
                                // that is still running.
                                isSendingSms -> "发送中..."
                                smsCountdown > 0 -> "${smsCountdown}s"
                                else -> "获取验证码"
                            }
                        )
                    }
                }
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Checkbox(checked = rememberMe, onCheckedChange = { rememberMe = it })
                Text("记住手机号", color = colors.textTertiary, fontSize = 13.sp)
                // Only the password tab offers the forgot-password link.
                if (loginTab == 0) {
                    Spacer(modifier = Modifier.weight(1f))
                    Text("忘记密码？", color = colors.primary, fontSize = 13.sp,
                        modifier = Modifier.clickable { AppNav.push("ForgotPassword") })
                }
            }
            if (errorMessage.isNotEmpty()) {
                Text(errorMessage, color = MaterialTheme.colorScheme.error, fontSize = 13.sp)
                Spacer(modifier = Modifier.height(8.dp))
            }
            // A single button dispatches on loginTab, so the active tab decides which validation
            // and request run.
            Button(
                onClick = { if (loginTab == 0) onLoginClick() else onPhoneLoginClick() },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(48.dp),
                enabled = !isLoading && !isGuestLoading,
                shape = RoundedCornerShape(12.dp)
            ) {
                Text(if (isLoading) "登录中..." else "登录", fontSize = 16.sp, fontWeight = FontWeight.Medium)
            }
            Spacer(modifier = Modifier.height(12.dp))
            // The guest button shares the enabled rule with the login button, so only one login
            // request can be in flight.
            GuestButton(
                loading = isGuestLoading,
                enabled = !isLoading && !isGuestLoading,
                onClick = { onGuestLoginClick() }
            )
        }

        AuthBottomLink("还没有账号？", "立即注册") { AppNav.push("Register") }
    }
}

@Composable
private fun TabText(text: String, selected: Boolean, onClick: () -> Unit) {
    val colors = AppTheme.colors
    // A remembered source with no indication makes the tab clickable without a ripple.
    val interactionSource = remember { MutableInteractionSource() }
    Column(
        modifier = Modifier.width(IntrinsicSize.Max).clickable(
            interactionSource = interactionSource,
            indication = null,
            onClick = onClick
        ),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = text,
            color = if (selected) colors.primary else colors.textTertiary,
            fontSize = 14.sp,
            fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal
        )
        Spacer(modifier = Modifier.height(8.dp))
        // The underline keeps its 2 dp height when the tab is not selected and is only drawn
        // transparent, so switching tabs does not shift the layout.
        Box(
            modifier = Modifier
                .height(2.dp)
                .background(if (selected) colors.primary else Color.Transparent)
                .fillMaxWidth()
        )
    }
}

@Composable
private fun GuestButton(loading: Boolean, enabled: Boolean, onClick: () -> Unit) {
    val colors = AppTheme.colors
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp)
            .background(colors.primaryLighter, RoundedCornerShape(12.dp))
            .clickable(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = if (loading) "进入中..." else "游客登录",
            color = colors.textOrange,
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium
        )
    }
}

/**
 * The preview wraps the whole screen in SnapwhenTheme so that AppTheme.colors resolves.
 */
@Preview(showBackground = true)
@Composable
private fun LoginScreenPreview() {
    SnapwhenTheme {
        LoginScreen()
    }
}
