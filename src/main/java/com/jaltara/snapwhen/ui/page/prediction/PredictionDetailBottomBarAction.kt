package com.jaltara.snapwhen.ui.page.prediction

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Runs the bottom bar's action for the current state on the archive scope.
private fun CoroutineScope.launchBottomBarAction(state: PredictionDetailState) {
    launch {
        // Copied to a local once so the null check in the when smart-casts it for the calls below.
        val prediction = state.prediction
        when (prediction?.status) {
            VerificationStatus.PENDING -> updateVerification(prediction.id, null)
            VerificationStatus.CORRECT -> generateCaptureFile(prediction)
            // INCORRECT and a missing prediction both do nothing.
            VerificationStatus.INCORRECT, null -> Unit
        }
    }
}
