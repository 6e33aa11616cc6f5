package com.jaltara.snapwhen.ui.page.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.jaltara.snapwhen.data.model.SunriseEvaluateResult
import com.jaltara.snapwhen.ui.component.ComponentScrim
import com.jaltara.snapwhen.ui.component.PredictModeToggle
import com.jaltara.snapwhen.ui.component.ShiftNoticeBar
import com.jaltara.snapwhen.ui.theme.HeroTheme
import java.util.Date

// SunriseResultView — 日出结果页

@Composable
fun SunriseResultView(
  evaluateResult: SunriseEvaluateResult? = null,
  addressCity: String = "",
  addressDistrict: String = "",
  addressPlace: String = "",
  address: String = "",
  selectedDateObj: Date = Date(),
  shiftNotice: String = "",
  onOpenLocationDateSheet: () -> Unit = {},
  onModeChange: (String) -> Unit = {},
  onShare: () -> Unit = {},
  onReset: () -> Unit = {},
) {
  // Status bar padding keeps the mode toggle row clear of the system status bar.
  Column(
    modifier = Modifier
      .fillMaxWidth()
      .statusBarsPadding(),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.Start,
  ) {
    // Share shows only once an evaluation result exists. Location, date navigation and reset stay
    // available while the result is null.
    TopBand(
      addressCity = addressCity,
      addressDistrict = addressDistrict,
      addressPlace = addressPlace,
      address = address,
      selectedDateObj = selectedDateObj,
      shiftNotice = shiftNotice,
      showShare = evaluateResult != null,
      onOpenLocationDateSheet = onOpenLocationDateSheet,
      onModeChange = onModeChange,
      onShare = onShare,
      onReset = onReset,
    )

    // 评估结果：决策层 + 解释层（结果可为空）
    DecisionLayer(evaluateResult = evaluateResult)
    ExplainLayer(evaluateResult = evaluateResult)
  }
}

/**
 * 顶部聚合区：切换模式行 + LocationHeaderBar + ShiftNoticeBar。
 */
@Composable
private fun TopBand(
  addressCity: String,
  addressDistrict: String,
  addressPlace: String,
  address: String,
  selectedDateObj: Date,
  shiftNotice: String,
  showShare: Boolean,
  onOpenLocationDateSheet: () -> Unit,
  onModeChange: (String) -> Unit,
  onShare: () -> Unit,
  onReset: () -> Unit,
) {
  // TopBand has no container of its own, so the toggle, header and notice rows go straight into
  // the caller's Column and stack in call order. The accent is read once so the header and the
  // notice bar share one color.
  val accentDark = HeroTheme.sunrise.accentDark

  // 切换模式行（page variant）
  PredictModeToggle(
    mode = "sunrise",
    modifier = Modifier.padding(start = 16.dp, end = 16.dp, top = 8.dp, bottom = 8.dp),
    variant = "page",
    true,
    onModeChange = onModeChange,
  )

  // 选中态位置 + 日期导航
  LocationHeaderBar(
    addressCity = addressCity,
    addressDistrict = addressDistrict,
    addressPlace = addressPlace,
    address = address,
    selectedDateObj = selectedDateObj,
    accentColor = accentDark,
    bgCol = ComponentScrim.warmSurface,
    showShare = showShare,
    onNavigate = onOpenLocationDateSheet,
    onShare = onShare,
    onReset = onReset,
  )

  // An empty notice hides the bar entirely rather than showing it blank.
  if (shiftNotice.isNotEmpty()) {
    ShiftNoticeBar(
      shiftNotice = shiftNotice,
      accentColor = accentDark,
      emoji = "⏪",
    )
  }
}
