/*
 * Renders the detail screen for one lesson, chosen by the categoryId and lessonId route arguments.
 * LessonDetailPage looks up the category, the lesson and its position in the data layer, then
 * passes plain values down to LessonHeader, LessonSectionBlock (which uses ParamTable and the
 * color helpers) and LessonNavigation. The child composables and helpers keep no state of their
 * own. The bookmark flag is the only mutable state and lives in memory for the current lessonId.
 * Previous/next moves go through AppNav.replace, and the bottom card pops the page and switches
 * the app-wide tab.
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.app.SnapwhenAppState
import com.jaltara.snapwhen.data.model.LessonSection
import com.jaltara.snapwhen.data.model.PhotoParam
import com.jaltara.snapwhen.data.model.getKnowledgeCategory
import com.jaltara.snapwhen.data.model.getLessonById
import com.jaltara.snapwhen.data.model.getLessonIndex
import com.jaltara.snapwhen.ui.nav.AppNav
import com.jaltara.snapwhen.ui.page.ScaffoldBackground
import com.jaltara.snapwhen.ui.page.TopBar
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme
import com.jaltara.snapwhen.ui.theme.parseColorToken

@Composable
fun LessonDetailPage(categoryId: String, lessonId: String) {
  // The context is read here, during composition, because the clickable lambda that shows the
  // Toast is not composable and cannot read LocalContext itself.
  val context = LocalContext.current
  // Each lookup is keyed by the route arguments, so it runs again only when they change, not on
  // each recomposition such as a bookmark toggle.
  val category = remember(categoryId) { getKnowledgeCategory(categoryId) }
  val lesson =
    remember(categoryId, lessonId) { getLessonById(categoryId, lessonId) }
  // lessonIndex is used below as a position in category.lessons, and a negative value is treated
  // as not found by the hasNext check.
  val lessonIndex =
    remember(categoryId, lessonId) { getLessonIndex(categoryId, lessonId) }
  // Keying on lessonId means a lesson reached through replace starts unbookmarked; nothing here
  // stores the flag, so it is lost when the page leaves composition.
  var bookmarked by remember(lessonId) { mutableStateOf(false) }
  // Remembered without keys, so TopBar gets the same lambda instance on each recomposition.
  val onBack = remember { { AppNav.pop() } }

  ScaffoldBackground {
    Column(modifier = Modifier.fillMaxSize().systemBarsPadding().wrapContentWidth().widthIn(max = AppDimensions.contentMaxWidth)) {
      TopBar(
        title = "课程",
        onBack = onBack,
        true,
        background = AppTheme.colors.card,
        action = {
          // Bookmark toggle
          Text(
            text = if (bookmarked) "★" else "☆",
            color = AppTheme.colors.textOrange,
            fontSize = AppDimensions.fontLg,
            modifier = Modifier.clickable {
              // The Toast message is chosen from the value just after the flip, so it reports the
              // new state.
              bookmarked = !bookmarked
              Toast.makeText(context, if (bookmarked) "已收藏" else "已取消收藏", Toast.LENGTH_SHORT).show()
            },
          )
        },
      )

      // If either lookup fails, a centered message fills the remaining height and return@Column
      // leaves the outer Column lambda, so nothing below draws while TopBar stays usable for going
      // back.
      if (lesson == null || category == null) {
        Column(modifier = Modifier.fillMaxWidth().weight(1f), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
          Text(text = "课程内容加载失败", color = AppTheme.colors.textTertiary, fontSize = AppDimensions.fontBase)
        }
        return@Column
      }

      // weight(1f) gives this column the height left under TopBar, and verticalScroll lets long
      // lessons scroll inside that space.
      Column(modifier = Modifier.fillMaxWidth().weight(1f).verticalScroll(rememberScrollState()).padding(bottom = AppDimensions.spacing3xl)) {
        LessonHeader(
          title = lesson.title,
          difficulty = lesson.difficulty,
          readingMinutes = lesson.readingMinutes,
          categoryLabel = "${category.emoji} ${category.categoryName}",
        )
        // Only the first section gets the smaller top gap, since it follows the header directly.
        lesson.sections.forEachIndexed { index, section -> LessonSectionBlock(section = section, isFirst = index == 0) }

        HorizontalDivider(modifier = Modifier.padding(horizontal = AppDimensions.spacingXl, vertical = AppDimensions.spacingXl), thickness = 1.dp, color = AppTheme.colors.divider)

        // Example with 5 lessons: index 0 gives hasPrev false and hasNext true, index 4 gives true
        // and false, and index -1 gives false for both.
        val hasPrev = lessonIndex > 0
        val hasNext = lessonIndex >= 0 && lessonIndex < category.lessons.size - 1
        // The lambda checks the bounds again before indexing, so category.lessons[lessonIndex - 1]
        // is only read when that index exists; the keys rebuild it when the lesson or category
        // changes.
        val onPrev = remember(lessonIndex, categoryId, category) {
          {
            if (lessonIndex > 0) {
              // Navigates to the lesson just before this one in category.lessons, keeping the same
              // categoryId and passing that lesson's lessonId.
              AppNav.replace("LessonDetail", mapOf("categoryId" to categoryId, "lessonId" to category.lessons[lessonIndex - 1].lessonId))
            }
          }
        }
        val onNext = remember(category, lessonIndex, categoryId) {
          {
            // Same bound as hasNext, so lessonIndex + 1 is always a valid index when the call is
            // made.
            if (lessonIndex >= 0 && lessonIndex < category.lessons.size - 1) {
              AppNav.replace("LessonDetail", mapOf("categoryId" to categoryId, "lessonId" to category.lessons[lessonIndex + 1].lessonId))
            }
          }
        }
        LessonNavigation(hasPrev = hasPrev, hasNext = hasNext, onPrev = onPrev, onNext = onNext)

        // The page is popped first and then currentTab is set to 0 on the shared app state.
        val onContinue = remember {
          {
            AppNav.pop()
            SnapwhenAppState.currentTab = 0
          }
        }
        // Outer padding comes before background and border, so it forms a margin outside the card;
        // clickable sits before the inner padding, so the whole card, padding included, takes the
        // tap.
        Row(
          modifier = Modifier.fillMaxWidth().padding(start = AppDimensions.spacingXl, end = AppDimensions.spacingXl, bottom = AppDimensions.spacingLg).background(AppTheme.colors.card, RoundedCornerShape(AppDimensions.radiusLg)).border(1.5.dp, AppTheme.colors.primary, RoundedCornerShape(AppDimensions.radiusLg)).clickable(onClick = onContinue).padding(AppDimensions.spacingLg),
          verticalAlignment = Alignment.CenterVertically,
        ) {
          Text("🌇", fontSize = AppDimensions.fontLg)
          // weight(1f) lets the label take the free width and pushes the arrow to the right end.
          Text(text = "查看今日日落评估", color = AppTheme.colors.textOrange, fontSize = AppDimensions.fontBase, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f).padding(start = 10.dp))
          Text(text = "→", color = AppTheme.colors.textOrange, fontSize = 14.sp)
        }
      }
    }
  }
}

@Composable
private fun LessonHeader(title: String, difficulty: String, readingMinutes: Int, categoryLabel: String) {
  val colors = AppTheme.colors
  Column(modifier = Modifier.fillMaxWidth().background(colors.card).padding(start = AppDimensions.spacingXl, top = AppDimensions.spacingXl, end = AppDimensions.spacingXl, bottom = AppDimensions.spacingLg)) {
    // The pill's background and dot/text colors come from difficultyBg and difficultyColor, both
    // keyed on the raw difficulty string.
    Row(modifier = Modifier.background(difficultyBg(difficulty), RoundedCornerShape(AppDimensions.radiusFull)).padding(horizontal = 10.dp, vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
      Box(modifier = Modifier.size(6.dp).background(difficultyColor(difficulty), CircleShape))
      Text(text = difficulty, color = difficultyColor(difficulty), fontSize = AppDimensions.fontXs, fontWeight = FontWeight.Medium, modifier = Modifier.padding(start = 4.dp))
    }
    Text(text = title, color = colors.textPrimary, fontSize = AppDimensions.fontXl, fontWeight = FontWeight.Bold, modifier = Modifier.padding(top = AppDimensions.spacingMd))
    Row(modifier = Modifier.padding(top = AppDimensions.spacingMd), verticalAlignment = Alignment.CenterVertically) {
      // readingMinutes is inserted into the text as given, with no rounding or bounds.
      Text(text = "📖 约${readingMinutes}分钟阅读", color = colors.textTertiary, fontSize = AppDimensions.fontSm)
      Text(text = "|", color = colors.border, fontSize = AppDimensions.fontSm, modifier = Modifier.padding(horizontal = AppDimensions.spacingMd))
      Text(text = categoryLabel, color = colors.textTertiary, fontSize = AppDimensions.fontSm)
    }
  }
}

@Composable
private fun LessonSectionBlock(section: LessonSection, isFirst: Boolean) {
  val colors = AppTheme.colors
  // The first section uses spacingLg on top and later ones use spacing2xl, which separates
  // sections more than the header gap.
  Column(modifier = Modifier.fillMaxWidth().padding(start = AppDimensions.spacingXl, top = if (isFirst) AppDimensions.spacingLg else AppDimensions.spacing2xl, end = AppDimensions.spacingXl)) {
    Row(verticalAlignment = Alignment.CenterVertically) {
      Box(modifier = Modifier.width(3.dp).height(16.dp).background(sectionAccent(section), RoundedCornerShape(2.dp)))
      Text(text = section.heading, color = colors.textPrimary, fontSize = AppDimensions.fontLg, fontWeight = FontWeight.Bold, modifier = Modifier.padding(start = AppDimensions.spacingSm))
    }
    // An empty content string draws nothing, so no padded blank line appears under the heading.
    if (section.content.isNotEmpty()) {
      Text(text = section.content, color = colors.textSecondary, fontSize = AppDimensions.fontBase, lineHeight = 26.sp, modifier = Modifier.padding(top = AppDimensions.spacingMd))
    }
    // The tip box shows only when tipText is non-null and non-empty; a null tipColor becomes
    // "orange", which falls to the else branch of tipBg and tipText, and a null tipIcon shows the
    // default icon.
    section.tipText?.takeIf(String::isNotEmpty)?.let { tipText ->
      val tipColor = section.tipColor ?: "orange"
      Row(modifier = Modifier.fillMaxWidth().padding(top = AppDimensions.spacingMd).background(tipBg(tipColor), RoundedCornerShape(AppDimensions.radiusLg)).padding(AppDimensions.spacingLg), verticalAlignment = Alignment.Top) {
        Text(text = section.tipIcon ?: "💡", fontSize = 18.sp)
        Text(text = tipText, color = tipText(tipColor), fontSize = 13.sp, lineHeight = 22.sp, modifier = Modifier.weight(1f).padding(start = 10.dp))
      }
    }
    // An empty params list draws no table card at all.
    if (section.params.isNotEmpty()) ParamTable(section.params)
    // Tips are numbered from 1: index 0 shows "1" and index 2 shows "3".
    section.tips.forEachIndexed { index, tip ->
      Row(modifier = Modifier.fillMaxWidth().padding(top = AppDimensions.spacingSm).background(colors.card, RoundedCornerShape(AppDimensions.radiusLg)).padding(AppDimensions.spacingMd), verticalAlignment = Alignment.Top) {
        Box(modifier = Modifier.size(24.dp).background(colors.primaryLighter, CircleShape), contentAlignment = Alignment.Center) {
          Text(text = (index + 1).toString(), color = colors.textOrange, fontSize = AppDimensions.fontXs, fontWeight = FontWeight.Bold)
        }
        Text(text = tip, color = colors.textSecondary, fontSize = AppDimensions.fontBase, lineHeight = 24.sp, modifier = Modifier.weight(1f).padding(start = AppDimensions.spacingMd))
      }
    }
  }
}

@Composable
private fun ParamTable(params: List<PhotoParam>) {
  val colors = AppTheme.colors
  Column(modifier = Modifier.fillMaxWidth().padding(top = AppDimensions.spacingSm).background(colors.card, RoundedCornerShape(AppDimensions.radiusLg))) {
    params.forEachIndexed { index, param ->
      Row(modifier = Modifier.fillMaxWidth().padding(horizontal = AppDimensions.spacingLg, vertical = AppDimensions.spacingMd), verticalAlignment = Alignment.CenterVertically) {
        // A fixed 48dp label column keeps the values lined up across rows.
        Text(text = param.label, color = colors.textPrimary, fontSize = 13.sp, fontWeight = FontWeight.Bold, modifier = Modifier.width(48.dp))
        Text(text = param.value, color = colors.textOrange, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
        // The note takes the rest of the row on one line and is cut with an ellipsis when it does
        // not fit.
        Text(text = param.note, color = colors.textTertiary, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f).padding(start = AppDimensions.spacingMd))
      }
      // Dividers go only between rows, so 3 params get 2 dividers and a single param gets none.
      if (index < params.size - 1) {
        Box(modifier = Modifier.fillMaxWidth().padding(horizontal = AppDimensions.spacingLg).height(1.dp).background(colors.borderLight))
      }
    }
  }
}

@Composable
private fun LessonNavigation(hasPrev: Boolean, hasNext: Boolean, onPrev: () -> Unit, onNext: () -> Unit) {
  val colors = AppTheme.colors
  Row(modifier = Modifier.fillMaxWidth().padding(horizontal = AppDimensions.spacingXl), horizontalArrangement = Arrangement.spacedBy(AppDimensions.spacingMd), verticalAlignment = Alignment.Top) {
    // With enabled = false the row ignores taps, and the text switches to textTertiary to show it.
    Row(modifier = Modifier.weight(1f).height(48.dp).background(colors.backgroundSecondary, RoundedCornerShape(AppDimensions.radiusFull)).clickable(enabled = hasPrev, onClick = onPrev), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
      Text(text = "‹ 上一课", color = if (hasPrev) colors.textPrimary else colors.textTertiary, fontSize = AppDimensions.fontBase)
    }
    // The next button gets the primary background only while a next lesson exists; otherwise it
    // matches the previous button's background.
    Row(modifier = Modifier.weight(1f).height(48.dp).background(if (hasNext) colors.primary else colors.backgroundSecondary, RoundedCornerShape(AppDimensions.radiusFull)).clickable(enabled = hasNext, onClick = onNext), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
      Text(text = "下一课 ›", color = if (hasNext) colors.textInverse else colors.textTertiary, fontSize = AppDimensions.fontBase)
    }
  }
}

/**
 * The accent bar is keyed on the same tipColor as the tip box, so the two match; a null or
 * unrecognized value gives primary.
 */
@Composable private fun sectionAccent(section: LessonSection): Color = when (section.tipColor) { "red" -> AppTheme.colors.danger; "blue" -> AppTheme.colors.sky; "green" -> AppTheme.colors.success; else -> AppTheme.colors.primary }
/**
 * Unrecognized names, including the "orange" default, map to primaryLighter.
 */
@Composable private fun tipBg(color: String): Color = when (color) { "red" -> AppTheme.colors.dangerBg; "blue" -> AppTheme.colors.skyLighter; "green" -> AppTheme.colors.successBg; else -> AppTheme.colors.primaryLighter }
/**
 * Blue and green text colors go through parseColorToken with a hex literal and the matching theme
 * color as the second argument, while red and the default use theme colors directly.
 */
@Composable private fun tipText(color: String): Color = when (color) { "red" -> AppTheme.colors.danger; "blue" -> parseColorToken("#2B7AAB", AppTheme.colors.sky); "green" -> parseColorToken("#1F7A4F", AppTheme.colors.success); else -> AppTheme.colors.primaryDark }
