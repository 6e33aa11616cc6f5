/*
 * Renders the detail screen for one appeal, driven by an AppealDetailState created for the given
 * appealId. The page asks that state to load when it enters composition, then reads its loading
 * flag, detail and toast message while it recomposes. It shows a spinner while loading, an error
 * view with retry when no detail is present, or otherwise a scrolling list of cards. Tapping an
 * evidence thumbnail writes its URL into page-local state that feeds the preview dialog, and
 * dismissing the dialog clears it.
 */
package com.jaltara.snapwhen.ui.page.appeal

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.app.SnapwhenAppState
import com.jaltara.snapwhen.data.model.AppealItem
import com.jaltara.snapwhen.data.model.getAppealStatusColor
import com.jaltara.snapwhen.data.model.getAppealStatusLabel
import com.jaltara.snapwhen.domain.util.isoToDateTimeText
import com.jaltara.snapwhen.ui.component.CachedImage
import com.jaltara.snapwhen.ui.component.PhotoPreviewDialog
import com.jaltara.snapwhen.ui.nav.AppNav
import com.jaltara.snapwhen.ui.page.ScaffoldBackground
import com.jaltara.snapwhen.ui.page.TopBar
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

/** 申诉证据截图网格列数。 */
private const val APPEAL_EVIDENCE_COLUMNS = 3

/**
 * Entry composable for the appeal detail route; it owns the state object and the preview URL and
 * passes data down to the private card composables below.
 */
@Composable
fun AppealDetailPage(appealId: String) {
  val context = LocalContext.current
  val scope = rememberCoroutineScope()
  // Keyed on appealId, so a different id builds a fresh state object while recompositions for the
  // same id keep the existing one.
  val state = remember(appealId) { AppealDetailState(scope, appealId) }
  // Holds the URL of the evidence image being previewed; the grid sets it and the dialog's dismiss
  // callback resets it.
  var previewUrl by remember { mutableStateOf("") }

  // Keyed on appealId, so load runs once per id when the page enters composition, not on every
  // recomposition.
  LaunchedEffect(appealId) { state.load() }

  // The effect is keyed on the message text and sets it back to null after showing it; without
  // that reset, a later identical message would not change the key and would not show.
  state.toastMessage?.let { msg ->
    LaunchedEffect(msg) {
      Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
      state.toastMessage = null
    }
  }

  ScaffoldBackground {
    // wrapContentWidth comes before widthIn, so on wide screens the column is capped at
    // contentMaxWidth and centred instead of stretching.
    Column(
        modifier =
            Modifier.fillMaxSize().systemBarsPadding().wrapContentWidth().widthIn(max = AppDimensions.contentMaxWidth),
    ) {
      TopBar(title = "申诉详情", onBack = { AppNav.pop() }, true, true, AppTheme.colors.card)
      // Copied into a local val so the else branch can use it as non-null; a property read through
      // another object would not smart-cast.
      val detail = state.detail
      // Loading is checked first, so a reload shows the spinner even while an older detail is
      // held; null detail after loading means failure.
      when {
        // weight(1f) gives the spinner all the height under the top bar, so it is centred in that
        // area.
        state.loading -> AppealDetailLoading(Modifier.fillMaxWidth().weight(1f))
        detail == null -> {
          AppealDetailError(onRetry = { state.load() }, modifier = Modifier.fillMaxWidth().weight(1f))
        }
        else -> {
          // The height is bounded by weight before verticalScroll is applied, which lets the
          // content scroll inside the remaining space.
          Column(
              modifier =
                  Modifier
                      .fillMaxWidth()
                      .weight(1f)
                      .verticalScroll(rememberScrollState())
                      .padding(
                          AppDimensions.spacingLg,
                          AppDimensions.spacingLg,
                          AppDimensions.spacingLg,
                          AppDimensions.spacing2xl,
                      ),
          ) {
            AppealStatusBanner(detail = detail)
            AppealInfoCard(title = "申诉理由") {
              Text(text = detail.content, color = AppTheme.colors.textPrimary, fontSize = AppDimensions.fontBase)
            }
            if (detail.evidence.isNotEmpty()) {
              AppealInfoCard(title = "证据截图") {
                AppealEvidenceGrid(urls = detail.evidence, onPreview = { previewUrl = it })
              }
            }
            // The snapshot is read as a JSON object; a missing snapshot, a missing "disposal" key
            // or a JSON null all become an empty string, which hides the card.
            val disposal = detail.disposalSnapshot?.get("disposal")?.jsonPrimitive?.contentOrNull.orEmpty()
            if (disposal.isNotEmpty()) {
              AppealInfoCard(title = "原处置动作") {
                Text(text = disposal, color = AppTheme.colors.textPrimary, fontSize = AppDimensions.fontBase)
              }
            }
            // Only these two status values show the result card; any other status shows none.
            if (detail.status == "upheld" || detail.status == "dismissed") {
              AppealHandleResultCard(detail)
            }
          }
        }
      }
    }
  }

  // Composed on every pass with the current previewUrl; the dismiss lambda writes the empty string
  // back.
  PhotoPreviewDialog(url = previewUrl) { previewUrl = "" }
}

