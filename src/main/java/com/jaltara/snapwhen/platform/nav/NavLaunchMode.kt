/*
 * Holds string constants naming how a navigation app is launched.
 */
package com.jaltara.snapwhen.platform.nav

// ── 唤起方式常量 ──────────────────────────────────────
object NavLaunchMode {
    const val SCHEME = "scheme"      // URI scheme
}
