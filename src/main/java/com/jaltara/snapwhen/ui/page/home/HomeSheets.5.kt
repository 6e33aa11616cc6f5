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
import com.jaltara.snapwhen.domain.util.formatDate
import com.jaltara.snapwhen.domain.util.isFutureDateBeyond7Days
import com.jaltara.snapwhen.domain.util.isPastDate
import com.jaltara.snapwhen.ui.component.WheelDatePicker
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

// The date picker sheet: a wheel date picker with its title, error text and
// cancel and confirm buttons.
@Composable
fun DatePickerSheet(state: HomeState) {
    val colors = AppTheme.colors
    // Handlers are remembered per state instance, so they are rebuilt only when the state object
    // itself changes.
    HomeSheet(visible = state.showDatePicker, onDismiss = remember(state) { { state.closeSheet("datePicker") } }, height = 400.dp) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(AppDimensions.spacingLg),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(top = AppDimensions.spacingLg, bottom = AppDimensions.spacingXl),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = "选择日期",
                    color = colors.textPrimary,
                    fontSize = AppDimensions.fontLg,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.weight(1f),
                )
                SheetCloseButton(remember(state) { { state.closeSheet("datePicker") } })
            }
            WheelDatePicker(
                selectedDate = state.selectedDateObj,
                minDate = state.datePickerStart(),
                maxDate = datePickerEnd,
                onDateSelected = remember(state) {
                    { date ->
                        state.selectedDateObj = date
                        // The date object and its formatted string are set together so both always
                        // describe the same date.
                        state.selectedDate = formatDate(date)
                        // Picking any new date clears the error, so a message only lasts until the
                        // wheel moves.
                        state.datePickerError = ""
                    }
                },
                modifier = Modifier.fillMaxWidth(),
            )
            // An empty string means no error, and no text row is laid out then.
            if (state.datePickerError.isNotEmpty()) {
                Text(
                    text = state.datePickerError,
                    color = colors.danger,
                    fontSize = AppDimensions.fontXs,
                    modifier = Modifier.padding(top = AppDimensions.spacingSm, bottom = AppDimensions.spacingXs),
                )
            }
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = AppDimensions.spacingXl)
                    .padding(horizontal = AppDimensions.spacingXl),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                // Two 45% widths with SpaceBetween leave the remaining 10% as the gap between the
                // buttons.
                HomeOutlineButton(
                    text = "取消",
                    modifier = Modifier.fillMaxWidth(0.45f),
                    onClick = remember(state) { { state.closeSheet("datePicker") } },
                )
                HomePrimaryButton(
                    text = "确定",
                    modifier = Modifier.fillMaxWidth(0.45f),
                    onClick = remember(state) {
                        {
                            // Confirm re-checks the selection for a past date and sets an error
                            // instead of closing, so the sheet stays open until a valid date is
                            // chosen.
                            if (isPastDate(state.selectedDateObj)) {
                                state.datePickerError = "不能选择过去的日期，请选择今天或之后的日期"
                            } else {
                                // The sheet is hidden before either the dialog or the evaluation
                                // runs, so the two never show together.
                                state.showDatePicker = false
                                state.datePickerError = ""
                                // Dates more than seven days ahead open a confirmation dialog
                                // instead of being evaluated here; only nearer dates reach
                                // evaluateByMode directly.
                                if (isFutureDateBeyond7Days(state.selectedDateObj)) {
                                    state.showFarFutureConfirmDialog = true
                                } else {
                                    state.evaluateByMode()
                                }
                            }
                        }
                    },
                )
            }
        }
    }
}
