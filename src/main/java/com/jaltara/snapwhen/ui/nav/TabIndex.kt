package com.jaltara.snapwhen.ui.nav

/**
 * 底栏 Tab 下标：预测 → 发现 → 我的。
 * 与 [com.jaltara.snapwhen.app.SnapwhenAppState] currentTab 取值一致。
 */
object TabIndex {
    const val HOME = 0     // 预测
    const val DISCOVER = 1 // 发现
    const val PROFILE = 2  // 我的
    /**
     * Number of tabs. Valid indices run from 0 to COUNT - 1.
     */
    const val COUNT = 3
}
