/*
 * Builds the AI assistant chat screen around an AiGuideState kept for the page's lifetime. One
 * effect runs init once, another scrolls whenever the state's revision changes, and a third shows
 * and then clears any pending toast text. The list always starts with a welcome card of suggested
 * questions, then user and assistant messages keyed by id, then a trailing spacer. Question chips,
 * follow-ups and the input bar all call the same state.send; the chips and the send button are
 * disabled while state.responding is true. Clearing the chat goes through requestClear and a
 * confirmation dialog that calls confirmClear.
 */
package com.jaltara.snapwhen.ui.page.academy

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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.data.model.AiGuideActionStyle
import com.jaltara.snapwhen.data.model.AiGuideBlock
import com.jaltara.snapwhen.data.model.AiGuideBlockType
import com.jaltara.snapwhen.data.model.AiGuideMessage
import com.jaltara.snapwhen.data.model.AiGuideMessageStatus
import com.jaltara.snapwhen.data.model.AiGuideRole
import com.jaltara.snapwhen.data.model.AI_GUIDE_MAX_INPUT_LENGTH
import com.jaltara.snapwhen.data.model.parseBoldSegments
import com.jaltara.snapwhen.ui.nav.AppNav
import com.jaltara.snapwhen.ui.page.ScaffoldBackground
import com.jaltara.snapwhen.ui.page.TopBar
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

/**
 * AI 助手：欢迎语 + 快捷问题、流式回答（文字 / 步骤 / 提示 / 跳转按钮 / 追问）、输入栏与清空对话。
 */
@Composable
fun AiGuidePage() {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Remembered without keys, so the conversation survives recompositions. The state gets the
    // page's composition-bound coroutine scope.
    val state = remember { AiGuideState(scope) }
    val listState = rememberLazyListState()

    // 同步 FAQ 并恢复上次会话
    LaunchedEffect(Unit) { state.init() }

    // 消息更新时滚到底部
    LaunchedEffect(state.revision) {
        // The welcome card is item 0, so message i sits at index i + 1. With 3 messages, index 3
        // is the last message, and the trailing spacer is index 4.
        if (state.messages.isNotEmpty()) listState.animateScrollToItem(state.messages.size)
    }

    // Keyed on the text, so each new message is shown once. Setting it back to null removes this
    // effect, and the same text set again later shows again.
    state.toastMessage?.let { msg ->
        LaunchedEffect(msg) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
            state.toastMessage = null
        }
    }

    ScaffoldBackground {
        Column(
            modifier = Modifier.fillMaxSize().systemBarsPadding().wrapContentWidth().widthIn(max = AppDimensions.contentMaxWidth)
        ) {
            // The "清空" action only asks the state. The dialog below appears when
            // state.showClearDialog becomes true.
            TopBar("AI 助手", { AppNav.pop() }, true, true, AppTheme.colors.card) {
                Text(
                    "清空",
                    color = AppTheme.colors.textPrimary,
                    fontSize = AppDimensions.fontSm,
                    modifier = Modifier.clickable { state.requestClear() }
                )
            }

            // weight(1f) gives the list all the height left after the top bar and input bar, which
            // keeps the input bar pinned to the bottom.
            LazyColumn(
                modifier = Modifier.fillMaxWidth().weight(1f).padding(horizontal = AppDimensions.spacingLg),
                state = listState,
                verticalArrangement = Arrangement.spacedBy(AppDimensions.spacingMd)
            ) {
                item { WelcomeCard(state.avatarChar, state.faqQuestions, enabled = !state.responding, onAsk = { state.send(it) }) }
                // Keys let items keep their identity while a streaming message updates. LazyColumn
                // requires keys to be unique, so two messages with the same id would fail at
                // runtime.
                items(state.messages, key = { it.id }) { msg ->
                    if (msg.role == AiGuideRole.USER) UserBubble(msg.content)
                    else AssistantBubble(
                        msg = msg,
                        avatarChar = state.avatarChar,
                        isLast = msg.id == state.messages.lastOrNull()?.id,
                        enabled = !state.responding,
                        onAction = { state.onActionClick(it) },
                        onAsk = { state.send(it) }
                    )
                }
                item { Box(Modifier.height(AppDimensions.spacingLg)) }
            }

            InputBar(
                text = state.inputText,
                responding = state.responding,
                onChange = { state.inputText = it.take(AI_GUIDE_MAX_INPUT_LENGTH) },
                onSend = { state.send(state.inputText) }
            )
        }
    }

    // Dismissing or cancelling only hides the dialog. Only the confirm button calls confirmClear.
    if (state.showClearDialog) {
        AlertDialog(
            onDismissRequest = { state.showClearDialog = false },
            confirmButton = { TextButton(onClick = { state.confirmClear() }) { Text("清空", color = AppTheme.colors.danger) } },
            dismissButton = { TextButton(onClick = { state.showClearDialog = false }) { Text("取消") } },
            title = { Text("清空对话", fontSize = AppDimensions.fontLg, fontWeight = FontWeight.SemiBold) },
            text = { Text("清空后对话记录将无法恢复，确认清空？", fontSize = AppDimensions.fontBase) }
        )
    }
}

