package com.jaltara.snapwhen.domain.util

/** ISO 时间 -> "YYYY-MM-DD HH:MM"（'T' 或空格分隔，去掉秒及之后部分；无法识别时原样返回）。 */
fun isoToDateTimeText(iso: String): String {
    val parts = iso.replace('T', ' ').split(" ")
    if (parts.size < 2) return iso
    val time = parts[1].split(":")
    return if (time.size >= 2) "${parts[0]} ${time[0]}:${time[1]}" else iso
}
