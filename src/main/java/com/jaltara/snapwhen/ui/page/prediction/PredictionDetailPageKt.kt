package com.jaltara.snapwhen.ui.page.prediction

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import com.jaltara.snapwhen.ui.theme.SnapwhenTheme
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Overlay callbacks used by DetailOverlays; each one starts its work in the page's coroutine scope.
private fun launchDetailOverlaysAction1(scope: CoroutineScope, state: PredictionDetailState) { scope.launch { detailOverlaysAction1(state) } }

/**
 * Returns as soon as the coroutine is launched, without waiting for detailOverlaysAction2 to
 * finish. The work ends if the scope is cancelled.
 */
private fun launchDetailOverlaysAction2(scope: CoroutineScope, state: PredictionDetailState) { scope.launch { detailOverlaysAction2(state) } }

// The first value handed over by the overlay is not needed here.
private fun launchDetailOverlaysAction3(scope: CoroutineScope, state: PredictionDetailState, context: Context, unused: String, shootTime: String, shootAddress: String) { scope.launch { detailOverlaysAction3(state, context, scope, shootTime, shootAddress) } }

/**
 * Wrapped in SnapwhenTheme so the Android Studio preview uses the app theme. Relies on
 * PredictionDetailPage working with all-default arguments.
 */
@Preview
@Composable
private fun PredictionDetailPagePreview() = SnapwhenTheme { PredictionDetailPage() }
