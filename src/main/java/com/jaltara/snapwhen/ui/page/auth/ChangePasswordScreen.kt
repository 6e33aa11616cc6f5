/*
 * Collects the current, new and confirmation passwords in remembered Compose state, recomputes
 * validity flags from them on every recomposition, and shows inline hints driven by those flags.
 * The submit button is enabled only while canSubmit holds. Its click handler checks each rule
 * again in a fixed order, including the pattern and 8..128 length test that only the click
 * applies, and toasts the first rule that fails. A passing click sets isSaving and launches a
 * coroutine that calls UserRepository.changePassword, then logs out and replaces the route with
 * "Login". On failure it toasts the exception message, and in either case it clears isSaving in
 * finally.
 */
package com.jaltara.snapwhen.ui.page.auth

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.jaltara.snapwhen.data.api.AuthRepository
import com.jaltara.snapwhen.data.api.UserRepository
import com.jaltara.snapwhen.domain.util.ValidationPatterns
import com.jaltara.snapwhen.ui.component.ComponentPalette
import com.jaltara.snapwhen.ui.nav.AppNav
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme
import com.jaltara.snapwhen.ui.theme.SnapwhenTheme
import kotlinx.coroutines.launch

/**
 * 修改密码页
 *
 * - 顶栏: 标题
 * - 提示: ℹ️ 密码要求
 * - 表单字段 (3 个): 当前密码 / 新密码 / 确认新密码 — 用 [AuthFieldRow]
 * - 密码强度提示 + 新旧密码相同提示 + 确认不一致提示 (inline)
 * - 底部: 确认修改 Button (5 条件门)
 *
 * 行为:
 *   - oldVisible/newVisible/confirmVisible 三个独立 toggle, 默认全 false
 *   - 提交走 UserRepository.changePassword
 *   - 提交成功后调 AuthRepository.logout + AppNav.replace("Login") 返回登录页
 */
