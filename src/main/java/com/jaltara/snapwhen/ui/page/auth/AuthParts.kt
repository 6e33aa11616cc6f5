/*
 * Shared building blocks for the login, registration, password-recovery and account-settings
 * pages. AuthScaffold provides the background, logo and scrolling column that pages fill with an
 * AuthCard of fields and buttons. Every input is an AuthTextField, either directly or through
 * AuthFieldRow and AuthTextFieldPhone. Form values live in caller-owned MutableState objects; the
 * sections here read those objects and write back into them. On each password edit,
 * calcPasswordStrength recomputes the rule checks and strength level, and that result drives
 * AuthPasswordStrengthPanel and strengthColor. calcChangePwdStrength reuses the same scoring.
 */
package com.jaltara.snapwhen.ui.page.auth

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.Phone
import androidx.compose.material.icons.outlined.VerifiedUser
import androidx.compose.material.icons.outlined.Visibility
import androidx.compose.material.icons.outlined.VisibilityOff
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.jaltara.snapwhen.R
import com.jaltara.snapwhen.ui.component.ComponentPalette
import com.jaltara.snapwhen.ui.nav.AppNav
import com.jaltara.snapwhen.ui.page.TopBar
import com.jaltara.snapwhen.ui.theme.AppColors
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme
import com.jaltara.snapwhen.ui.theme.SnapwhenColors

// ----------------------------------------------------------
// 登录 / 注册 / 找回密码 / 账号设置页共用的部件
// ----------------------------------------------------------

/** 登录类页面底板：背景图 + 遮罩，Logo、应用名与标语，下接卡片等内容（可滚动）。 */
@Composable
fun AuthScaffold(title: String, topSpacing: Dp, content: @Composable ColumnScope.() -> Unit) {
    // Box children draw in order: the cropped background image, then the scrim over it, then the
    // scrolling content on top.
    Box(Modifier.fillMaxSize()) {
        Image(
            painterResource(R.drawable.auth_bg), null,
            modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop,
        )
        Box(Modifier.fillMaxSize().background(ComponentPalette.AuthScrim))
        // systemBarsPadding is applied before verticalScroll, so the insets stay fixed while the
        // content scrolls. The horizontal padding is applied inside the scroll.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .systemBarsPadding()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = AppDimensions.spacingXl),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // topSpacing is the only per-page offset, so each page decides how far down the logo
            // starts.
            Spacer(Modifier.height(topSpacing))
            Image(
                painterResource(R.drawable.app_logo), null,
                modifier = Modifier.size(64.dp).clip(RoundedCornerShape(AppDimensions.radiusXl)),
            )
            Text(
                "SnapWhen", modifier = Modifier.padding(top = AppDimensions.spacingMd),
                color = Color.White, fontSize = AppDimensions.fontXl, fontWeight = FontWeight.Bold,
            )
            Text(
                title, modifier = Modifier.padding(top = AppDimensions.spacingXs, bottom = AppDimensions.spacingXl),
                color = Color.White.copy(alpha = 0.85f), fontSize = AppDimensions.fontBase,
            )
            // content runs in ColumnScope of a horizontally centered column, so the caller's cards
            // and links are centered. The trailing spacer keeps the last item clear of the bottom
            // edge when scrolled.
            content()
            Spacer(Modifier.height(AppDimensions.spacing2xl))
        }
    }
}

/** 白色圆角表单卡片。 */
@Composable
fun AuthCard(content: @Composable ColumnScope.() -> Unit) {
    // The same shape is used for the shadow and the background, so the shadow follows the rounded
    // corners.
    val shape = RoundedCornerShape(AppDimensions.radius2xl)
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .shadow(12.dp, shape, ambientColor = ComponentPalette.AuthCardShadow, spotColor = ComponentPalette.AuthCardShadow)
            .background(AppTheme.colors.card, shape)
            .padding(AppDimensions.spacingXl),
        content = content,
    )
}

@Composable
fun AuthCardTitle(title: String, subtitle: String) {
    val colors = AppTheme.colors
    Text(title, color = colors.textPrimary, fontSize = AppDimensions.fontXl, fontWeight = FontWeight.Bold)
    Text(subtitle, modifier = Modifier.padding(top = AppDimensions.spacingXs), color = colors.textTertiary, fontSize = AppDimensions.fontSm)
}

