/*
 * Composes the inline SMS-code sender on the login screen. Each run reads the countdown and
 * sending states and passes them, together with a click handler, to AuthSmsInlineText. The handler
 * is kept in the composer's remembered slot. It is rebuilt only when nothing is stored yet or when
 * the scope or context instance changes. When clicked, it calls LoginScreen$onSendSmsClick with
 * the phone, error, countdown and sending states.
 */
package com.jaltara.snapwhen.ui.page.auth

import android.content.Context
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import kotlinx.coroutines.CoroutineScope

private class LoginScreenSmsLambda(
    private val scope: CoroutineScope,
    private val context: Context,
    private val smsCountdown: MutableIntState,
    private val isSendingSms: MutableState<Boolean>,
    private val errorMsg: MutableState<String>,
    private val phone: MutableState<String>
) : Function2<Composer, Int, Unit> {

    override fun invoke(composer: Composer, changed: Int) {
        sourceInformation(composer, "C239@8789L20,239@8743L66:LoginScreen.kt#lk2zk5")
        // When the low two bits of changed equal 2 and the composer allows skipping, the whole
        // body is skipped.
        if (changed and 3 == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    -424652547, changed, -1,
                    "com.jaltara.snapwhen.ui.page.auth.LoginScreen.<anonymous>.<anonymous>.<anonymous> (LoginScreen.kt:239)"
                )
            }
            // Reading both states here, inside composition, makes this block run again when either
            // one changes.
            val countdown = smsCountdown.intValue
            val sending = isSendingSms.value
            composer.startReplaceGroup(1725551315)
            sourceInformation(composer, "CC(remember):LoginScreen.kt#9igjgp")
            val invalid = composer.changedInstance(scope) or composer.changedInstance(context)
            val rememberedValue = composer.rememberedValue()
            val onClick: () -> Unit
            // The stored lambda is reused only if something was stored and neither captured
            // instance changed. Otherwise a new handler is built and stored.
            if (!invalid && rememberedValue !== Composer.Empty) {
                @Suppress("UNCHECKED_CAST")
                onClick = rememberedValue as () -> Unit
            } else {
                onClick = {
                    `LoginScreen$onSendSmsClick`(scope, errorMsg, phone, smsCountdown, isSendingSms, context)
                }
                composer.updateRememberedValue(onClick)
            }
            composer.endReplaceGroup()
            AuthSmsInlineText(countdown, sending, onClick, composer, 0)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
