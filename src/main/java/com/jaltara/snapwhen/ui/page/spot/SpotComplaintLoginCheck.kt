/*
 * Gates complaint submission on login: without a login it opens the login dialog, otherwise it
 * submits.
 */
package com.jaltara.snapwhen.ui.page.spot

import androidx.compose.runtime.MutableState
import com.jaltara.snapwhen.data.local.TokenManager

/**
 * 点击「提交」前的登录校验：未登录拉起登录弹窗；已登录走 [SpotComplaintState.submit]。
 */
internal suspend fun checkLoginThenSubmit(
    state: SpotComplaintState,
    showLoginDialog: MutableState<Boolean>,
) {
    if (!TokenManager.isLoggedIn()) {
        showLoginDialog.value = true
    } else {
        // The callback is empty, so the outcome is read from the state's fields instead.
        state.submit(onSuccess = { })
    }
}