@Composable
fun ChangePasswordScreen() {
    val colors = AppTheme.colors
    val context = LocalContext.current
    // This scope is tied to the composition, so a save launched from the button is cancelled if
    // the screen leaves composition.
    val scope = rememberCoroutineScope()

    // Held with remember, so typed text survives recomposition but not recreation of the screen's
    // state holder.
    var oldPassword by remember { mutableStateOf("") }
    var newPassword by remember { mutableStateOf("") }
    var confirmPassword by remember { mutableStateOf("") }

    // Each field has its own visibility flag, so revealing one password leaves the other two
    // masked.
    var oldVisible by remember { mutableStateOf(false) }
    var newVisible by remember { mutableStateOf(false) }
    var confirmVisible by remember { mutableStateOf(false) }

    // While true, canSubmit is false, so the button is disabled and a second tap cannot start a
    // parallel request.
    var isSaving by remember { mutableStateOf(false) }

    // Derived from newPassword on each recomposition and used only for the four-segment gauge and
    // its label, not for the submit gate.
    val strength = calcChangePwdStrength(newPassword)
    // An empty confirmation never counts as matched; for example new "Abc1!xyz" with confirm ""
    // gives false, which keeps canSubmit false.
    val isConfirmMatched = confirmPassword.isNotEmpty() && newPassword == confirmPassword
    // Both fields must be non-empty, so two blank fields, which are equal strings, do not raise
    // the same-as-old warning.
    val isSameAsOld = newPassword.isNotEmpty() && oldPassword.isNotEmpty() && newPassword == oldPassword
    // Strength and the password pattern are deliberately absent here, so a weak but otherwise
    // complete entry enables the button and the click handler then explains the requirement.
    val canSubmit = !isSaving && oldPassword.isNotEmpty() && newPassword.isNotEmpty() && !isSameAsOld && isConfirmMatched

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(colors.background)
            .systemBarsPadding(),
    ) {
        AuthSettingsTopBar(title = "修改密码")

        // Only this inner column scrolls, so the top bar stays fixed while the form can grow
        // taller than the screen.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = AppDimensions.spacingLg),
        ) {
            // ─────── 密码要求提示 ───────
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = AppDimensions.spacingLg)
                    .background(colors.infoBg, RoundedCornerShape(AppDimensions.radiusMd))
                    .padding(AppDimensions.spacingSm + 2.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                Text(text = "ℹ️", fontSize = AppDimensions.fontSm)
                Text(
                    text = "密码需8位以上，包含大小写字母、数字和特殊字符",
                    modifier = Modifier.padding(start = AppDimensions.spacingSm),
                    color = colors.info,
                    fontSize = AppDimensions.fontSm,
                )
            }

            // ─────── 表单卡片 ───────
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = AppDimensions.spacingMd)
                    .background(colors.card, RoundedCornerShape(AppDimensions.radiusXl))
                    .padding(AppDimensions.cardPadding),
            ) {
                // Each field is stateless; it receives its value and visibility and writes changes
                // back through these lambdas into the screen's state.
                LabeledPasswordField(
                    label = "当前密码",
                    placeholder = "请输入当前密码",
                    value = oldPassword,
                    visible = oldVisible,
                    onValueChange = { oldPassword = it },
                    onToggleVisible = { oldVisible = !oldVisible },
                )
                LabeledPasswordField(
                    label = "新密码",
                    placeholder = "请输入新密码",
                    value = newPassword,
                    visible = newVisible,
                    onValueChange = { newPassword = it },
                    onToggleVisible = { newVisible = !newVisible },
                    topPadding = AppDimensions.spacingLg,
                )

                // 密码强度提示
                if (newPassword.isNotEmpty()) {
                    // Shown only once the new password is non-empty, so an untouched field shows
                    // no gauge.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = AppDimensions.spacingSm),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Row(
                            modifier = Modifier.weight(1f),
                            horizontalArrangement = Arrangement.spacedBy(2.dp),
                            verticalAlignment = Alignment.Top,
                        ) {
                            // Segment i is coloured when strength.level >= i + 1; for level 3 the
                            // first three segments take strength.color and the fourth stays
                            // gaugeTrack, and a level of 0 leaves all four as track.
                            for (i in 0 until 4) {
                                val level = i + 1
                                val barColor = if (strength.level >= level) strength.color else colors.gaugeTrack
                                // Each segment takes weight 1f, so the four split the gauge row's
                                // width equally.
                                Box(
                                    modifier = Modifier
                                        .weight(1f)
                                        .height(4.dp)
                                        .background(barColor, RoundedCornerShape(2.dp)),
                                )
                            }
                        }
                        Text(
                            text = strength.label,
                            modifier = Modifier.padding(start = AppDimensions.spacingSm),
                            color = strength.color,
                            fontSize = AppDimensions.fontSm,
                        )
                    }
                }

                // 新旧密码相同
                if (isSameAsOld) {
                    Row(
                        modifier = Modifier.padding(top = AppDimensions.spacingSm),
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        Text(text = "✗", color = colors.danger, fontSize = AppDimensions.fontSm)
                        Text(
                            text = "新密码不能与当前密码相同",
                            color = colors.danger,
                            fontSize = AppDimensions.fontSm,
                        )
                    }
                }

                LabeledPasswordField(
                    label = "确认新密码",
                    placeholder = "请再次输入新密码",
                    value = confirmPassword,
                    visible = confirmVisible,
                    onValueChange = { confirmPassword = it },
                    onToggleVisible = { confirmVisible = !confirmVisible },
                    topPadding = AppDimensions.spacingLg,
                )
                // Hidden while isSameAsOld is true, so with old, new and confirm all "x" only the
                // same-as-old error appears, not a second mismatch line.
                if (confirmPassword.isNotEmpty() && !isSameAsOld) {
                    Row(
                        modifier = Modifier.padding(top = AppDimensions.spacingSm),
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // Mark, colour and message all come from isConfirmMatched, so the green
                        // tick and the red cross always switch together.
                        val mark = if (isConfirmMatched) "✓" else "✗"
                        val markColor = if (isConfirmMatched) colors.success else colors.danger
                        val text = if (isConfirmMatched) "密码一致" else "两次密码不一致"
                        Text(text = mark, color = markColor, fontSize = AppDimensions.fontSm)
                        Text(text = text, color = markColor, fontSize = AppDimensions.fontSm)
                    }
                }
            }

            // ─────── 提交按钮 ───────
            Box(
                modifier = Modifier.padding(top = AppDimensions.spacingXl),
                contentAlignment = Alignment.TopStart,
            ) {
                // The label and the enabled state both follow isSaving, so the text changes to
                // "提交中..." at the same moment the button disables.
                AuthSolidButton(
                    text = if (isSaving) "提交中..." else "确认修改",
                    enabled = canSubmit,
                    bgColor = colors.primary,
                    shadow = ComponentPalette.authButtonShadow,
                    onClick = {
                        when {
                            // The when branches are ordered, and only the first failing check is
                            // toasted; an empty current password is reported before any problem
                            // with the new one.
                            oldPassword.isEmpty() -> context.toast("请输入当前密码")
                            newPassword.isEmpty() -> context.toast("请输入新密码")
                            // Fails if the pattern rejects the text or its length is outside
                            // 8..128; for example "Ab1!" has length 4 and fails here whatever the
                            // pattern says.
                            !ValidationPatterns.password.matches(newPassword) ||
                                newPassword.length !in 8..128 ->
                                context.toast("密码需8位以上，含大小写字母、数字和特殊字符")
                            isSameAsOld -> context.toast("新密码不能与当前密码相同")
                            !isConfirmMatched -> context.toast("两次输入的密码不一致")
                            else -> {
                                // Set before launching so the next recomposition disables the
                                // button before the request finishes.
                                isSaving = true
                                scope.launch {
                                    try {
                                        // If this call throws, the logout and navigation below are
                                        // skipped and control goes straight to the catch block.
                                        UserRepository.changePassword(
                                            oldPassword = oldPassword,
                                            newPassword = newPassword,
                                        )
                                        // 改密成功后登出 (失败忽略), 跳回登录页
                                        runCatching { AuthRepository.logout() }
                                        // Runs whether or not logout succeeded, because
                                        // runCatching above swallows any logout failure.
                                        context.toast("密码修改成功，请重新登录")
                                        // Replaces the current route instead of pushing, which
                                        // leaves no way to navigate back to this form.
                                        AppNav.replace("Login")
                                    } catch (e: Exception) {
                                        // A null exception message falls back to the generic
                                        // failure text.
                                        val msg = e.message ?: "修改失败"
                                        // A substring check on the error text; any message
                                        // containing it is replaced with a fuller hint, and all
                                        // other messages are shown unchanged.
                                        val display = if (msg.contains("新密码不能与最近")) {
                                            "新密码不能与最近使用过的密码相同，请更换其他密码"
                                        } else msg
                                        context.toast(display)
                                    } finally {
                                        // Runs on success, on failure and on an exception escaping
                                        // the catch, so the button never stays in its saving
                                        // state.
                                        isSaving = false
                                    }
                                }
                            }
                        }
                    },
                )
            }

            // Bottom space so the button is not flush with the end of the scrollable content.
            Spacer(Modifier.height(AppDimensions.spacing2xl))
        }
    }
}

