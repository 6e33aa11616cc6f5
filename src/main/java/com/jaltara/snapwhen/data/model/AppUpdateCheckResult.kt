/*
 * Holds the outcome of an app update check as a kotlinx-serialization data class; because every
 * property has a default, decoding input that omits any key gives that property its declared
 * default instead of failing.
 */
package com.jaltara.snapwhen.data.model

import kotlinx.serialization.Serializable

@Serializable
data class AppUpdateCheckResult(
    val hasUpdate: Boolean = false,
    val latestVersion: String = "",
    val latestVersionCode: Int = 0,
    val downloadUrl: String = "",
    val sha256: String = "",
    val fileSizeBytes: Long = 0,
    val changelog: String = "",
    val forceUpdate: Boolean = false,
    val downloadPageUrl: String = "",
)