/** 状态横幅卡：单据图标 + 标题 + 创建时间 + 状态芯片。 */
@Composable
private fun AppealStatusBanner(detail: AppealItem) {
  val colors = AppTheme.colors
  Row(
      modifier =
          Modifier.fillMaxWidth()
              .background(colors.card, RoundedCornerShape(AppDimensions.radiusLg))
              .padding(AppDimensions.cardPadding),
      verticalAlignment = Alignment.CenterVertically,
  ) {
    // Fixed 44dp tile with a rounded info background; the emoji is centred in it.
    Box(
        modifier =
            Modifier.size(44.dp)
                .background(colors.infoBg, RoundedCornerShape(AppDimensions.radiusLg)),
        contentAlignment = Alignment.Center,
    ) { Text(text = "📋", fontSize = AppDimensions.fontLg) }
    // weight(1f) lets the title column take the leftover width, pushing the status chip to the
    // right edge.
    Column(
        modifier = Modifier.weight(1f).padding(start = AppDimensions.spacingMd),
    ) {
      Text(
          text = "申诉单",
          color = colors.textPrimary,
          fontSize = AppDimensions.fontBase,
          fontWeight = FontWeight.Medium,
      )
      Text(
          text = isoToDateTimeText(detail.createdAt),
          modifier = Modifier.padding(top = 2.dp),
          color = colors.textTertiary,
          fontSize = AppDimensions.fontSm,
      )
    }
    // Label and colour both come from the raw status string; the colour also depends on the
    // app-wide dark-mode flag read during composition.
    Text(
        text = getAppealStatusLabel(detail.status),
        modifier =
            Modifier.background(colors.backgroundSecondary, RoundedCornerShape(AppDimensions.radiusFull))
                .padding(horizontal = AppDimensions.spacingSm, vertical = 2.dp),
        color = getAppealStatusColor(detail.status, SnapwhenAppState.darkModeEnabled),
        fontSize = AppDimensions.fontXs,
        fontWeight = FontWeight.Medium,
    )
  }
}

/** 信息卡：标题 + 内容。 */
@Composable
private fun AppealInfoCard(title: String, content: @Composable () -> Unit) {
  val colors = AppTheme.colors
  // The top padding sits before background, so it becomes a gap between cards; the padding after
  // background insets the content inside the card fill.
  Column(
      modifier =
          Modifier.fillMaxWidth()
              .padding(top = AppDimensions.spacingSm)
              .background(colors.card, RoundedCornerShape(AppDimensions.radiusLg))
              .padding(AppDimensions.cardPadding),
  ) {
    Text(
        text = title,
        modifier = Modifier.padding(bottom = AppDimensions.spacingSm),
        color = colors.textTertiary,
        fontSize = AppDimensions.fontSm,
    )
    content()
  }
}

/**
 * Shows a label and a value pushed to the right end of a full-width row, with the value in the
 * orange accent at extra-small size.
 */
@Composable
private fun NumberRow(label: String, value: String) {
  val colors = AppTheme.colors
  Row(
      modifier = Modifier.fillMaxWidth().padding(top = AppDimensions.spacingXs),
      horizontalArrangement = Arrangement.End,
      verticalAlignment = Alignment.Top,
  ) {
    Text(text = label, color = colors.textTertiary, fontSize = AppDimensions.fontXs)
    Text(
        text = value,
        color = colors.textOrange,
        fontSize = AppDimensions.fontXs,
        fontWeight = FontWeight.Medium,
    )
  }
}

/**
 * Lays the evidence URLs out in rows of APPEAL_EVIDENCE_COLUMNS square, rounded thumbnails; each
 * one reports its own URL to onPreview when tapped.
 */