/**
 * 单行 labeled 密码字段: 标签文字 + 带锁图标、可切换明文的密码输入行.
 */
@Composable
private fun LabeledPasswordField(
    label: String,
    placeholder: String,
    value: String,
    visible: Boolean,
    onValueChange: (String) -> Unit,
    onToggleVisible: () -> Unit,
    topPadding: Dp = 0.dp,
) {
    val colors = AppTheme.colors
    // topPadding defaults to 0.dp, so the first field sits at the top of the card while later
    // fields pass spacingLg.
    Column(modifier = Modifier.padding(top = topPadding)) {
        Text(
            text = label,
            modifier = Modifier.padding(bottom = 6.dp),
            color = colors.textSecondary,
            fontSize = AppDimensions.fontSm,
        )
        // KeyboardType.Password together with isPassword keeps the value masked unless
        // passwordVisible is true.
        AuthFieldRow(
            icon = Icons.Outlined.Lock,
            value = value,
            onValueChange = onValueChange,
            placeholder = placeholder,
            keyboardType = KeyboardType.Password,
            isPassword = true,
            passwordVisible = visible,
            onTogglePassword = onToggleVisible,
        )
    }
}

/**
 * Every validation and result message in this file reaches the user through this short toast.
 */
private fun Context.toast(msg: String) {
    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
}

/**
 * Wrapped in SnapwhenTheme so that AppTheme.colors and the dimensions resolve while rendering the
 * preview.
 */
@Preview(name = "ChangePasswordScreen", showBackground = true, showSystemUi = true)
@Composable
private fun ChangePasswordScreenPreview() {
    SnapwhenTheme { ChangePasswordScreen() }
}
