/*
 * Renders the forgot-password card as a vertical sequence of composables, with every input and
 * flag held in MutableState objects the caller passes in, so this class only reads and writes
 * shared state and keeps none of its own. Typing a new password recomputes the strength and check
 * results that feed the strength panel. The send-code and reset buttons hand the same state
 * objects to onSendSmsClick and onResetClick, together with the coroutine scope and context.
 * errorMsg is shared by both actions and shown by AuthErrorText under the fields.
 */
package com.jaltara.snapwhen.ui.page.auth

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.Phone
import androidx.compose.material.icons.outlined.VerifiedUser
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.ui.theme.SnapwhenColors
import kotlinx.coroutines.CoroutineScope

/** 找回密码卡：手机号 + 验证码 + 新密码 + 确认密码 + 强度指标。 */
internal class ForgotPasswordCardContent(
    private val colors: SnapwhenColors,
    private val phone: MutableState<String>,
    private val scope: CoroutineScope,
    private val context: Context,
    private val smsCode: MutableState<String>,
    private val smsCountdown: MutableIntState,
    private val isSendingSms: MutableState<Boolean>,
    private val errorMsg: MutableState<String>,
    private val newPassword: MutableState<String>,
    private val strength: MutableState<PwdStrength>,
    private val checks: MutableState<PwdChecks>,
    private val newPasswordVisible: MutableState<Boolean>,
    private val confirmPassword: MutableState<String>,
    private val confirmPasswordVisible: MutableState<Boolean>,
    private val isSubmitting: MutableState<Boolean>,
) {
    /**
     * The invoke operator lets an instance be called like a composable. columnScope is never read:
     * the children are emitted one after another into whatever layout makes the call.
     */
    @Composable
    operator fun invoke(@Suppress("UNUSED_PARAMETER") columnScope: ColumnScope) {
        AuthCardTitle(title = "找回密码", subtitle = "输入注册手机号，我们将发送验证码")

        // 信息提示条（验证码将发送至注册手机号）
        Row(
            Modifier
                .fillMaxWidth()
                .padding(top = 20.dp)
                .height(IntrinsicSize.Min)
                .background(colors.infoBg, RoundedCornerShape(8.dp))
                .padding(12.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The accent bar's fillMaxHeight takes its height from the Row's IntrinsicSize.Min
            // measurement. That is what makes the bar match the height of the text beside it.
            Box(Modifier.width(3.dp).fillMaxHeight().background(colors.info))
            // The Row aligns children to the top, so this 2dp top padding lowers the icon toward
            // the first line of text.
            Icon(Icons.Outlined.Info, null, tint = colors.info, modifier = Modifier.padding(top = 2.dp))
            Text(
                "验证码将发送至你的注册手机号",
                color = colors.textSecondary,
                fontSize = 12.sp,
            )
        }

        // The raw text goes straight into the shared phone state with no filtering here. The send
        // and reset handlers receive this same state object.
        AuthFieldRow(
            icon = Icons.Outlined.Phone,
            value = phone.value,
            onValueChange = { phone.value = it },
            placeholder = "请输入注册手机号",
            keyboardType = KeyboardType.Phone,
            modifier = Modifier.padding(top = 12.dp),
        )

        // 验证码 + 发送验证码
        Row(
            Modifier.fillMaxWidth().padding(top = 12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // weight(1f) gives the code field all the width left over after the 8dp spacer and the
            // side button.
            Box(Modifier.weight(1f)) {
                // The code field uses a numeric password keyboard and passes a maxLength of 6.
                AuthFieldRow(
                    icon = Icons.Outlined.VerifiedUser,
                    value = smsCode.value,
                    onValueChange = { smsCode.value = it },
                    placeholder = "请输入验证码",
                    keyboardType = KeyboardType.NumberPassword,
                    maxLength = 6,
                )
            }
            Box(Modifier.width(8.dp))
            // The countdown, the sending flag and a constant true are passed positionally. Reading
            // intValue and value here means the button recomposes whenever the send handler
            // changes those states.
            AuthSmsSideButton(
                smsCountdown.intValue,
                isSendingSms.value,
                true,
                onClick = {
                    onSendSmsClick(
                        scope = scope, errorMsg = errorMsg, phone = phone,
                        smsCountdown = smsCountdown, isSendingSms = isSendingSms, context = context,
                    )
                },
            )
        }

        // 新密码（实时强度）
        Box(Modifier.padding(top = 12.dp)) {
            // Each edit stores the text and then recomputes strength and checks from that same
            // string in one callback. This keeps the panel below in step with the field. For
            // example, clearing the field also recomputes both results, for the empty string.
            AuthFieldRow(
                icon = Icons.Outlined.Lock,
                value = newPassword.value,
                onValueChange = {
                    newPassword.value = it
                    val (s, c) = calcPasswordStrength(it)
                    strength.value = s
                    checks.value = c
                },
                placeholder = "设置新密码 (8-20位)",
                maxLength = 20,
                isPassword = true,
                passwordVisible = newPasswordVisible.value,
                onTogglePassword = { newPasswordVisible.value = !newPasswordVisible.value },
            )
        }

        // The panel gets plain snapshot values, but they are read from state, so it recomposes
        // when any of the three changes.
        AuthPasswordStrengthPanel(
            strength = strength.value,
            checks = checks.value,
            password = newPassword.value,
        )

        // 确认密码
        AuthFieldRow(
            icon = Icons.Outlined.Lock,
            value = confirmPassword.value,
            onValueChange = { confirmPassword.value = it },
            placeholder = "确认新密码",
            maxLength = 20,
            isPassword = true,
            passwordVisible = confirmPasswordVisible.value,
            onTogglePassword = { confirmPasswordVisible.value = !confirmPasswordVisible.value },
            modifier = Modifier.padding(top = 12.dp),
        )

        // 错误提示
        AuthErrorText(message = errorMsg.value)

        // 重置密码按钮
        Box(Modifier.padding(top = 24.dp)) {
            // While isSubmitting is true, the label switches to "重置中..." and the button is
            // disabled. This stops a second reset request from this button until the flag is
            // cleared.
            AuthPrimaryButton(
                text = if (isSubmitting.value) "重置中..." else "重置密码",
                enabled = !isSubmitting.value,
                onClick = {
                    onResetClick(
                        scope = scope, errorMsg = errorMsg, phone = phone, smsCode = smsCode,
                        newPassword = newPassword, confirmPassword = confirmPassword,
                        isSubmitting = isSubmitting, context = context,
                    )
                },
            )
        }
    }
}
