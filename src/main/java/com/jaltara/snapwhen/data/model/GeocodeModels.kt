/*
 * Turns a candidate's name, city and district into a display label or a full address, omitting
 * empty fields.
 */
package com.jaltara.snapwhen.data.model

/** 候选项显示标签：名称（城市 区县） */
fun formatCandidateLabel(c: GeocodeCandidate): String {
    val parts = buildList {
        if (c.cityname.isNotEmpty()) add(c.cityname)
        // A district equal to the city is skipped so it isn't repeated.
        if (c.adname.isNotEmpty() && c.adname != c.cityname) add(c.adname)
    }
    return if (parts.isNotEmpty()) "${c.name}\uff08${parts.joinToString(" ")}\uff09" else c.name
}

/** 拼接候选项完整地址 */
fun buildCandidateFullAddress(c: GeocodeCandidate): String {
    val parts = buildList {
        if (c.cityname.isNotEmpty()) add(c.cityname)
        if (c.adname.isNotEmpty() && c.adname != c.cityname) add(c.adname)
        add(c.name)
    }
    // No separator: city "A", district "B", name "C" give "ABC".
    return parts.joinToString("")
}
