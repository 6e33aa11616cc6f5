/*
 * Groups a stats detail, a track string and a brand block into one data-class value with
 * value-based equality.
 */
package com.jaltara.snapwhen.ui.component.share

import com.jaltara.snapwhen.data.model.ShootingStatsDetail
import com.jaltara.snapwhen.ui.theme.ShareBrandBlock

data class StatsShareInput(
    val detail: ShootingStatsDetail,
    val track: String,
    val brand: ShareBrandBlock,
)
