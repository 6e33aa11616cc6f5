package com.jaltara.snapwhen.domain.util

/** ISO 时间（"2025-06-01T18:30:00" 或 "2025-06-01 18:30:00"）→ "2025-06-01 18:30"；无法解析时原样返回。 */
fun isoToDateTimeText(iso: String): String {
    val parts = iso.replace('T', ' ').split(" ")
    if (parts.size < 2 || parts[0].split("-").size != 3) return iso
    return parts[0] + " " + parts[1].split(":").take(2).joinToString(":")
}

/** ISO 时间 → "06-01"；无法解析时原样返回。 */
fun isoToMonthDayText(iso: String): String {
    val date = iso.replace('T', ' ').substringBefore(" ").split("-")
    return if (date.size == 3) "${date[1]}-${date[2]}" else iso
}
