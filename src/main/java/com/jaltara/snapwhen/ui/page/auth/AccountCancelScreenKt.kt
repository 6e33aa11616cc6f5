package com.jaltara.snapwhen.ui.page.auth

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import com.jaltara.snapwhen.data.api.AuthRepository
import com.jaltara.snapwhen.data.api.UserRepository
import com.jaltara.snapwhen.ui.nav.AppNav
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// 提交前校验密码和确认勾选，通过后弹出二次确认框
private fun onSubmitClick(
    context: Context,
    passwordState: MutableState<String>,
    confirmedState: MutableState<Boolean>,
    showConfirmDialogState: MutableState<Boolean>
) {
    val password by passwordState
    val confirmed by confirmedState
    var showConfirmDialog by showConfirmDialogState
    if (password.isEmpty()) { android.widget.Toast.makeText(context, "请输入密码", android.widget.Toast.LENGTH_SHORT).show(); return }
    if (!confirmed) { android.widget.Toast.makeText(context, "请先阅读并勾选确认", android.widget.Toast.LENGTH_SHORT).show(); return }
    showConfirmDialog = true
}

/**
 * Deactivates the account; on success logs out, notifies and returns to login; on failure shows
 * the error.
 */
private fun doDeactivate(
    scope: CoroutineScope,
    isSubmittingState: MutableState<Boolean>,
    context: Context,
    passwordState: MutableState<String>,
    selectedReasonsState: MutableState<List<String>>,
    remarkState: MutableState<String>
) {
    var isSubmitting by isSubmittingState
    // These delegates re-read the state on each access, so the call below sends the values current
    // when the coroutine runs.
    val password by passwordState
    val selectedReasons by selectedReasonsState
    val remark by remarkState
    // Set before launching so the flag is already true when this function returns.
    isSubmitting = true
    scope.launch {
        try {
            UserRepository.deactivate(
                password,
                selectedReasons,
                remark,
                true
            )
            runCatching { AuthRepository.logout() }  // 退出登录失败不影响注销结果
            android.widget.Toast.makeText(context, "账号已注销", android.widget.Toast.LENGTH_SHORT).show()
            AppNav.clearToLogin()
        } catch (e: Exception) {
            android.widget.Toast.makeText(context, e.message ?: "注销失败，请稍后重试", android.widget.Toast.LENGTH_SHORT).show()
        } finally {
            // Reset in finally so the flag clears on both success and failure.
            isSubmitting = false
        }
    }
}
