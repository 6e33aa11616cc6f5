/*
 * Shows the detail screen for one notice, identified by noticeId. It builds a MessageDetailState
 * for that id and calls its load(). On each recomposition it reads the state's loading and detail
 * fields to choose one of three bodies: a spinner, an error view whose retry calls load() again,
 * or the notice content. Any toastMessage the state exposes is shown as an Android toast and then
 * cleared. The content view draws a card with the type tag, title, author and time, body text and
 * an optional source line. When the state supplies a BizAction, it also draws a button that pushes
 * a route through AppNav.
 */
package com.jaltara.snapwhen.ui.page.message

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.data.model.NoticeDetail
import com.jaltara.snapwhen.data.model.NoticeTypeConfig
import com.jaltara.snapwhen.domain.util.isoToDateTimeText
import com.jaltara.snapwhen.ui.nav.AppNav
import com.jaltara.snapwhen.ui.page.ScaffoldBackground
import com.jaltara.snapwhen.ui.page.TopBar
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme
import com.jaltara.snapwhen.ui.theme.parseColorToken

@Composable
fun MessageDetailPage(noticeId: String) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Keying remember on noticeId means a new state is built when the id changes, so one notice's
    // detail or error never carries over to another. The scope comes from rememberCoroutineScope,
    // so it is tied to this composition.
    val state = remember(noticeId) {
        MessageDetailState(
            scope = scope,
            noticeId = noticeId,
        )
    }

    // Keyed on noticeId, this runs load() when the page enters composition and again only when the
    // id changes, not on every recomposition. Later loads come only from the retry button.
    LaunchedEffect(noticeId) {
        state.load()
    }

    // Toast 提示
    state.toastMessage?.let { msg ->
        LaunchedEffect(msg) {
            // The effect is keyed on the message text, so each distinct message is toasted once,
            // not on every recomposition.
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
            // Clearing the message makes the surrounding let block leave composition, which
            // disposes this effect. If the same text is set again later, the block re-enters
            // composition and the toast shows again.
            state.toastMessage = null
        }
    }

    ScaffoldBackground {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .systemBarsPadding()
                .wrapContentWidth()
                .widthIn(max = AppDimensions.contentMaxWidth),
        ) {
            TopBar(
                title = "消息详情",
                onBack = { AppNav.pop() },
                true,
                true,
                AppTheme.colors.card,
            )

            // The branches are checked in order. While loading is true the spinner wins, even if a
            // detail from an earlier load is still held. The error view appears only once loading
            // is false and no detail exists. weight(1f) gives each body the height left below the
            // top bar.
            when {
                state.loading -> {
                    DetailLoadingView(modifier = Modifier.fillMaxWidth().weight(1f))
                }
                state.detail == null -> {
                    DetailErrorView(
                        message = state.errorMsg,
                        onRetry = { state.load() },
                        modifier = Modifier.fillMaxWidth().weight(1f),
                    )
                }
                else -> {
                    // This branch is reached only after the null check above, so detail is read
                    // with !!. bizAction travels separately from detail; when it is null, no
                    // button is drawn.
                    DetailContent(
                        detail = state.detail!!,
                        bizAction = state.bizAction,
                        modifier = Modifier.fillMaxWidth().weight(1f),
                    )
                }
            }
        }
    }
}

/**
 * Lays out one notice in a vertically scrolling column: a rounded card holding the notice itself,
 * then an optional full-width action button below it.
 */
