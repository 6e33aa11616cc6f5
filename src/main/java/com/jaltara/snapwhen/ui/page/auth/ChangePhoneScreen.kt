/*
 * Lets a signed-in user change their phone number. The user enters the current password and a new
 * 11-character number, requests an SMS code for that number, and submits all three. Form fields
 * live in remembered Compose state, and the validity flags are recomputed on each recomposition to
 * gate both buttons. A successful send starts a countdown driven by a LaunchedEffect keyed on the
 * counter, which the compact side button shows and uses to disable itself. A successful change
 * logs out and replaces the current route with the login screen.
 */
package com.jaltara.snapwhen.ui.page.auth

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.Phone
import androidx.compose.material.icons.outlined.VerifiedUser
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.jaltara.snapwhen.data.api.AuthRepository
import com.jaltara.snapwhen.data.api.UserRepository
import com.jaltara.snapwhen.domain.util.ValidationPatterns
import com.jaltara.snapwhen.ui.component.ComponentPalette
import com.jaltara.snapwhen.ui.nav.AppNav
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 更换手机号页面
 */
@Composable
fun ChangePhoneScreen() {
    val c = AppTheme.colors
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    var password by remember { mutableStateOf("") }
    var passwordVisible by remember { mutableStateOf(false) }
    var newPhone by remember { mutableStateOf("") }
    var smsCode by remember { mutableStateOf("") }
    // Zero means no cooldown. Any positive value blocks sending and drops by one each second.
    var smsCountdown by remember { mutableIntStateOf(0) }
    var isSendingSms by remember { mutableStateOf(false) }
    var isSaving by remember { mutableStateOf(false) }

    // Evaluated on every recomposition, so both flags always match the current field text without
    // extra state.
    val phoneValid = ValidationPatterns.phone.matches(newPhone)
    val codeValid = ValidationPatterns.smsCode.matches(smsCode)
    // Including !isSaving disables the submit button while a change request is in flight, so it
    // cannot fire twice.
    val canSubmit = password.isNotEmpty() && phoneValid && codeValid && !isSaving

    // Because the effect is keyed on the counter, each decrement cancels this effect and starts a
    // new one. Setting it to 60 yields sixty one-second steps down to 0, where the body does
    // nothing and the chain stops. Assigning a new value mid-count restarts the wait from that
    // value.
    LaunchedEffect(smsCountdown) {
        if (smsCountdown > 0) {
            delay(1000)
            smsCountdown--
        }
    }

    fun toast(msg: String) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }

    // An empty or malformed number gets a toast. A running cooldown or an in-flight request
    // returns silently; those cases are already blocked by the button's disabled state, so this
    // check only catches clicks that slip through before recomposition.
    fun onSendSmsClick() {
        if (newPhone.isEmpty()) { toast("请输入新手机号"); return }
        if (!phoneValid) { toast("手机号格式不正确"); return }
        if (smsCountdown > 0 || isSendingSms) return

        // Set before the coroutine launches, so a second call arriving before the request starts
        // is rejected by the check above.
        isSendingSms = true
        scope.launch {
            try {
                AuthRepository.sendSmsCode(newPhone, "CHANGE_PHONE")
                // The 60-second cooldown starts only after the request returns without throwing.
                smsCountdown = 60
                toast("验证码已发送")
            } catch (e: Exception) {
                // A missing exception message falls back to a generic text. When the returned
                // second value is non-null, it replaces the countdown, so a failure can still
                // impose a wait.
                val (msg, sec) = smsErrorToUi(e.message ?: "验证码发送失败")
                toast(msg)
                if (sec != null) {
                    smsCountdown = sec
                }
            } finally {
                // Runs on success and failure alike. The send button becomes clickable again only
                // once this flag is false and the countdown has reached 0.
                isSendingSms = false
            }
        }
    }

    // Repeats the field checks from canSubmit, with a specific toast for the first invalid field.
    // The isSaving check is not repeated here, because the disabled button already covers it.
    fun onSubmitClick() {
        if (password.isEmpty()) { toast("请输入当前密码"); return }
        if (!phoneValid) { toast("手机号格式不正确"); return }
        if (!codeValid) { toast("验证码为4-6位数字"); return }

        isSaving = true
        scope.launch {
            try {
                // If this throws, logout and navigation are skipped and only the error toast is
                // shown.
                UserRepository.changePhone(password, newPhone, smsCode)
                // 登出失败不影响更换结果
                runCatching { AuthRepository.logout() }
                toast("手机号更换成功，请用新手机号登录")
                AppNav.replace("Login")
            } catch (e: Exception) {
                toast(e.message ?: "更换失败")
            } finally {
                // Also runs after the navigation call, so the flag is cleared even when this
                // screen is leaving.
                isSaving = false
            }
        }
    }

    Column(modifier = Modifier.fillMaxSize().background(c.background).systemBarsPadding()) {
        AuthSettingsTopBar("更换手机号")
        Column(
            modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState())
                .padding(horizontal = AppDimensions.spacingLg),
        ) {
            // 警告提示
            Row(
                modifier = Modifier.fillMaxWidth().padding(top = AppDimensions.spacingLg)
                    .background(c.warningBg, RoundedCornerShape(AppDimensions.radiusMd)).padding(AppDimensions.spacingSm + 2.dp),
                horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top,
            ) {
                Text("🔒", fontSize = AppDimensions.fontSm)
                Text("更换手机号后，所有设备需使用新手机号重新登录",
                    modifier = Modifier.padding(start = AppDimensions.spacingSm),
                    color = c.warning, fontSize = AppDimensions.fontSm)
            }

            // 表单卡片
            Column(
                modifier = Modifier.fillMaxWidth().padding(top = AppDimensions.spacingMd)
                    .background(c.card, RoundedCornerShape(AppDimensions.radiusXl)).padding(AppDimensions.cardPadding),
            ) {
                Text("当前密码", modifier = Modifier.padding(bottom = 6.dp), color = c.textSecondary, fontSize = AppDimensions.fontSm)
                AuthFieldRow(Icons.Outlined.Lock, password, { password = it }, "请输入当前密码",
                    KeyboardType.Password, isPassword = true,
                    passwordVisible = passwordVisible, onTogglePassword = { passwordVisible = !passwordVisible })

                Text("新手机号", modifier = Modifier.padding(top = AppDimensions.spacingLg, bottom = 6.dp), color = c.textSecondary, fontSize = AppDimensions.fontSm)
                Row {
                    Box(modifier = Modifier.weight(1f)) {
                        // An edit that would make the text longer than 11 characters is dropped
                        // whole rather than truncated. Pasting 12 characters leaves the field
                        // unchanged.
                        AuthFieldRow(Icons.Outlined.Phone, newPhone, { if (it.length <= 11) newPhone = it },
                            "请输入新手机号", KeyboardType.Phone)
                    }
                    Spacer(Modifier.width(AppDimensions.spacingSm))
                    // Only the phone format is passed as enabled. The countdown and sending state
                    // are turned into the final enabled state inside the button.
                    SmsSideButtonCompact(
                        countdown = smsCountdown,
                        sending = isSendingSms,
                        enabled = phoneValid,
                        onClick = { onSendSmsClick() },
                    )
                }

                Text("验证码", modifier = Modifier.padding(top = AppDimensions.spacingLg, bottom = 6.dp), color = c.textSecondary, fontSize = AppDimensions.fontSm)
                AuthFieldRow(Icons.Outlined.VerifiedUser, smsCode, { smsCode = it }, "请输入验证码",
                    KeyboardType.NumberPassword, 6)
            }

            // 提交按钮
            Box(modifier = Modifier.padding(top = AppDimensions.spacingXl)) {
                // The button greys out whenever canSubmit is false, including while saving, when
                // the label switches to the in-progress text.
                AuthSolidButton(
                    text = if (isSaving) "提交中..." else "确认更换",
                    enabled = canSubmit,
                    bgColor = if (canSubmit) c.primary else c.textTertiary,
                    shadow = ComponentPalette.authButtonShadow,
                    onClick = { onSubmitClick() },
                )
            }
            Spacer(Modifier.height(AppDimensions.spacing2xl))
        }
    }
}

// ----------------------------------------------------------
// 子组件
// ----------------------------------------------------------

/** 紧凑版验证码按钮（更换手机号页用，细边框） */
@Composable
private fun SmsSideButtonCompact(
    countdown: Int,
    sending: Boolean,
    enabled: Boolean,
    onClick: () -> Unit,
) {
    val c = AppTheme.colors
    val shape = RoundedCornerShape(AppDimensions.radiusMd)
    // All three conditions must hold for the button to be clickable. The border colour follows the
    // same flag, so a primary border means a tap will send.
    val idle = countdown == 0 && !sending && enabled
    Box(
        modifier = Modifier.height(44.dp)
            .border(1.5.dp, if (idle) c.primary else c.border, shape)
            .clickable(enabled = idle, onClick = onClick)
            .padding(horizontal = AppDimensions.spacingSm),
        contentAlignment = Alignment.Center,
    ) {
        // The countdown shows whenever it is positive, otherwise the fixed label. While sending or
        // when the number is invalid, only the border colour signals the disabled state.
        val text = if (countdown > 0) "${countdown}s" else "获取验证码"
        Text(text, color = c.textOrange, fontSize = AppDimensions.fontSm, fontWeight = FontWeight.Medium)
    }
}
