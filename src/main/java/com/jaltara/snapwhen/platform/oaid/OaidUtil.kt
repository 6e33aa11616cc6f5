/*
 * Reads a device identifier from an SDK callback, turns it into a suspend result and keeps it for
 * later calls. getOaid returns an empty string until init has been called, then queries under a
 * mutex and stores whatever comes back, empty included, so later calls skip the query. querySdk
 * bridges the listener to a coroutine with a timeout. getDeviceFingerprint hashes a non-empty
 * identifier to lowercase hex.
 */
package com.jaltara.snapwhen.platform.oaid

import android.content.Context
import com.bun.miitmdid.core.MdidSdkHelper
import com.bun.miitmdid.interfaces.IIdentifierListener
import com.bun.miitmdid.interfaces.IdSupplier
import java.security.MessageDigest
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.coroutines.resume

/**
 * OAID (China vendor persistent device id), read through the MSA SDK once
 * consent is granted and cached for the rest of the process.
 */
object OaidUtil {

    @Volatile private var cachedOaid: String? = null
    @Volatile private var consentGranted = false
    private const val EMPTY_OAID = ""
    private const val CALLBACK_TIMEOUT_MS = 1500L

    private val queryMutex = Mutex()

    fun init(context: Context) {
        consentGranted = true
    }

    suspend fun getOaid(context: Context): String {
        if (!consentGranted) return ""
        // Fast path without locking; the check is repeated inside the lock so concurrent first
        // callers run only one query.
        cachedOaid?.let { return it }
        return queryMutex.withLock {
            cachedOaid ?: run {
                val oaid = querySdk(context.applicationContext)
                cachedOaid = oaid
                oaid
            }
        }
    }

    suspend fun getDeviceFingerprint(context: Context): String {
        val oaid = getOaid(context)
        if (oaid.isEmpty()) return ""
        return withContext(Dispatchers.Default) { sha256Hex(oaid) }
    }

    private suspend fun querySdk(context: Context): String {
        // A callback that has not arrived within 1500 ms yields null here, which orEmpty turns
        // into an empty string; the cancelled continuation then makes finishOnce ignore a late
        // callback.
        return withTimeoutOrNull(CALLBACK_TIMEOUT_MS) {
            suspendCancellableCoroutine<String> { cont ->
                val finished = AtomicBoolean(false)
                try {
                    MdidSdkHelper.InitSdk(
                        context,
                        true,
                        object : IIdentifierListener {
                            override fun onSupport(supplier: IdSupplier?) {
                                val usable = supplier?.isSupported == true
                                val raw = if (usable) supplier?.oaid.orEmpty().trim() else ""
                                finishOnce(finished, cont, if (isInvalid(raw)) EMPTY_OAID else raw)
                            }
                        },
                    )
                } catch (t: Throwable) {
                    // If the SDK call throws, the query resolves to an empty string instead of
                    // propagating the error.
                    finishOnce(finished, cont, EMPTY_OAID)
                }
            }
        }.orEmpty()
    }

    // Resumes the continuation only for the first result while it is still active.
    private fun finishOnce(
        finished: AtomicBoolean,
        cont: CancellableContinuation<String>,
        value: String,
    ) {
        if (finished.compareAndSet(false, true) && cont.isActive) cont.resume(value)
    }

    /**
     * For example "0000-0000" is invalid, as is an empty value; any other character makes the
     * value valid.
     */
    private fun isInvalid(value: String): Boolean =
        value.isEmpty() || value.all { it == '0' || it == '-' }

    private fun sha256Hex(data: String): String {
        val digest = MessageDigest.getInstance("SHA-256")
        val hash = digest.digest(data.toByteArray(Charsets.UTF_8))
        val hex = "0123456789abcdef"
        val sb = StringBuilder(hash.size * 2)
        for (b in hash) {
            // Masking turns a negative byte into 0..255, so byte -1 becomes 255 and appends "ff";
            // 32 hash bytes give 64 characters.
            val i = b.toInt() and 0xFF
            sb.append(hex[i ushr 4]).append(hex[i and 0x0F])
        }
        return sb.toString()
    }
}