@Composable
private fun DetailContent(
    detail: NoticeDetail,
    bizAction: BizAction?,
    modifier: Modifier = Modifier
) {
    val colors = AppTheme.colors
    // getInfo supplies the icon and the colour tokens for the type tag. The tag's text comes from
    // a separate getLabel call on the same type.
    val typeInfo = NoticeTypeConfig.getInfo(detail.type)

    Column(
        modifier = modifier
            .verticalScroll(rememberScrollState())
            .padding(
                start = AppDimensions.spacingLg,
                end = AppDimensions.spacingLg,
                top = AppDimensions.spacingLg,
                bottom = AppDimensions.spacing2xl
            )
    ) {
        // 正文卡片
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(
                    color = colors.card,
                    shape = RoundedCornerShape(AppDimensions.radiusLg)
                )
                .padding(AppDimensions.cardPadding),
        ) {
            // 类型标签
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = typeInfo.icon,
                    fontSize = AppDimensions.fontMd,
                )
                // Modifier order sets the tag's look. The first padding is an outer gap from the
                // icon, the background fills only what follows, and the last padding is the inner
                // space around the label inside the coloured shape.
                Text(
                    text = NoticeTypeConfig.getLabel(detail.type),
                    color = parseColorToken(typeInfo.iconColor),
                    fontSize = AppDimensions.fontSm,
                    modifier = Modifier
                        .padding(start = AppDimensions.spacingXs)
                        .background(
                            color = parseColorToken(typeInfo.iconBg),
                            shape = RoundedCornerShape(AppDimensions.radiusSm)
                        )
                        .padding(horizontal = AppDimensions.spacingXs, vertical = 2.dp)
                )
            }

            // 标题
            Text(
                text = detail.title,
                color = colors.textPrimary,
                fontSize = AppDimensions.fontLg,
                fontWeight = FontWeight.Medium,
                lineHeight = 26.sp,
                modifier = Modifier.padding(top = AppDimensions.spacingMd)
            )

            // 发布者 + 时间
            Row(
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier.padding(top = AppDimensions.spacingXs)
            ) {
                // An empty nickname is shown as "系统" (system), so the author slot is never blank.
                Text(
                    text = detail.createdByNickname.ifEmpty { "系统" },
                    color = colors.textSecondary,
                    fontSize = AppDimensions.fontSm,
                )
                Text(
                    text = "·",
                    color = colors.textTertiary,
                    fontSize = AppDimensions.fontSm,
                    modifier = Modifier.padding(horizontal = AppDimensions.spacingXs)
                )
                // publishedAt holds ISO text, which isoToDateTimeText turns into the displayed
                // date and time.
                Text(
                    text = isoToDateTimeText(detail.publishedAt),
                    color = colors.textTertiary,
                    fontSize = AppDimensions.fontSm,
                )
            }

            // 分割线
            HorizontalDivider(
                modifier = Modifier.padding(vertical = AppDimensions.spacingMd),
                thickness = 1.dp,
                color = colors.divider
            )

            // 正文内容
            Text(
                text = detail.content,
                color = colors.textPrimary,
                fontSize = AppDimensions.fontBase,
                lineHeight = 24.sp,
            )

            // 发布来源
            if (detail.createdBySource.isNotEmpty()) {
                // The source section, with its own wider-spaced divider, appears only when
                // createdBySource is non-empty.
                HorizontalDivider(
                    modifier = Modifier.padding(top = AppDimensions.spacingXl, bottom = AppDimensions.spacingMd),
                    thickness = 1.dp,
                    color = colors.divider
                )
                Row(verticalAlignment = Alignment.Top) {
                    Text(
                        text = "发布来源：",
                        color = colors.textTertiary,
                        fontSize = AppDimensions.fontXs,
                    )
                    // The known source codes "admin" and "app" map to display labels. Any other
                    // value is shown exactly as received.
                    Text(
                        text = when (detail.createdBySource) {
                            "admin" -> "管理后台"
                            "app" -> "APP端"
                            else -> detail.createdBySource
                        },
                        color = colors.textSecondary,
                        fontSize = AppDimensions.fontXs,
                    )
                }
            }
        }

        // 业务按钮
        bizAction?.let { action ->
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = AppDimensions.spacingLg)
                    .height(44.dp)
                    .background(
                        color = colors.primary,
                        shape = RoundedCornerShape(AppDimensions.radiusFull)
                    )
                    .clickable {
                        // Navigation passes exactly one parameter, built from the action's
                        // paramKey and paramValue. For example, key "id" with value "42" gives the
                        // map {id=42} for the pushed route.
                        AppNav.push(action.route, mapOf(action.paramKey to action.paramValue))
                    },
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = action.label,
                    color = colors.textInverse,
                    fontSize = AppDimensions.fontBase,
                    fontWeight = FontWeight.Medium,
                )
            }
        }
    }
}

/**
 * A centred spinner with a loading caption. It fills whatever space the caller's modifier gives
 * it, which here is the weighted area below the top bar.
 */
@Composable
private fun DetailLoadingView(modifier: Modifier = Modifier) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        CircularProgressIndicator(
            modifier = Modifier.size(40.dp),
            color = AppTheme.colors.primary,
            strokeWidth = 3.dp,
        )
        Text(
            text = "加载中...",
            color = AppTheme.colors.textTertiary,
            modifier = Modifier.padding(top = AppDimensions.spacingMd),
            fontSize = AppDimensions.fontSm,
        )
    }
}

/**
 * A centred error state. An empty message falls back to "加载失败" (load failed), so the view always
 * shows some text above the retry control.
 */
@Composable
private fun DetailErrorView(
    message: String,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier
) {
    val colors = AppTheme.colors
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(text = "⚠️", fontSize = 48.sp)
        Text(
            text = message.ifEmpty { "加载失败" },
            color = colors.textSecondary,
            fontSize = AppDimensions.fontBase,
            textAlign = TextAlign.Center,
            modifier = Modifier.padding(top = AppDimensions.spacingMd),
        )
        // Background and border are applied before clickable, and the inner padding comes after
        // it. As a result the tappable area covers the whole bordered shape, padding included, not
        // just the glyphs of "重试" (retry).
        Text(
            text = "重试",
            color = colors.textOrange,
            fontSize = AppDimensions.fontBase,
            modifier = Modifier
                .padding(top = AppDimensions.spacingLg)
                .background(
                    color = colors.card,
                    shape = RoundedCornerShape(AppDimensions.radiusLg)
                )
                .border(
                    width = 1.dp,
                    color = colors.primary,
                    shape = RoundedCornerShape(AppDimensions.radiusLg)
                )
                .clickable { onRetry() }
                .padding(horizontal = AppDimensions.spacingXl, vertical = AppDimensions.spacingSm),
        )
    }
}