@Composable
private fun AppealEvidenceGrid(urls: List<String>, onPreview: (String) -> Unit) {
  Column(modifier = Modifier.fillMaxWidth()) {
    // chunked splits the list into full rows plus a shorter last row, e.g. 7 URLs give rows of 3,
    // 3 and 1.
    urls.chunked(APPEAL_EVIDENCE_COLUMNS).forEach { rowItems ->
      Row(
          modifier = Modifier.fillMaxWidth().padding(bottom = AppDimensions.spacingSm),
          horizontalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm),
          verticalAlignment = Alignment.Top,
      ) {
        // Equal weight plus aspectRatio(1f) makes square cells; clip comes before clickable so the
        // touch ripple follows the rounded corners.
        rowItems.forEach { url ->
          CachedImage(
              url = url,
              modifier =
                  Modifier.weight(1f)
                      .aspectRatio(1f)
                      .clip(RoundedCornerShape(AppDimensions.radiusLg))
                      .clickable { onPreview(url) },
              contentScale = ContentScale.Crop,
          )
        }
        // Pads a short last row with weighted spacers, e.g. 1 image gets 2 spacers, so it keeps
        // one-third width instead of stretching; spacedBy gaps apply to the spacers too, so cell
        // widths match the full rows.
        repeat(APPEAL_EVIDENCE_COLUMNS - rowItems.size) { Spacer(Modifier.weight(1f)) }
      }
    }
  }
}

/** 复核结果卡：申诉状态为 upheld / dismissed 时展示。 */
@Composable
private fun AppealHandleResultCard(detail: AppealItem) {
  val colors = AppTheme.colors
  Column(
      modifier =
          Modifier.fillMaxWidth()
              .padding(top = AppDimensions.spacingSm)
              .background(colors.primaryLighter, RoundedCornerShape(AppDimensions.radiusLg))
              .padding(AppDimensions.cardPadding),
  ) {
    Row(
        modifier = Modifier.padding(bottom = AppDimensions.spacingSm),
        verticalAlignment = Alignment.Top,
    ) {
      Text(text = "⚖", fontSize = AppDimensions.fontMd)
      Text(
          text = "复核结果",
          modifier = Modifier.padding(start = AppDimensions.spacingXs),
          color = colors.primaryDark,
          fontSize = AppDimensions.fontSm,
          fontWeight = FontWeight.Medium,
      )
    }
    // A local val lets the non-empty branch pass result as a non-null String.
    val result = detail.handleResult
    // Both null and empty text fall through to the placeholder line.
    if (!result.isNullOrEmpty()) {
      Text(text = result, color = colors.textPrimary, fontSize = AppDimensions.fontBase, lineHeight = 24.sp)
    } else {
      Text(text = "（复核结果说明暂未填写）", color = colors.textTertiary, fontSize = AppDimensions.fontBase)
    }
    // The review-time row appears only when handledAt has text; orEmpty below supplies a non-null
    // String to the formatter.
    if (!detail.handledAt.isNullOrEmpty()) {
      Row(
          modifier = Modifier.fillMaxWidth().padding(top = AppDimensions.spacingSm),
          horizontalArrangement = Arrangement.End,
          verticalAlignment = Alignment.Top,
      ) {
        Text(text = "复核时间：", color = colors.textTertiary, fontSize = AppDimensions.fontXs)
        Text(text = isoToDateTimeText(detail.handledAt.orEmpty()), color = colors.textTertiary, fontSize = AppDimensions.fontXs)
      }
    }
  }
}

@Composable
private fun AppealDetailLoading(modifier: Modifier = Modifier) {
  val colors = AppTheme.colors
  // Content is centred both ways within whatever area the caller's modifier gives it.
  Column(modifier = modifier, verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
    CircularProgressIndicator(modifier = Modifier.size(40.dp), color = colors.primary, strokeWidth = 3.dp)
    Text(
        text = "加载中...",
        modifier = Modifier.padding(top = AppDimensions.spacingMd),
        color = colors.textTertiary,
        fontSize = AppDimensions.fontSm,
    )
  }
}

@Composable
private fun AppealDetailError(onRetry: () -> Unit, modifier: Modifier = Modifier) {
  val colors = AppTheme.colors
  Column(modifier = modifier, verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
    Text(text = "😕", fontSize = 48.sp)
    Text(
        text = "加载失败",
        modifier = Modifier.padding(top = AppDimensions.spacingMd),
        color = colors.textSecondary,
        fontSize = AppDimensions.fontBase,
        textAlign = TextAlign.Center,
    )
    // Background and border are drawn first, then clickable, then the inner padding, so the whole
    // padded, bordered button is the tap target.
    Text(
        text = "重试",
        modifier =
            Modifier.padding(top = AppDimensions.spacingLg)
                .background(colors.card, RoundedCornerShape(AppDimensions.radiusLg))
                .border(1.dp, colors.primary, RoundedCornerShape(AppDimensions.radiusLg))
                .clickable(onClick = onRetry)
                .padding(horizontal = AppDimensions.spacingXl, vertical = AppDimensions.spacingSm),
        color = colors.textOrange,
        fontSize = AppDimensions.fontBase,
    )
  }
}
