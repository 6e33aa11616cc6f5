/*
 * Holds the profile page's app-update flow as one sealed state, so a when over it must handle all
 * six cases.
 */
package com.jaltara.snapwhen.ui.page.profile

import com.jaltara.snapwhen.data.model.AppUpdateCheckResult
import java.io.File

sealed interface AppUpdateUiState {
    data object Idle : AppUpdateUiState
    data object Checking : AppUpdateUiState
    /**
     * Every state after Checking keeps the check result.
     */
    data class Available(val info: AppUpdateCheckResult) : AppUpdateUiState
    data class Downloading(val info: AppUpdateCheckResult, val received: Long, val total: Long) : AppUpdateUiState
    data class Ready(val info: AppUpdateCheckResult, val apk: File) : AppUpdateUiState
    data class Failed(val info: AppUpdateCheckResult, val message: String) : AppUpdateUiState
}
