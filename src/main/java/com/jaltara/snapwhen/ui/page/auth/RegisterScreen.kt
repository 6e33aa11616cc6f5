/*
 * Renders the registration form, checks its input on the device, and calls AuthRepository to send
 * an SMS code and to create the account. All form state lives in remembered Compose states inside
 * the single composable. The send-code and register handlers share errorMsg and phoneRegistered. A
 * LaunchedEffect counts down the code timer, and the code button stays disabled while it runs. If
 * sending reports the phone is already registered, the error text becomes a link that stores the
 * phone through TokenManager and pops back. Each password edit recomputes a strength meter and a
 * rule checklist, and registering needs the terms checkbox ticked.
 */
package com.jaltara.snapwhen.ui.page.auth

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.data.api.AuthRepository
import com.jaltara.snapwhen.data.api.RegisterParams
import com.jaltara.snapwhen.data.local.TokenManager
import com.jaltara.snapwhen.data.model.AuthError
import com.jaltara.snapwhen.domain.util.ValidationPatterns
import com.jaltara.snapwhen.platform.oaid.OaidUtil
import com.jaltara.snapwhen.ui.nav.AppNav
import com.jaltara.snapwhen.ui.theme.AppColors
import com.jaltara.snapwhen.ui.theme.SnapwhenTheme
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** 注册页 */
@Composable
fun RegisterScreen() {
    // The context shows Toasts and reads the device fingerprint. The scope belongs to the
    // composition, so its coroutines are cancelled when the screen leaves composition.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    // These states use remember, not rememberSaveable, so all typed values are lost if the
    // activity is recreated.
    val phone = remember { mutableStateOf("") }
    val smsCode = remember { mutableStateOf("") }
    val nickname = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val passwordVisible = remember { mutableStateOf(false) }
    val email = remember { mutableStateOf("") }
    // strength and checks are written only by the password field's onValueChange, so they stay at
    // None and all-false until the user types a password.
    val strength = remember { mutableStateOf(PwdStrength.None) }
    val checks = remember { mutableStateOf(PwdChecks(false, false, false, false, false)) }
    // Holds the seconds left before another code may be requested. A value of zero or less enables
    // the send button.
    val smsCountdown = remember { mutableIntStateOf(0) }
    val isLoading = remember { mutableStateOf(false) }
    val isSendingSms = remember { mutableStateOf(false) }
    val errorMsg = remember { mutableStateOf("") }
    val phoneRegistered = remember { mutableStateOf(false) }
    val agreedToTerms = remember { mutableStateOf(false) }

    // The effect is keyed on the count itself, so each decrement restarts it. 60 becomes 59 after
    // one second, the effect restarts, and this repeats until 0, where it does nothing. Setting a
    // new value mid-wait cancels the pending delay and starts over.
    LaunchedEffect(smsCountdown.intValue) {
        if (smsCountdown.intValue > 0) { delay(1000); smsCountdown.intValue-- }
    }

    // Clears any earlier error and link mode first, then shows only the first failing check.
    fun onSendSmsClick() {
        errorMsg.value = ""
        phoneRegistered.value = false
        if (phone.value.isEmpty()) { errorMsg.value = "请输入手机号"; return }
        if (!ValidationPatterns.phone.matches(phone.value)) { errorMsg.value = "手机号格式不正确"; return }
        // This guard runs after the format checks, so format errors still show. It blocks a second
        // request during the countdown or while one is in flight.
        if (smsCountdown.intValue > 0 || isSendingSms.value) return
        // The flag is set before launching, so a quick second tap is rejected before the coroutine
        // even starts.
        isSendingSms.value = true
        scope.launch {
            try {
                // "REGISTER" is passed as the second argument, marking the code as one for
                // registration.
                AuthRepository.sendSmsCode(phone.value, "REGISTER")
                Toast.makeText(context, "验证码已发送", Toast.LENGTH_SHORT).show()
                // The 60-second countdown starts only after the send succeeds. A failed send
                // leaves the button enabled unless the error path sets a countdown.
                smsCountdown.intValue = 60
            } catch (e: AuthError) {
                // Falls back to a generic message when the exception carries none.
                val rawMsg = e.message ?: "验证码发送失败"
                // Detection relies on the server message containing "已注册". A match switches the
                // error into the clickable go-to-login form.
                if (rawMsg.contains("已注册")) {
                    errorMsg.value = "该手机号已注册，点击此处直接登录"
                    phoneRegistered.value = true
                } else {
                    // smsErrorToUi returns the text to show and an optional number of seconds. A
                    // non-null number starts the countdown, so the button stays disabled that
                    // long.
                    val (userMsg, cd) = smsErrorToUi(rawMsg)
                    errorMsg.value = userMsg
                    if (cd != null) smsCountdown.intValue = cd
                }
            } finally {
                // The flag is cleared in finally, so it resets even when the send throws an
                // exception other than AuthError.
                isSendingSms.value = false
            }
        }
    }

    // Validates phone, code, nickname, password, then email, in that order. The first failure sets
    // the message and stops.
    fun onRegisterClick() {
        errorMsg.value = ""
        phoneRegistered.value = false
        if (phone.value.isEmpty()) { errorMsg.value = "请输入手机号"; return }
        if (!ValidationPatterns.phone.matches(phone.value)) { errorMsg.value = "手机号格式不正确"; return }
        if (smsCode.value.isEmpty()) { errorMsg.value = "请输入验证码"; return }
        if (!ValidationPatterns.smsCode.matches(smsCode.value)) { errorMsg.value = "验证码为4-6位数字"; return }
        if (nickname.value.isEmpty()) { errorMsg.value = "请输入昵称"; return }
        // length counts UTF-16 code units, so some characters count as two toward the 64 limit.
        if (nickname.value.length > 64) { errorMsg.value = "昵称最长64字符"; return }
        if (password.value.isEmpty()) { errorMsg.value = "请输入密码"; return }
        if (!ValidationPatterns.password.matches(password.value)) { errorMsg.value = "密码需8位以上，包含大小写字母、数字和特殊字符"; return }
        // Email is optional: it is checked only when non-empty.
        if (email.value.isNotEmpty()) {
            if (!ValidationPatterns.email.matches(email.value)) { errorMsg.value = "邮箱格式不正确"; return }
        }
        // isLoading is passed to GradientButton and is cleared in finally, whatever the outcome.
        isLoading.value = true
        scope.launch {
            try {
                // The fingerprint is read on every attempt, inside the coroutine.
                val fp = OaidUtil.getDeviceFingerprint(context)
                // Empty email and empty fingerprint are turned into null, so optional fields are
                // passed as null, not "".
                val params = RegisterParams(phone.value, password.value, nickname.value, smsCode.value, email.value.ifEmpty { null }, fp.ifEmpty { null })
                AuthRepository.register(params)
                // Navigation to home runs only if register returns without throwing.
                AppNav.home()
            } catch (e: AuthError) {
                // Only AuthError is caught here. Any other exception leaves this coroutine, though
                // finally still clears the loading flag.
                errorMsg.value = e.message ?: "注册失败"
            } finally {
                isLoading.value = false
            }
        }
    }

    // 记住手机号后返回登录页
    fun goToLogin() {
        // The phone is saved in a launched coroutine, and the pop below runs right away without
        // waiting for that save.
        scope.launch {
            TokenManager.saveRememberedPhone(phone.value)
        }
        AppNav.pop()
    }

    AuthScaffold(title = "开启你的追光之旅", topSpacing = 60.dp) {
        AuthCard {
            // 错误提示
            if (errorMsg.value.isNotEmpty()) {
                // phoneRegistered decides whether the error is a tappable brand-coloured link or a
                // plain AuthErrorText.
                if (phoneRegistered.value) {
                    // 手机号已注册 → 点击直接登录
                    Text(errorMsg.value, color = AppColors.Brand, fontSize = 13.sp,
                        modifier = Modifier.fillMaxWidth().clickable { goToLogin() }
                            .padding(bottom = 16.dp), textAlign = TextAlign.Center)
                } else {
                    AuthErrorText(errorMsg.value)
                }
            }

            // 手机号
            Text("手机号", fontSize = 13.sp, fontWeight = FontWeight.Medium,
                color = AppColors.TextSecondary, modifier = Modifier.padding(bottom = 8.dp))
            // 注册页手机号框：去宽度约束，填满可用宽度
            val registerPhoneContentPadding = PaddingValues(start = 4.dp, end = 12.dp, top = 4.dp, bottom = 4.dp)
            // Editing the phone also clears phoneRegistered, so the login link disappears once the
            // number changes.
            AuthTextFieldPhone(
                value = phone.value,
                onValueChange = { phone.value = it; errorMsg.value = ""; phoneRegistered.value = false },
                placeholder = "请输入手机号",
                keyboardType = KeyboardType.Phone,
                contentPadding = registerPhoneContentPadding,
            )
            Spacer(Modifier.height(16.dp))

            // 验证码
            Text("验证码", fontSize = 13.sp, fontWeight = FontWeight.Medium,
                color = AppColors.TextSecondary, modifier = Modifier.padding(bottom = 8.dp))
            Row(Modifier.fillMaxWidth()) {
                AuthTextField(
                    value = smsCode.value,
                    onValueChange = { smsCode.value = it; errorMsg.value = "" },
                    placeholder = "4-6位数字",
                    keyboardType = KeyboardType.Number,
                    modifier = Modifier.weight(1f),
                )
                // The button beside this spacer is disabled while the countdown is above zero or a
                // send is in flight. Its disabled colours keep the gradient visible and only dim
                // the text.
                Spacer(Modifier.size(12.dp))
                // 验证码按钮：渐变背景，需用 Button + Modifier
                Button(
                    onClick = { onSendSmsClick() },
                    enabled = smsCountdown.intValue <= 0 && !isSendingSms.value,
                    modifier = Modifier
                        .clip(RoundedCornerShape(10.dp))
                        .background(brush = AppColors.BtnCodeBrush)
                        .height(46.dp)
                        .widthIn(min = 80.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color.Transparent,
                        contentColor = Color.White,
                        disabledContainerColor = Color.Transparent,
                        disabledContentColor = Color.White.copy(alpha = 0.7f),
                    ),
                    contentPadding = PaddingValues(horizontal = 12.dp, vertical = 0.dp),
                ) {
                    // During the countdown the label shows the seconds left, for example "45s".
                    Text(
                        if (smsCountdown.intValue > 0) "${smsCountdown.intValue}s" else "获取验证码",
                        fontSize = 13.sp, maxLines = 1, textAlign = TextAlign.Center,
                    )
                }
            }
            Spacer(Modifier.height(16.dp))

            // 昵称
            Text("昵称", fontSize = 13.sp, fontWeight = FontWeight.Medium,
                color = AppColors.TextSecondary, modifier = Modifier.padding(bottom = 8.dp))
            AuthTextField(
                value = nickname.value,
                onValueChange = { nickname.value = it; errorMsg.value = "" },
                placeholder = "给自己起个名字",
            )
            Spacer(Modifier.height(16.dp))

            // 密码
            Text("密码", fontSize = 13.sp, fontWeight = FontWeight.Medium,
                color = AppColors.TextSecondary, modifier = Modifier.padding(bottom = 8.dp))
            // Every keystroke reruns calcPasswordStrength and stores both the strength level and
            // the per-rule checks it returns.
            AuthTextField(
                value = password.value,
                onValueChange = {
                    password.value = it
                    errorMsg.value = ""
                    val (s, c) = calcPasswordStrength(it)
                    strength.value = s
                    checks.value = c
                },
                placeholder = "至少8位，含大小写字母、数字和符号",
                visualTransformation = if (passwordVisible.value) VisualTransformation.None else PasswordVisualTransformation(),
                trailingIcon = { PasswordToggleBtn(passwordVisible.value) { passwordVisible.value = it } },
            )

            // 密码强度指示器
            if (password.value.isNotEmpty()) {
                // The meter and checklist appear only while the password is non-empty.
                Spacer(Modifier.height(10.dp))
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    // Four bars light up by level: Weak lights bar 0, Medium bars 0–1, Strong bars
                    // 0–2, and VeryStrong all four. None or any other value lights none.
                    for (i in 0..3) {
                        val active = when (strength.value) {
                            PwdStrength.Weak -> i == 0
                            PwdStrength.Medium -> i <= 1
                            PwdStrength.Strong -> i <= 2
                            PwdStrength.VeryStrong -> i <= 3
                            else -> false
                        }
                        // Lit bars take the level's colour from strengthColor, and unlit ones use
                        // StrengthInactive.
                        Surface(
                            color = if (active) strengthColor(strength.value) else AppColors.StrengthInactive,
                            shape = RoundedCornerShape(2.dp),
                            modifier = Modifier.weight(1f).height(3.dp),
                        ) {}
                    }
                }
                Spacer(Modifier.height(4.dp))
                // The label reads the level's label property in the same colour as the lit bars.
                Text(
                    "密码强度：${strength.value.label}",
                    fontSize = 11.sp,
                    color = strengthColor(strength.value),
                )

                // 密码规则检查清单
                Spacer(Modifier.height(10.dp))
                // Each entry pairs a rule label with its flag from the latest checks.
                val rules = listOf(
                    Triple("至少 8 位", checks.value.hasMinLen, true),
                    Triple("大写字母", checks.value.hasUpper, false),
                    Triple("小写字母", checks.value.hasLower, false),
                    Triple("数字", checks.value.hasDigit, false),
                    Triple("特殊字符 (!@#\$%^&* 等)", checks.value.hasSpecial, false),
                )
                Column {
                    // Destructuring takes the label and the met flag from each Triple.
                    rules.forEach { (label, ok) ->
                        val color = when {
                            // A met rule turns green. An unmet rule turns red while the password
                            // is non-empty.
                            ok -> Color(0xFF22C55E)
                            password.value.isNotEmpty() -> Color(0xFFEF4444)
                            else -> AppColors.TextHint
                        }
                        Row(verticalAlignment = Alignment.CenterVertically,
                            modifier = Modifier.padding(vertical = 1.dp)) {
                            // A tick marks a met rule, and a hollow circle marks an unmet one.
                            Text(
                                "${if (ok) "✓" else "○"} ",
                                color = color,
                                fontSize = 11.sp,
                            )
                            Text(label, color = color, fontSize = 11.sp)
                        }
                    }
                }
            }
            // Fixed gap before the email section.
            Spacer(Modifier.height(16.dp))

            // 邮箱（选填）
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("邮箱", fontSize = 13.sp, fontWeight = FontWeight.Medium,
                    color = AppColors.TextSecondary)
                Spacer(Modifier.size(6.dp))
                Text("选填", fontSize = 11.sp, color = AppColors.TextHint)
            }
            Spacer(Modifier.height(6.dp))
            // Editing the email clears the current error message, like the other fields.
            AuthTextField(
                value = email.value,
                onValueChange = { email.value = it; errorMsg.value = "" },
                placeholder = "填写邮箱可用于找回密码",
                keyboardType = KeyboardType.Email,
            )
            Spacer(Modifier.height(8.dp))

            // 同意协议 checkbox
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                // agreedToTerms gates the register button below.
                Checkbox(
                    checked = agreedToTerms.value,
                    onCheckedChange = { agreedToTerms.value = it },
                    colors = CheckboxDefaults.colors(
                        checkedColor = AppColors.Brand,
                        uncheckedColor = AppColors.TextHint,
                    ),
                )
                Spacer(Modifier.size(4.dp))
                Text(
                    "我已阅读并同意《用户协议》和《隐私政策》",
                    fontSize = 12.sp,
                    color = AppColors.TextSecondary,
                )
            }
            Spacer(Modifier.height(8.dp))

            // 注册按钮（渐变背景）
            GradientButton(
                text = "注册",
                isLoading = isLoading.value,
                enabled = agreedToTerms.value,
                onClick = {
                    if (!agreedToTerms.value) {
                        // onClick checks agreement again and shows this Toast instead of
                        // registering when the box is not ticked.
                        Toast.makeText(context, "请先阅读并同意用户协议和隐私政策", Toast.LENGTH_SHORT).show()
                    } else {
                        // Validation and the network call happen only through onRegisterClick.
                        onRegisterClick()
                    }
                },
            )
        }

        // 底部
        AuthBottomLink("已有账号？", "返回登录") { AppNav.pop() }
    }
}

/**
 * Preview wiring for the IDE only.
 */
@Preview
@Composable
private fun RegisterScreenPreview() {
    // The preview wraps the screen in the app theme so AppColors-based styling renders.
    SnapwhenTheme { RegisterScreen() }
}
