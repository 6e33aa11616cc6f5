package com.jaltara.snapwhen.ui.component.share

/**
 * 场景行的分享数据
 *
 * @property name 名称
 * @property emoji emoji
 * @property emojiBg emoji 背景色
 * @property color 颜色
 * @property score 得分
 * @property time 时间
 * @property isBest 是否为最佳
 */
data class SceneRowShareData(
    val name: String,
    val emoji: String,
    val emojiBg: Long,
    val color: Long,
    val score: Double,
    val time: String,
    val isBest: Boolean
)
