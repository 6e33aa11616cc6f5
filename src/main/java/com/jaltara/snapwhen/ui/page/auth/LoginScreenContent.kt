/*
 * Renders the login form body inside a parent column. It switches between password and SMS-code
 * sign-in and offers a guest entry. All screen state arrives as Compose state holders owned by the
 * caller, so this code reads them through the value helpers and writes them through the setters,
 * and those writes drive recomposition. The tab index in loginTab picks which credential field is
 * shown and which login handler the primary button calls. Network work is left to the click
 * handlers and SmsCodeTrailing, which share the same scope, loading flags and error holder.
 */
package com.jaltara.snapwhen.ui.page.auth

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.Phone
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.ui.nav.AppNav
import com.jaltara.snapwhen.ui.theme.SnapwhenColors
import kotlinx.coroutines.CoroutineScope

/**
 * Keeps no state of its own. Every field is a holder passed in by the caller, so the state
 * outlives any single instance and is shared with the handlers it is passed to.
 */
internal class LoginScreenContent(
    private val loginTab: MutableIntState,
    private val phone: MutableState<String>,
    private val password: MutableState<String>,
    private val passwordVisible: MutableState<Boolean>,
    private val rememberMe: MutableState<Boolean>,
    private val smsCode: MutableState<String>,
    private val scope: CoroutineScope,
    private val context: Context,
    private val smsCountdown: MutableIntState,
    private val isSendingSms: MutableState<Boolean>,
    private val errorMsg: MutableState<String>,
    private val isLoading: MutableState<Boolean>,
    private val isGuestLoading: MutableState<Boolean>,
    private val colors: SnapwhenColors
) {
    /**
     * Declared as an extension on ColumnScope, so it can only be called with a Column receiver.
     * Its children stack vertically in the order they are emitted here.
     */
    @Composable
    operator fun ColumnScope.invoke() {
        AuthCardTitle("欢迎回来", "登录你的 SnapWhen 账号")

        Row(
            modifier = Modifier.fillMaxWidth().padding(top = 20.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top
        ) {
            // Tab 0 is password login and tab 1 is SMS login. Only 0 is tested below, so any other
            // value also shows the SMS branch.
            TabText("密码登录", loginTabValue(loginTab) == 0) { setLoginTab(loginTab, 0) }
            Box(modifier = Modifier.width(24.dp))
            TabText("验证码登录", loginTabValue(loginTab) == 1) { setLoginTab(loginTab, 1) }
        }

        // This phone field is shared by both tabs, so switching tabs keeps the number already
        // typed.
        AuthFieldRow(
            icon = Icons.Outlined.Phone,
            value = phoneValue(phone), onChange = { value: String -> setPhone(phone, value) }, placeholder = "请输入手机号",
            keyboardType = KeyboardType.Phone, modifier = Modifier.padding(top = 16.dp)
        )

        if (loginTabValue(loginTab) == 0) {
            AuthFieldRow(
                icon = Icons.Outlined.Lock, value = passwordValue(password), onChange = { value: String -> setPassword(password, value) },
                placeholder = "请输入密码", isPassword = true, passwordVisible = passwordVisibleValue(passwordVisible),
                onTogglePassword = { setPasswordVisible(passwordVisible, !passwordVisibleValue(passwordVisible)) },
                modifier = Modifier.padding(top = 12.dp)
            )
            // Only the password tab offers the forgot-password link, which pushes the
            // "ForgotPassword" route onto AppNav.
            AuthRememberRow(
                remember = rememberMeValue(rememberMe), onChange = { value: Boolean -> setRememberMe(rememberMe, value) },
                forgot = { AppNav.push("ForgotPassword") }
            )
        } else {
            // The code is capped at 6 characters. The trailing sender gets the phone holder, so a
            // code request uses whatever number is currently entered.
            AuthFieldRow(
                icon = Icons.Outlined.Lock, value = smsCodeValue(smsCode), onChange = { value: String -> setSmsCode(smsCode, value) },
                placeholder = "请输入验证码", keyboardType = KeyboardType.NumberPassword, maxLength = 6,
                trailing = { SmsCodeTrailing(scope, context, smsCountdown, isSendingSms, errorMsg, phone) },
                modifier = Modifier.padding(top = 12.dp)
            )
            AuthRememberRow(
                remember = rememberMeValue(rememberMe), onChange = { value: Boolean -> setRememberMe(rememberMe, value) }
            )
        }

        // This is a single error slot for both tabs, SMS sending and guest login.
        AuthErrorText(error = errorMsgValue(errorMsg))

        Box(modifier = Modifier.padding(top = 20.dp)) {
            // The remembered lambda is rebuilt only when scope or context changes. It reads
            // loginTab at click time rather than at composition, so a tab switch takes effect
            // without recreating it.
            val onLoginAction: () -> Unit = remember(scope, context) {
                {
                    // Password tab logs in with the password, the other tab with the SMS code
                    if (loginTabValue(loginTab) == 0) {
                        onLoginClick(scope, errorMsg, phone, password, isLoading, rememberMe)
                    } else {
                        onPhoneLoginClick(scope, errorMsg, phone, smsCode, isLoading, context, rememberMe)
                    }
                }
            }
            AuthPrimaryButton(
                text = if (isLoadingValue(isLoading)) "登录中..." else "登录",
                enabled = !isLoadingValue(isLoading) && !isSendingSmsValue(isSendingSms) && !isGuestLoadingValue(isGuestLoading),
                onClick = onLoginAction
            )
        }

        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // Both rules use weight 1f, so they split the width left beside the text equally.
            Box(modifier = Modifier.weight(1f).height(1.dp).background(colors.border))
            Text("或", Modifier.padding(horizontal = 12.dp), color = colors.textTertiary, fontSize = 12.sp)
            Box(modifier = Modifier.weight(1f).height(1.dp).background(colors.border))
        }

        Box(modifier = Modifier.padding(top = 12.dp)) {
            val onGuestAction: () -> Unit = remember(scope) {
                { onGuestLoginClick(scope, errorMsg, isGuestLoading) }
            }
            // The guest button checks only the guest and login flags, so it stays enabled while an
            // SMS code is being sent.
            GuestButton(isGuest = isGuestLoadingValue(isGuestLoading), enabled = !isGuestLoadingValue(isGuestLoading) && !isLoadingValue(isLoading), onClick = onGuestAction)
        }
    }
}