// ── 头像圆 ──
@Composable
private fun GuideAvatar(char: String) {
    Box(
        modifier = Modifier.size(32.dp).background(AppTheme.colors.primary, CircleShape),
        contentAlignment = Alignment.Center
    ) {
        Text(char, color = AppTheme.colors.textInverse, fontSize = AppDimensions.fontBase, fontWeight = FontWeight.Bold)
    }
}

// ── 欢迎卡片 + 快捷问题 ──
@Composable
private fun WelcomeCard(avatarChar: String, questions: List<String>, enabled: Boolean, onAsk: (String) -> Unit) {
    val colors = AppTheme.colors
    Column(
        modifier = Modifier.fillMaxWidth().padding(top = AppDimensions.spacingLg)
            .background(colors.card, RoundedCornerShape(AppDimensions.radiusLg))
            .padding(AppDimensions.spacingLg)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            GuideAvatar(avatarChar)
            Text(
                "你好，我是 AI 助手，可以帮你使用日落预测、学习拍摄技巧。",
                color = colors.textPrimary,
                fontSize = AppDimensions.fontBase,
                modifier = Modifier.padding(start = AppDimensions.spacingMd)
            )
        }
        Text("大家都在问", color = colors.textTertiary, fontSize = AppDimensions.fontSm, modifier = Modifier.padding(top = AppDimensions.spacingMd))
        questions.forEach { q -> QuestionChip(q, enabled, onAsk) }
    }
}

@Composable
private fun QuestionChip(question: String, enabled: Boolean, onAsk: (String) -> Unit) {
    // With `enabled` false the chip still draws normally but ignores taps. clickable sits between
    // the background and the inner padding, so the whole pill responds.
    Text(
        question,
        color = AppTheme.colors.textOrange,
        fontSize = AppDimensions.fontSm,
        modifier = Modifier.padding(top = AppDimensions.spacingSm)
            .background(AppTheme.colors.primaryLighter, RoundedCornerShape(AppDimensions.radiusFull))
            .clickable(enabled = enabled) { onAsk(question) }
            .padding(horizontal = AppDimensions.spacingMd, vertical = AppDimensions.spacingXs)
    )
}

// ── 用户消息 ──
@Composable
private fun UserBubble(text: String) {
    // Aligned to the end. The 48dp start padding keeps long user messages from reaching the left
    // edge.
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
        Text(
            text,
            color = AppTheme.colors.textInverse,
            fontSize = AppDimensions.fontBase,
            modifier = Modifier.padding(start = 48.dp)
                .background(AppTheme.colors.primary, RoundedCornerShape(AppDimensions.radiusLg))
                .padding(horizontal = AppDimensions.spacingMd, vertical = AppDimensions.spacingSm)
        )
    }
}

// ── AI 回答：按块渲染，最后一条带追问 ──
@Composable
private fun AssistantBubble(
    msg: AiGuideMessage,
    avatarChar: String,
    isLast: Boolean,
    enabled: Boolean,
    onAction: (String) -> Unit,
    onAsk: (String) -> Unit
) {
    val colors = AppTheme.colors
    // The end padding is the mirror of UserBubble's start inset, so assistant replies stay off the
    // right edge.
    Row(modifier = Modifier.fillMaxWidth().padding(end = AppDimensions.spacingXl), verticalAlignment = Alignment.Top) {
        GuideAvatar(avatarChar)
        Column(
            modifier = Modifier.padding(start = AppDimensions.spacingSm)
                .background(colors.card, RoundedCornerShape(AppDimensions.radiusLg))
                .padding(AppDimensions.spacingMd)
        ) {
            // The placeholder appears only while streaming with no blocks yet. A finished message
            // with no blocks shows an empty bubble.
            if (msg.blocks.isEmpty() && msg.status == AiGuideMessageStatus.STREAMING) {
                Text("正在思考...", color = colors.textTertiary, fontSize = AppDimensions.fontSm)
            }
            // Two passes keep the original order within each group. For example, blocks [TEXT,
            // ACTION, STEP] render as TEXT, STEP, then the ACTION button.
            msg.blocks.filter { it.type != AiGuideBlockType.ACTION }.forEach { GuideBlock(it) }
            // 跳转按钮集中放在回答末尾
            msg.blocks.filter { it.type == AiGuideBlockType.ACTION }.forEach { ActionButton(it, onAction) }
            // Follow-ups need all three conditions: last message, status DONE and a non-empty
            // list. They disappear from older replies once a newer message arrives.
            if (isLast && msg.status == AiGuideMessageStatus.DONE && msg.followUps.isNotEmpty()) {
                Text("你可能还想问", color = colors.textTertiary, fontSize = AppDimensions.fontXs, modifier = Modifier.padding(top = AppDimensions.spacingMd))
                msg.followUps.forEach { QuestionChip(it, enabled, onAsk) }
            }
        }
    }
}

