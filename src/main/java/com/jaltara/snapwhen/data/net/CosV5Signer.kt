/*
 * Builds the Authorization header value for a COS request signed with temporary credentials.
 * buildKeyTime makes a "start;end" window in epoch seconds, and buildAuthorization uses that
 * window twice: first to derive a signing key by HMAC-SHA1 of the window under the secret key,
 * then inside the string to sign. The request is described by its lowercased method, object path,
 * an empty parameter section and the host header. That description is SHA-1 hashed and signed with
 * the derived key. Every digest is lowercase hex, and the derived key is used as its hex text, not
 * as raw bytes.
 */
package com.jaltara.snapwhen.data.net

import java.security.MessageDigest
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * 腾讯云 COS 请求签名（用于 STS 临时密钥直传）。
 */
object CosV5Signer {

    private const val HMAC_ALGORITHM = "HmacSHA1"
    private const val SHA1_ALGORITHM = "SHA-1"

    fun buildAuthorization(
        secretId: String,
        secretKey: String,
        method: String,
        host: String,
        objectKey: String,
        keyTime: String,
    ): String {
        val signKey = hmacSha1Hex(secretKey, keyTime)
        val headerList = "host"
        val urlParamList = ""
        // The empty third line is the parameter section, matching the empty urlParamList, and the
        // header section holds only host, matching headerList.
        val formatString =
            "${method.lowercase()}\n" +
                "/$objectKey\n" +
                "\n" +
                "host=$host\n"
        val sha1FormatString = sha1Hex(formatString)
        val stringToSign = "sha1\n$keyTime\n$sha1FormatString\n"
        val signature = hmacSha1Hex(signKey, stringToSign)
        return "q-sign-algorithm=sha1&q-ak=$secretId" +
            "&q-sign-time=$keyTime" +
            "&q-keytime=$keyTime" +
            "&q-header-list=$headerList" +
            "&q-url-param-list=$urlParamList" +
            "&q-signature=$signature"
    }

    /**
     * The window starts at the current second, so with start 1000 and the default duration the
     * result is "1000;1600".
     */
    fun buildKeyTime(durationSeconds: Long = 600L): String {
        val start = System.currentTimeMillis() / 1000
        return "$start;${start + durationSeconds}"
    }

    private fun hmacSha1Hex(key: String, data: String): String {
        val mac = Mac.getInstance(HMAC_ALGORITHM)
        mac.init(SecretKeySpec(key.toByteArray(Charsets.UTF_8), HMAC_ALGORITHM))
        return mac.doFinal(data.toByteArray(Charsets.UTF_8)).toHex()
    }

    private fun sha1Hex(data: String): String {
        return MessageDigest.getInstance(SHA1_ALGORITHM)
            .digest(data.toByteArray(Charsets.UTF_8))
            .toHex()
    }

    /**
     * Masking with 0xff maps signed bytes into 0..255 before indexing, so -1 becomes 255 and is
     * written as "ff", high nibble first.
     */
    private fun ByteArray.toHex(): String {
        val hexChars = "0123456789abcdef"
        val sb = StringBuilder(size * 2)
        for (byte in this) {
            val v = byte.toInt() and 0xff
            sb.append(hexChars[v shr 4])
            sb.append(hexChars[v and 0x0f])
        }
        return sb.toString()
    }
}
