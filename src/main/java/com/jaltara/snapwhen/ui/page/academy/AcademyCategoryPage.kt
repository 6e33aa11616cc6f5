/*
 * Renders one knowledge category as a screen. It looks the category up by id and shows a gradient
 * header, one tappable card per lesson and a bottom call-to-action row, or a failure message when
 * the lookup yields null. AcademyCategoryPage handles the layout and navigation and hands the
 * header to CategoryHeader and each lesson row to LessonCard. LessonCard colours its difficulty
 * pill through difficultyColor and difficultyBg, which must agree on the same label set. All
 * navigation goes through AppNav: a card pushes "LessonDetail" with the category and lesson ids,
 * and the CTA pops this page and then sets SnapwhenAppState.currentTab to 0.
 */
package com.jaltara.snapwhen.ui.page.academy

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.jaltara.snapwhen.app.SnapwhenAppState
import com.jaltara.snapwhen.data.model.KnowledgeCategory
import com.jaltara.snapwhen.data.model.KnowledgeLesson
import com.jaltara.snapwhen.data.model.getKnowledgeCategory
import com.jaltara.snapwhen.ui.nav.AppNav
import com.jaltara.snapwhen.ui.page.ScaffoldBackground
import com.jaltara.snapwhen.ui.page.TopBar
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme
import com.jaltara.snapwhen.ui.theme.parseColorToken

/**
 * 课程分类页。
 *
 * 渐变 header + 课程卡片列表 + 底部 CTA。
 */
@Composable
fun AcademyCategoryPage(categoryId: String) {
    // The result is nullable. A null category drives both the fallback "课程" title and the failure
    // branch below, while a non-null one is smart-cast for the rest of the else branch.
    val category = getKnowledgeCategory(categoryId)

    ScaffoldBackground {
        // Modifier order matters here. fillMaxSize takes the whole screen, wrapContentWidth then
        // lets the column be narrower and centres it, and widthIn caps it at contentMaxWidth, so
        // wide screens get a centred column instead of stretched content.
        Column(
            modifier = Modifier.fillMaxSize().systemBarsPadding()
                .wrapContentWidth()
                .widthIn(max = AppDimensions.contentMaxWidth),
        ) {
            TopBar(category?.categoryName ?: "课程", onBack = { AppNav.pop() }, true)

            if (category == null) {
                // weight(1f) makes this column take all height left under TopBar, which is what
                // lets Arrangement.Center put the message in the vertical middle.
                Column(
                    modifier = Modifier.fillMaxWidth().weight(1f),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Center,
                ) {
                    Text("课程内容加载失败", color = AppTheme.colors.textTertiary, fontSize = AppDimensions.fontBase)
                }
            } else {
                // weight(1f) bounds the scrolling column to the height below TopBar. The header,
                // lesson list and CTA therefore scroll together while TopBar stays fixed.
                Column(
                    modifier = Modifier.fillMaxWidth().weight(1f).verticalScroll(rememberScrollState())
                        .padding(bottom = AppDimensions.spacing3xl),
                ) {
                    // 渐变 header
                    CategoryHeader(category)

                    // 课程列表区标题
                    Row(
                        modifier = Modifier.fillMaxWidth()
                            .padding(start = AppDimensions.spacingXl, top = AppDimensions.spacingXl, bottom = AppDimensions.spacingMd),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text("📖", fontSize = 14.sp)
                        Text("课程列表", color = AppTheme.colors.textTertiary,
                            fontSize = AppDimensions.fontSm, fontWeight = FontWeight.Medium,
                            modifier = Modifier.padding(start = 6.dp))
                    }

                    // Cards follow the order of category.lessons, and an empty list leaves only
                    // the header, section title and CTA. Each click lambda captures the raw
                    // categoryId argument plus that card's own lessonId as the two route
                    // parameters.
                    category.lessons.forEach { lesson ->
                        LessonCard(lesson, onClick = { AppNav.push("LessonDetail", mapOf("categoryId" to categoryId, "lessonId" to lesson.lessonId)) })
                    }

                    // 底部 CTA
                    Row(
                        modifier = Modifier.fillMaxWidth()
                            .padding(start = AppDimensions.spacingXl, top = AppDimensions.spacingXl, end = AppDimensions.spacingXl)
                            .background(AppTheme.colors.primaryLighter, RoundedCornerShape(AppDimensions.radiusLg))
                            .clickable { AppNav.pop(); SnapwhenAppState.currentTab = 0 }
                            .padding(AppDimensions.spacingLg),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The enclosing row's click first pops this page and only then sets
                        // currentTab to 0. Its background sits between the outer start/top/end
                        // padding and the inner spacingLg padding, so the tinted, clickable area
                        // excludes the outer margin.
                        Text("🌇", fontSize = AppDimensions.fontLg)
                        Text(
                            "去拍摄日历查看近期日落窗口",
                            modifier = Modifier.weight(1f).padding(start = AppDimensions.spacingSm),
                            color = AppTheme.colors.textOrange,
                            fontSize = AppDimensions.fontSm,
                            fontWeight = FontWeight.Medium,
                        )
                        Text("→", color = AppTheme.colors.textOrange, fontSize = 14.sp)
                    }
                }
            }
        }
    }
}