@Composable
private fun GuideBlock(block: AiGuideBlock) {
    val colors = AppTheme.colors
    when (block.type) {
        AiGuideBlockType.TEXT -> BoldText(block.content, Modifier.padding(top = 2.dp))
        // The step badge shows block.index as given; nothing here renumbers steps.
        AiGuideBlockType.STEP -> Row(modifier = Modifier.padding(top = AppDimensions.spacingSm), verticalAlignment = Alignment.Top) {
            Box(Modifier.size(20.dp).background(colors.primaryLighter, CircleShape), contentAlignment = Alignment.Center) {
                Text(block.index.toString(), color = colors.textOrange, fontSize = AppDimensions.fontXs, fontWeight = FontWeight.Bold)
            }
            BoldText(block.content, Modifier.padding(start = AppDimensions.spacingSm))
        }
        AiGuideBlockType.TIP -> Row(
            modifier = Modifier.fillMaxWidth().padding(top = AppDimensions.spacingSm)
                .background(if (block.level == "warning") colors.warningBg else colors.infoBg, RoundedCornerShape(AppDimensions.radiusMd))
                .padding(AppDimensions.spacingSm),
            verticalAlignment = Alignment.Top
        ) {
            Text(if (block.level == "warning") "⚠️" else "💡", fontSize = AppDimensions.fontSm)
            BoldText(block.content, Modifier.padding(start = AppDimensions.spacingXs), fontSize = AppDimensions.fontSm)
        }
        // 未知块类型不渲染
        else -> {}
    }
}

/** `**粗体**` 分段渲染。 */
@Composable
private fun BoldText(text: String, modifier: Modifier = Modifier, fontSize: TextUnit = AppDimensions.fontBase) {
    // Each segment from parseBoldSegments is appended in order, and only segments flagged bold are
    // wrapped in a bold span.
    val segments = parseBoldSegments(text)
    Text(
        buildAnnotatedString {
            segments.forEach { seg ->
                if (seg.bold) withStyle(SpanStyle(fontWeight = FontWeight.Bold)) { append(seg.content) } else append(seg.content)
            }
        },
        color = AppTheme.colors.textPrimary,
        fontSize = fontSize,
        lineHeight = 22.sp,
        modifier = modifier
    )
}

@Composable
private fun ActionButton(block: AiGuideBlock, onAction: (String) -> Unit) {
    val colors = AppTheme.colors
    // A primary action is filled; any other style is outlined on the card colour. The border is
    // drawn in both cases.
    val primary = block.style == AiGuideActionStyle.PRIMARY
    Text(
        "${block.text} ›",
        color = if (primary) colors.textInverse else colors.textOrange,
        fontSize = AppDimensions.fontSm,
        fontWeight = FontWeight.Medium,
        modifier = Modifier.padding(top = AppDimensions.spacingSm)
            .background(if (primary) colors.primary else colors.card, RoundedCornerShape(AppDimensions.radiusFull))
            .border(1.dp, colors.primary, RoundedCornerShape(AppDimensions.radiusFull))
            .clickable { onAction(block.route) }
            .padding(horizontal = AppDimensions.spacingMd, vertical = AppDimensions.spacingXs)
    )
}

// ── 输入栏 ──
@Composable
private fun InputBar(text: String, responding: Boolean, onChange: (String) -> Unit, onSend: () -> Unit) {
    val colors = AppTheme.colors
    Row(
        modifier = Modifier.fillMaxWidth().background(colors.card)
            .padding(horizontal = AppDimensions.spacingLg, vertical = AppDimensions.spacingSm),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier.weight(1f).height(40.dp)
                .background(colors.backgroundSecondary, RoundedCornerShape(AppDimensions.radiusFull))
                .padding(horizontal = AppDimensions.spacingMd),
            contentAlignment = Alignment.CenterStart
        ) {
            // The hint is drawn under the text field in the same Box, and only while the text is
            // empty.
            if (text.isEmpty()) Text("输入你的问题", color = colors.textTertiary, fontSize = AppDimensions.fontBase)
            BasicTextField(
                value = text,
                onValueChange = onChange,
                singleLine = true,
                textStyle = TextStyle(color = colors.textPrimary, fontSize = AppDimensions.fontBase),
                modifier = Modifier.fillMaxWidth()
            )
        }
        // Whitespace-only input counts as blank, so "   " cannot be sent. While responding, the
        // button shows "回答中" in grey and ignores taps.
        val canSend = text.isNotBlank() && !responding
        Text(
            if (responding) "回答中" else "发送",
            color = colors.textInverse,
            fontSize = AppDimensions.fontSm,
            fontWeight = FontWeight.Medium,
            modifier = Modifier.padding(start = AppDimensions.spacingSm)
                .background(if (canSend) colors.primary else colors.statusGray, RoundedCornerShape(AppDimensions.radiusFull))
                .clickable(enabled = canSend, onClick = onSend)
                .padding(horizontal = AppDimensions.spacingLg, vertical = AppDimensions.spacingSm)
        )
    }
}
