/*
 * String keys indexing ShareCardConfig's per-scene maps; unlisted keys fall back to RESULT.
 */
package com.jaltara.snapwhen.ui.theme

/** 分享卡场景键常量（新增场景需改此处与 [ShareCardConfig]） */
object ShareScene {
    const val RESULT = "result"
    const val LOW_SCORE = "lowScore"
    const val ARCHIVE = "archive"
    const val STATS = "stats"
}