/** 卡片下方的「还没有账号？立即注册」式链接。 */
@Composable
fun AuthBottomLink(prefix: String, linkText: String, onClick: () -> Unit) {
    Row(Modifier.padding(top = AppDimensions.spacingLg), verticalAlignment = Alignment.CenterVertically) {
        Text(prefix, color = Color.White.copy(alpha = 0.8f), fontSize = AppDimensions.fontBase)
        Text(
            linkText, modifier = Modifier.clickable(onClick = onClick),
            color = AppTheme.colors.primary, fontSize = AppDimensions.fontBase, fontWeight = FontWeight.SemiBold,
        )
    }
}

/** 账号设置类页面（修改密码、更换手机号、注销）的顶栏：返回上一页 + 居中标题。 */
@Composable
fun AuthSettingsTopBar(title: String) {
    // Back always pops the navigation stack. There is no page-specific back handling here.
    TopBar(title = title, onBack = { AppNav.pop() }, centerTitle = true)
}

/** 输入框：圆角描边底，占位文字，可带前后缀。 */
@Composable
fun AuthTextField(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    modifier: Modifier = Modifier,
    keyboardType: KeyboardType = KeyboardType.Text,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    leadingIcon: (@Composable () -> Unit)? = null,
    trailingIcon: (@Composable () -> Unit)? = null,
    contentPadding: PaddingValues = PaddingValues(horizontal = AppDimensions.spacingMd),
) {
    val colors = AppTheme.colors
    val shape = RoundedCornerShape(AppDimensions.radiusMd)
    // Height is fixed at 46dp and input is single-line. The caller's modifier is applied first and
    // then forced to full width.
    BasicTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier.fillMaxWidth().height(46.dp),
        singleLine = true,
        textStyle = TextStyle(color = colors.textPrimary, fontSize = AppDimensions.fontBase),
        cursorBrush = SolidColor(colors.primary),
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        visualTransformation = visualTransformation,
        decorationBox = { inner ->
            Row(
                Modifier
                    .fillMaxSize()
                    .background(colors.backgroundSecondary, shape)
                    .border(1.5.dp, colors.border, shape)
                    .padding(contentPadding),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Layout is leading icon, then a weighted middle holding the text, then the
                // trailing icon. Either icon slot may be absent.
                leadingIcon?.invoke()
                Box(Modifier.weight(1f), contentAlignment = Alignment.CenterStart) {
                    // The placeholder is drawn beneath the inner field only while the value is
                    // empty, so it vanishes with the first character.
                    if (value.isEmpty()) {
                        Text(placeholder, color = colors.textTertiary, fontSize = AppDimensions.fontBase, maxLines = 1)
                    }
                    inner()
                }
                trailingIcon?.invoke()
            }
        },
    )
}

/** 注册页手机号框：前缀 +86。 */
@Composable
fun AuthTextFieldPhone(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    keyboardType: KeyboardType,
    contentPadding: PaddingValues,
) {
    // Unlike AuthFieldRow, this wrapper does no length limiting. It passes the caller's keyboard
    // type and padding straight through.
    AuthTextField(
        value, onValueChange, placeholder,
        keyboardType = keyboardType,
        contentPadding = contentPadding,
        leadingIcon = {
            Text("+86", modifier = Modifier.padding(horizontal = AppDimensions.spacingSm),
                color = AppColors.TextSecondary, fontSize = AppDimensions.fontBase)
        },
    )
}

/** 带图标的输入行；密码行可切换明文，maxLength 以外的字符被截掉。 */
@Composable
fun AuthFieldRow(
    icon: ImageVector,
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    keyboardType: KeyboardType = KeyboardType.Text,
    maxLength: Int = Int.MAX_VALUE,
    isPassword: Boolean = false,
    passwordVisible: Boolean = false,
    onTogglePassword: () -> Unit = {},
    modifier: Modifier = Modifier,
) {
    // onValueChange receives text already cut with take(maxLength). For example, pasting "1234567"
    // with maxLength 6 yields "123456", and the default Int.MAX_VALUE never cuts. Only password
    // rows get a trailing toggle. That toggle ignores the Boolean it is given and calls
    // onTogglePassword, so the caller flips its own visibility state.
    AuthTextField(
        value = value,
        onValueChange = { onValueChange(it.take(maxLength)) },
        placeholder = placeholder,
        modifier = modifier,
        keyboardType = keyboardType,
        visualTransformation = if (isPassword && !passwordVisible) PasswordVisualTransformation() else VisualTransformation.None,
        leadingIcon = {
            Icon(icon, null, tint = AppTheme.colors.textTertiary,
                modifier = Modifier.padding(end = AppDimensions.spacingSm).size(AppDimensions.iconMd))
        },
        trailingIcon = if (isPassword) ({ PasswordToggleBtn(passwordVisible) { onTogglePassword() } }) else null,
    )
}

