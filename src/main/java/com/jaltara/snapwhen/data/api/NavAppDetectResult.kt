/*
 * Holds the installed navigation app candidates and a separately stored count.
 */
package com.jaltara.snapwhen.data.api

import com.jaltara.snapwhen.platform.nav.NavAppCandidate

data class NavAppDetectResult(
    val installed: List<NavAppCandidate> = emptyList(),
    val count: Int = 0,
)
