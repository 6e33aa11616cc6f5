package com.jaltara.snapwhen.ui.page.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.jaltara.snapwhen.domain.util.datePickerEnd
import com.jaltara.snapwhen.domain.util.datePickerStart
import com.jaltara.snapwhen.domain.util.formatDate
import com.jaltara.snapwhen.domain.util.isFutureDateBeyond7Days
import com.jaltara.snapwhen.domain.util.isPastDate
import com.jaltara.snapwhen.ui.component.WheelDatePicker
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme
import java.util.Date

/** 低分日期选择器 */
@Composable
fun LowScoreDatePickerSheet(state: HomeState) {
    val colors = AppTheme.colors
    HomeSheet(
        visible = state.showLowScoreDatePicker,
        onDismiss = remember(state) { { state.closeSheet("lowScoreDatePicker") } },
        height = 420.dp
    ) {
        Column(modifier = Modifier.fillMaxWidth().padding(AppDimensions.spacingLg)) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(top = AppDimensions.spacingLg, bottom = AppDimensions.spacingXs),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text("选择预测日期", modifier = Modifier.weight(1f), fontSize = AppDimensions.fontLg, fontWeight = FontWeight.Bold, color = colors.textPrimary)
                SheetCloseButton(remember(state) { { state.closeSheet("lowScoreDatePicker") } })
            }
            Text("仅可选择今天及之后的日期", fontSize = AppDimensions.fontSm, color = colors.textTertiary, modifier = Modifier.fillMaxWidth().padding(bottom = AppDimensions.spacingLg))
            WheelDatePicker(
                value = state.lowScoreTempDate, minDate = datePickerStart, maxDate = datePickerEnd,
                onValueChange = remember(state) { { newDate -> state.lowScoreTempDate = newDate; state.lowScoreDatePickerError = "" } },
                modifier = Modifier.fillMaxWidth()
            )
            // An empty string means no error.
            if (state.lowScoreDatePickerError.isNotEmpty()) {
                Text(state.lowScoreDatePickerError, fontSize = AppDimensions.fontXs, color = colors.danger, modifier = Modifier.padding(top = AppDimensions.spacingSm, bottom = AppDimensions.spacingXs))
            }
            Row(modifier = Modifier.fillMaxWidth().padding(top = AppDimensions.spacingXl).padding(horizontal = AppDimensions.spacingXl), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                HomeOutlineButton("取消", Modifier.fillMaxWidth(0.45f), remember(state) { { state.closeSheet("lowScoreDatePicker") } })
                HomePrimaryButton("确定", Modifier.fillMaxWidth(0.45f), onClick = remember(state) {
                    {
                        // The past-date rule is checked only here on Confirm. On failure nothing
                        // is committed and the sheet stays open with the message.
                        val previewErr = isPastDate(state.lowScoreTempDate)
                        if (previewErr) {
                            state.lowScoreDatePickerError = "不能选择过去的日期，请选择今天或之后的日期"
                        } else {
                            // Copy the Date, because java.util.Date is mutable and the wheel keeps
                            // writing to lowScoreTempDate; sharing it would change the committed
                            // date without Confirm.
                            state.selectedDateObj = Date(state.lowScoreTempDate.time)
                            state.selectedDate = formatDate(state.lowScoreTempDate)
                            state.showLowScoreDatePicker = false
                            state.lowScoreDatePickerError = ""
                            // The date, text and closed sheet are all committed before this
                            // branch, so the confirm dialog and evaluateByMode both see the new
                            // selection. Dates more than 7 days ahead wait for that dialog instead
                            // of evaluating at once.
                            if (isFutureDateBeyond7Days(state.selectedDateObj)) {
                                state.showFarFutureConfirmDialog = true
                            } else {
                                state.evaluateByMode()
                            }
                        }
                    }
                })
            }
        }
    }
}
