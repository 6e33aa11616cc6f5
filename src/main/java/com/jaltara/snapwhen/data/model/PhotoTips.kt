/*
 * Defines two fixed photography tip libraries, one for sunset and one for sunrise, each built as a
 * TipLibrary from a title, a list of group metas and a parallel list of tip groups. getTipLibrary
 * picks one by mode string, and TIP_GROUPS and PHOTO_TIP_GROUP_META expose the sunset library's
 * parts directly, whatever the mode.
 */
package com.jaltara.snapwhen.data.model

/**
 * Three metas and three groups of five PhotoTips each, listed in the same order, so group i sits
 * at the same index as meta i; adding or moving a group means changing both lists at that index.
 * Each PhotoTip takes an emoji, a hex colour string and the tip text.
 */
val SUNSET_TIPS = TipLibrary(
    "晚霞技巧复习",
    metas = listOf(
        PhotoTipGroupMeta("日落与时段", "🌅", "sunset_loading_1"),
        PhotoTipGroupMeta("天气与大气", "☁️", "sunset_loading_2"),
        PhotoTipGroupMeta("器材与技巧", "📷", "sunset_loading_3")
    ),
    groups = listOf(
        listOf(
            PhotoTip("🌅", "#FFF0E0", "日落前后 20 分钟是黄金拍摄时段，光线柔和且色温偏低"),
            PhotoTip("📷", "#E6F8EF", "黄金时刻的光线角度最适合剪影拍摄，建议提前找好前景"),
            PhotoTip("🔥", "#FFF0E0", "火烧云通常在日落前 10 分钟开始出现，持续时间约 15-25 分钟"),
            PhotoTip("⏰", "#F2F5FA", "建议提前 30 分钟到达机位，预留足够时间架设设备和调试参数"),
            PhotoTip("🌈", "#F3EEFF", "晚霞颜色从红到橙再到金黄渐变，不同时段色温差异巨大")
        ),
        listOf(
            PhotoTip("☁️", "#E8F5FC", "薄云比无云更容易出火烧云大片，高积云和卷云最易产生绚丽晚霞"),
            PhotoTip("🌬️", "#E8F5FC", "AOD 值越低，天空通透度越高，色彩越鲜艳，出片率越高"),
            PhotoTip("🌤️", "#E6F8EF", "PM2.5 适中时天空散射效果最好，过高的雾霾则会让画面发灰"),
            PhotoTip("💧", "#E8F5FC", "空气湿度适中时更容易出现晚霞，过于干燥的天空色彩会比较平淡"),
            PhotoTip("🧭", "#FFF0E0", "西边无遮挡是拍摄日落的理想条件，高楼和山体都会影响构图")
        ),
        listOf(
            PhotoTip("🏔️", "#F2F5FA", "风速过大时建议使用三脚架，长焦拍摄更需稳定支撑"),
            PhotoTip("🎨", "#F3EEFF", "日落色温偏低，拍摄时可适当增加暖色调，后期微调效果更佳"),
            PhotoTip("🔭", "#F3EEFF", "日落时太阳角度低，使用长焦镜头可以拍出更大的太阳圆盘"),
            PhotoTip("📊", "#E6F8EF", "日落前可开启 HDR 模式，避免天空与地面光比过大导致细节丢失"),
            PhotoTip("🧳", "#F2F5FA", "拍摄日落建议携带 ND 减光镜和渐变灰镜，可有效控制画面光比")
        )
    )
)

/**
 * Same shape as SUNSET_TIPS: three metas, three groups of five tips, with the third meta argument
 * following the same numbered pattern.
 */
val SUNRISE_TIPS = TipLibrary(
    "晨拍技巧复习",
    metas = listOf(
        PhotoTipGroupMeta("日出与时段", "🌅", "sunrise_loading_1"),
        PhotoTipGroupMeta("云海与晨雾", "🌫️", "sunrise_loading_2"),
        PhotoTipGroupMeta("晨拍与器材", "📷", "sunrise_loading_3")
    ),
    groups = listOf(
        listOf(
            PhotoTip("🌅", "#FFF0E0", "日出前 30 分钟进入蓝调时刻，天空呈深蓝到紫的渐变，最适合拍剪影"),
            PhotoTip("⏱️", "#F2F5FA", "太阳跃出地平线只需 2-3 分钟，务必提前架好机位，别错过跃出瞬间"),
            PhotoTip("🔥", "#FFF0E0", "朝霞通常出现在日出前 20-40 分钟，比日出本身更值得守候"),
            PhotoTip("🌬️", "#E8F5FC", "清晨大气更稳定，光线通透度普遍优于傍晚，画面灰雾更少"),
            PhotoTip("☀️", "#FFF4E0", "日出后 20 分钟光线由暖转白，想拍暖调要抓紧这段窗口")
        ),
        listOf(
            PhotoTip("🌧️", "#E8F5FC", "云海多见于雨后清晨，前一天的降水是第二天出片的\"预约\""),
            PhotoTip("⛰️", "#F2F5FA", "需要有明显海拔落差的机位才可能看到云海，平原地区看的是晨雾而非云海"),
            PhotoTip("🌫️", "#E8F5FC", "山谷平流雾常在日出前后 1 小时内出现，日出后随气温上升迅速消散"),
            PhotoTip("📉", "#E6F8EF", "逆温层稳定的清晨，雾气会平铺在山谷，高于雾面的机位就是最佳观景位"),
            PhotoTip("🚗", "#FFF0E0", "有雾的清晨务必留出足够的行车时间，山区能见度可能低于 50 米")
        ),
        listOf(
            PhotoTip("🧭", "#FFF0E0", "日出方位随季节变化明显，同一机位不同月份的太阳升起位置可能相差几十度"),
            PhotoTip("💧", "#E8F5FC", "清晨气温低、湿度大，镜头容易起雾，出发前让器材先适应室外温度"),
            PhotoTip("🔭", "#F3EEFF", "拍朝霞建议用中长焦压缩天空层次，广角更适合表现云海与地形关系"),
            PhotoTip("📊", "#E6F8EF", "逆光拍摄时对天空测光，宁可欠曝保留云霞细节，暗部后期再提亮"),
            PhotoTip("🧤", "#F2F5FA", "清晨手部僵硬、光线又暗，建议用快门线或 2 秒延时避免机身抖动")
        )
    )
)

// Any mode other than "sunrise" falls back to the sunset tips
fun getTipLibrary(mode: String): TipLibrary =
    if (mode == "sunrise") SUNRISE_TIPS else SUNSET_TIPS

/**
 * Always points at the sunset groups; a caller in sunrise mode must go through getTipLibrary
 * instead, since the match there is case-sensitive and "Sunrise" would also yield sunset.
 */
val TIP_GROUPS: List<List<PhotoTip>> = SUNSET_TIPS.groups
/**
 * Sunset metas only, index-aligned with TIP_GROUPS.
 */
val PHOTO_TIP_GROUP_META: List<PhotoTipGroupMeta> = SUNSET_TIPS.metas
