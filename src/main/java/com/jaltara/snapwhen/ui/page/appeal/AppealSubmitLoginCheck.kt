/*
 * Submits the appeal only when logged in; otherwise sets the flag that shows the login dialog and
 * returns.
 */
package com.jaltara.snapwhen.ui.page.appeal

import androidx.compose.runtime.MutableState

import com.jaltara.snapwhen.data.local.TokenManager

suspend fun checkLoginAndSubmit(
    state: AppealSubmitState,
    showLoginDialog: MutableState<Boolean>,
) {
    if (!TokenManager.isLoggedIn()) {
        showLoginDialog.value = true
        return
    }
    state.submit()
}