@Composable
private fun CategoryHeader(category: KnowledgeCategory) {
    // Gradient colours come from the category's tokens, with primary and primaryDark passed to
    // parseColorToken as fallbacks. linearGradient with no offsets runs from the top-left to the
    // bottom-right of the box. The first padding acts as a margin outside the rounded background,
    // and the last padding insets the text.
    Box(
        modifier = Modifier.fillMaxWidth()
            .padding(start = AppDimensions.spacingXl, top = AppDimensions.spacingSm, end = AppDimensions.spacingXl)
            .background(
                Brush.linearGradient(
                    listOf(
                        parseColorToken(category.gradientStart, AppTheme.colors.primary),
                        parseColorToken(category.gradientEnd, AppTheme.colors.primaryDark),
                    ),
                ),
                RoundedCornerShape(AppDimensions.radius2xl),
            )
            .padding(AppDimensions.spacingXl),
    ) {
        Column {
            Text(category.emoji, fontSize = 48.sp, modifier = Modifier.padding(bottom = AppDimensions.spacingMd))
            Text(category.categoryName, color = Color.White, fontSize = AppDimensions.fontXl,
                fontWeight = FontWeight.Bold, modifier = Modifier.padding(bottom = 6.dp))
            Text(category.description, color = Color.White.copy(alpha = 0.85f),
                fontSize = AppDimensions.fontSm, modifier = Modifier.padding(bottom = AppDimensions.spacingMd))
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The count and duration are printed from stored category fields, not computed
                // from category.lessons. For example, a lessonCount of 5 reads "共5节课" whatever
                // number of cards is listed.
                Text("📖 共${category.lessonCount}节课", color = Color.White.copy(alpha = 0.7f), fontSize = AppDimensions.fontXs)
                Text("·", color = Color.White.copy(alpha = 0.7f), fontSize = AppDimensions.fontXs, modifier = Modifier.padding(horizontal = 6.dp))
                Text("⏱ 预计学习${category.durationMinutes}分钟", color = Color.White.copy(alpha = 0.7f), fontSize = AppDimensions.fontXs)
            }
        }
    }
}

@Composable
private fun LessonCard(lesson: KnowledgeLesson, onClick: () -> Unit) {
    // Padding before background and clickable is the gap between cards (start, end and the bottom
    // spacing to the next card), so taps there do nothing. Padding after clickable is inside the
    // card and still responds to taps.
    Row(
        modifier = Modifier.fillMaxWidth()
            .padding(start = AppDimensions.spacingXl, end = AppDimensions.spacingXl, bottom = AppDimensions.spacingMd)
            .background(AppTheme.colors.card, RoundedCornerShape(AppDimensions.radiusLg))
            .clickable { onClick() }
            .padding(AppDimensions.spacingLg),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // 推荐标记
        if (lesson.recommended) {
            // This 3dp bar is added only for recommended lessons. It sits before the fixed 52dp
            // difficulty column, so recommended cards push their content 3dp further right.
            Box(
                modifier = Modifier.width(3.dp).height(40.dp)
                    .background(AppTheme.colors.primary, RoundedCornerShape(2.dp)),
            )
        }

        // 难度标签
        Column(horizontalAlignment = Alignment.CenterHorizontally, modifier = Modifier.width(52.dp)) {
            // For example, "入门" gets success text on successBg and "进阶" gets primary on
            // primaryLighter. Any other label uses danger on dangerBg.
            Text(
                lesson.difficulty,
                modifier = Modifier
                    .background(difficultyBg(lesson.difficulty), RoundedCornerShape(AppDimensions.radiusFull))
                    .padding(horizontal = 10.dp, vertical = 3.dp),
                color = difficultyColor(lesson.difficulty),
                fontSize = AppDimensions.fontXs,
                fontWeight = FontWeight.Medium,
            )
            // A second recommended marker under the pill. It uses the same flag as the side bar,
            // so the two always appear together.
            if (lesson.recommended) {
                Row(modifier = Modifier.padding(top = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text("⭐", fontSize = 9.sp)
                    Text("推荐", color = AppTheme.colors.warning, fontSize = 9.sp)
                }
            }
        }

        // 课程信息
        Column(modifier = Modifier.weight(1f).padding(start = AppDimensions.spacingMd)) {
            // Title and summary are each capped at one line with an ellipsis, so long text cannot
            // grow the card's height.
            Text(lesson.title, color = AppTheme.colors.textPrimary, fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(lesson.summary, color = AppTheme.colors.textSecondary, fontSize = 13.sp,
                maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.padding(top = 2.dp))
        }

        // 箭头
        Text("›", color = AppTheme.colors.textTertiary, fontSize = 18.sp)
    }
}

@Composable
fun difficultyColor(difficulty: String): Color = when (difficulty) {
    "入门" -> AppTheme.colors.success
    "进阶" -> AppTheme.colors.primary
    else -> AppTheme.colors.danger
}

/**
 * Keep these branches in step with difficultyColor so each label's text colour and pill background
 * stay paired.
 */
@Composable
fun difficultyBg(difficulty: String): Color = when (difficulty) {
    "入门" -> AppTheme.colors.successBg
    "进阶" -> AppTheme.colors.primaryLighter
    else -> AppTheme.colors.dangerBg
}