/** 密码明文切换按钮，回传切换后的可见状态。 */
@Composable
fun PasswordToggleBtn(visible: Boolean, onToggle: (Boolean) -> Unit) {
    // onToggle receives the negated visibility. Because the size is set before clickable and the
    // padding after it, the whole iconXl box is tappable while the glyph sits 2dp inside it.
    Icon(
        if (visible) Icons.Outlined.Visibility else Icons.Outlined.VisibilityOff,
        contentDescription = if (visible) "隐藏密码" else "显示密码",
        tint = AppTheme.colors.textTertiary,
        modifier = Modifier.size(AppDimensions.iconXl).clickable { onToggle(!visible) }.padding(2.dp),
    )
}

/** 获取验证码按钮（输入框右侧）：倒计时或发送中不可点。 */
@Composable
fun AuthSmsSideButton(smsCountdown: Int, isSendingSms: Boolean, enabled: Boolean, onClick: () -> Unit) {
    val colors = AppTheme.colors
    // The button is idle only when no countdown is running, nothing is being sent and the caller
    // enables it. Otherwise it turns gray and clickable is disabled.
    val idle = smsCountdown <= 0 && !isSendingSms && enabled
    Box(
        modifier = Modifier
            .height(46.dp)
            .widthIn(min = 96.dp)
            .background(if (idle) colors.primary else colors.textTertiary, RoundedCornerShape(AppDimensions.radiusMd))
            .clickable(enabled = idle, onClick = onClick)
            .padding(horizontal = AppDimensions.spacingMd),
        contentAlignment = Alignment.Center,
    ) {
        // Sending takes priority in the label. A send in progress with a countdown of 30 still
        // shows "发送中...".
        val text = when {
            isSendingSms -> "发送中..."
            smsCountdown > 0 -> "${smsCountdown}s"
            else -> "获取验证码"
        }
        Text(text, color = Color.White, fontSize = AppDimensions.fontSm, fontWeight = FontWeight.Medium)
    }
}

/** 找回密码：提示条 + 注册手机号 + 验证码（右侧发送按钮）。 */
@Composable
fun AuthPhoneCodeForm(
    colors: SnapwhenColors,
    phone: MutableState<String>,
    code: MutableState<String>,
    countdown: Int,
    isSending: Boolean,
    onSendCode: () -> Unit,
) {
    // IntrinsicSize.Min gives the row a height measured from its content, which lets the 3dp
    // accent bar's fillMaxHeight match the text's height.
    Row(
        Modifier
            .fillMaxWidth()
            .height(IntrinsicSize.Min)
            .background(colors.infoBg, RoundedCornerShape(AppDimensions.radiusMd))
            .padding(AppDimensions.spacingMd),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top,
    ) {
        Box(Modifier.width(3.dp).fillMaxHeight().background(colors.info))
        Icon(Icons.Outlined.Info, null, tint = colors.info, modifier = Modifier.padding(top = 2.dp))
        Text("验证码将发送至你的注册手机号", color = colors.textSecondary, fontSize = AppDimensions.fontSm)
    }
    AuthFieldRow(
        Icons.Outlined.Phone, phone.value, { phone.value = it }, "请输入注册手机号", KeyboardType.Phone,
        modifier = Modifier.padding(top = AppDimensions.spacingMd),
    )
    Row(Modifier.fillMaxWidth().padding(top = AppDimensions.spacingMd), verticalAlignment = Alignment.Top) {
        Box(Modifier.weight(1f)) {
            // The positional arguments set a NumberPassword keyboard and a maxLength of 6, so the
            // code field stops at six characters.
            AuthFieldRow(Icons.Outlined.VerifiedUser, code.value, { code.value = it }, "请输入验证码", KeyboardType.NumberPassword, 6)
        }
        Spacer(Modifier.width(AppDimensions.spacingSm))
        // enabled is passed as true, so only the countdown or an in-flight send blocks this
        // button.
        AuthSmsSideButton(countdown, isSending, true, onClick = onSendCode)
    }
}

