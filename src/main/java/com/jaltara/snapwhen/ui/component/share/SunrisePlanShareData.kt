package com.jaltara.snapwhen.ui.component.share

/** 日出放弃日动线替代项分享数据 */
data class SunrisePlanShareData(val icon: String, val title: String, val desc: String)
