/*
 * Submits the feedback form only when a user is logged in; otherwise sets the flag so the login
 * dialog shows.
 */
package com.jaltara.snapwhen.ui.page.feedback

import androidx.compose.runtime.MutableState
import com.jaltara.snapwhen.data.local.TokenManager

suspend fun checkLoginThenSubmit(
    state: FeedbackFormState,
    showLoginDialog: MutableState<Boolean>
) {
    if (!TokenManager.isLoggedIn()) {
        showLoginDialog.value = true
        return
    }
    state.submit()
}