/** 设置新密码：新密码（实时强度）+ 确认密码（一致性提示）。 */
@Composable
fun AuthPasswordCreateSection(
    colors: SnapwhenColors,
    password: MutableState<String>,
    confirm: MutableState<String>,
    passwordVisible: MutableState<Boolean>,
    confirmVisible: MutableState<Boolean>,
    strength: MutableState<PwdStrength>,
    checks: MutableState<PwdChecks>,
) {
    AuthFieldRow(
        Icons.Outlined.Lock, password.value,
        {
            // The value here is already cut to 20 characters by AuthFieldRow, so strength is
            // scored on exactly what is stored. The password, strength and checks are updated
            // together on every keystroke.
            password.value = it
            val (s, c) = calcPasswordStrength(it)
            strength.value = s
            checks.value = c
        },
        "设置新密码 (8-20位)", KeyboardType.Password, 20,
        isPassword = true, passwordVisible = passwordVisible.value,
        onTogglePassword = { passwordVisible.value = !passwordVisible.value },
        modifier = Modifier.padding(top = AppDimensions.spacingMd),
    )
    // The panel hides itself while the password is empty, so nothing appears until the first
    // character.
    AuthPasswordStrengthPanel(strength = strength.value, checks = checks.value, password = password.value)
    AuthFieldRow(
        Icons.Outlined.Lock, confirm.value, { confirm.value = it }, "确认新密码", KeyboardType.Password, 20,
        isPassword = true, passwordVisible = confirmVisible.value,
        onTogglePassword = { confirmVisible.value = !confirmVisible.value },
        modifier = Modifier.padding(top = AppDimensions.spacingMd),
    )
    // The match hint appears only after the confirm field has text. It is compared against the
    // current password on each recomposition, so editing either field updates it.
    if (confirm.value.isNotEmpty()) {
        val matched = confirm.value == password.value
        Text(
            if (matched) "✓ 密码一致" else "✗ 两次密码不一致",
            modifier = Modifier.padding(top = AppDimensions.spacingXs),
            color = if (matched) colors.success else colors.danger, fontSize = AppDimensions.fontSm,
        )
    }
}

/** 密码强度条（四格）+ 各项规则是否满足；密码为空时不显示。 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun AuthPasswordStrengthPanel(strength: PwdStrength, checks: PwdChecks, password: String) {
    // An empty password returns early, so nothing is drawn and no space is taken.
    if (password.isEmpty()) return
    val colors = AppTheme.colors
    Column(Modifier.fillMaxWidth().padding(top = AppDimensions.spacingSm)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Row(Modifier.weight(1f), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                // Weak lights one bar, Medium two, Strong three, VeryStrong all four.
                for (i in 1..4) {
                    // Lit bars come from strength.ordinal, so the count depends on PwdStrength's
                    // declaration order. None (ordinal 0) lights nothing.
                    val color = if (strength.ordinal >= i) strengthColor(strength) else AppColors.StrengthInactive
                    Box(Modifier.weight(1f).height(3.dp).background(color, RoundedCornerShape(2.dp)))
                }
            }
            Text("密码强度：${strength.label}", modifier = Modifier.padding(start = AppDimensions.spacingSm),
                color = strengthColor(strength), fontSize = AppDimensions.fontXs)
        }
        FlowRow(
            Modifier.padding(top = AppDimensions.spacingXs),
            horizontalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm),
        ) {
            // The five labels mirror the PwdChecks fields one to one, each showing ✓ when met and
            // ○ otherwise.
            listOf(
                "至少 8 位" to checks.hasMinLen, "小写字母" to checks.hasLower, "大写字母" to checks.hasUpper,
                "数字" to checks.hasDigit, "特殊字符" to checks.hasSpecial,
            ).forEach { (label, ok) ->
                Text("${if (ok) "✓" else "○"} $label", color = if (ok) colors.success else colors.textTertiary,
                    fontSize = AppDimensions.fontXs)
            }
        }
    }
}

/** 表单错误提示（居中红字）；无错误时不占位。 */
@Composable
fun AuthErrorText(message: String, visible: Boolean = message.isNotEmpty()) {
    // visible defaults to whether message has text, but a caller can pass false to hide a
    // non-empty message.
    if (!visible) return
    Text(
        message,
        modifier = Modifier.fillMaxWidth().padding(vertical = AppDimensions.spacingSm),
        color = AppTheme.colors.danger, fontSize = AppDimensions.fontSm, textAlign = TextAlign.Center,
    )
}

/** 实心按钮（带同色阴影）；不可用时半透明且不响应点击。 */
@Composable
fun AuthSolidButton(text: String, enabled: Boolean, bgColor: Color, shadow: Color, onClick: () -> Unit) {
    val shape = RoundedCornerShape(AppDimensions.radiusLg)
    // alpha is applied before the shadow and background, so a disabled button dims its shadow too.
    // Clicks are disabled along with the look.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp)
            .alpha(if (enabled) 1f else 0.5f)
            .shadow(8.dp, shape, ambientColor = shadow, spotColor = shadow)
            .background(bgColor, shape)
            .clickable(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Text(text, color = Color.White, fontSize = AppDimensions.fontMd, fontWeight = FontWeight.SemiBold)
    }
}

/** 卡片主按钮（主色）。 */
@Composable
fun AuthPrimaryButton(text: String, enabled: Boolean, onClick: () -> Unit) {
    AuthSolidButton(text, enabled, AppTheme.colors.primary, ComponentPalette.authButtonShadow, onClick)
}

/**
 * 渐变主按钮。enabled 只决定外观：未勾选协议时点击仍交给 onClick（由它提示）；加载中不响应点击。
 */
@Composable
fun GradientButton(text: String, isLoading: Boolean, enabled: Boolean, onClick: () -> Unit) {
    // Clipping before the gradient background keeps the brush inside the rounded corners. Clicks
    // depend only on isLoading, not on enabled.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp)
            .alpha(if (enabled) 1f else 0.5f)
            .clip(RoundedCornerShape(AppDimensions.radiusLg))
            .background(AppColors.BtnCodeBrush)
            .clickable(enabled = !isLoading, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // While loading, a spinner replaces the label, so the button keeps its size but shows no
        // text.
        if (isLoading) {
            CircularProgressIndicator(Modifier.size(20.dp), color = Color.White, strokeWidth = 2.dp)
        } else {
            Text(text, color = Color.White, fontSize = AppDimensions.fontMd, fontWeight = FontWeight.SemiBold)
        }
    }
}

/**
 * 短信发送失败 → (提示文案, 冷却秒数)。服务端文案里带「N秒」时（如「发送过于频繁，请60秒后再试」）
 * 按钮锁定 N 秒，否则为 null。
 */
fun smsErrorToUi(message: String): Pair<String, Int?> =
    message to Regex("(\\d+)\\s*秒").find(message)?.groupValues?.get(1)?.toIntOrNull()

/**
 * 密码强度与规则检查：五项规则中满足 2 项及以下为弱，3-4 项为中，全部满足为强，全部满足且 12 位以上为很强。
 */
fun calcPasswordStrength(pwd: String): Pair<PwdStrength, PwdChecks> {
    // hasSpecial is true for any character outside ASCII letters and digits, including spaces and
    // non-ASCII letters. Length is pwd.length, counted in UTF-16 units.
    val checks = PwdChecks(
        hasMinLen = pwd.length >= 8,
        hasLower = pwd.any { it in 'a'..'z' },
        hasUpper = pwd.any { it in 'A'..'Z' },
        hasDigit = pwd.any { it in '0'..'9' },
        hasSpecial = pwd.any { it !in 'a'..'z' && it !in 'A'..'Z' && it !in '0'..'9' },
    )
    // Every met rule counts once, so passed ranges from 0 to 5.
    val passed = listOf(checks.hasMinLen, checks.hasLower, checks.hasUpper, checks.hasDigit, checks.hasSpecial).count { it }
    // Checks run in order. "abc12345" meets min length, lowercase and digit (3) and is Medium.
    // "Abc12345!" meets all 5 at length 9 and is Strong. "Abcdefgh1234!" meets all 5 at length 13
    // and is VeryStrong. An empty string is None before any count is looked at.
    val strength = when {
        pwd.isEmpty() -> PwdStrength.None
        passed <= 2 -> PwdStrength.Weak
        passed < 5 -> PwdStrength.Medium
        pwd.length < 12 -> PwdStrength.Strong
        else -> PwdStrength.VeryStrong
    }
    return strength to checks
}

/** 修改密码页的强度：level 0-4 对应点亮的格数。 */
fun calcChangePwdStrength(pwd: String): ChangePwdStrength {
    // The level is the enum ordinal, so None through VeryStrong map to 0 through 4 lit bars. The
    // label and color come from the same strength value.
    val strength = calcPasswordStrength(pwd).first
    return ChangePwdStrength(strength.ordinal, strength.label, strengthColor(strength))
}

/**
 * Strong and VeryStrong share the success color, so only the label and the fourth bar tell them
 * apart.
 */
fun strengthColor(strength: PwdStrength): Color = when (strength) {
    PwdStrength.None -> AppColors.TextHint
    PwdStrength.Weak -> AppColors.danger
    PwdStrength.Medium -> AppColors.warning
    PwdStrength.Strong, PwdStrength.VeryStrong -> AppColors.success
}
