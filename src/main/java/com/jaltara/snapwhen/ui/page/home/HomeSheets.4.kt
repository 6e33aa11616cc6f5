package com.jaltara.snapwhen.ui.page.home

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.data.model.PhotoTip
import com.jaltara.snapwhen.data.model.PhotoTipGroupMeta
import com.jaltara.snapwhen.ui.component.ComponentShadows
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

// Shows the group's header image, or just a spacer when no drawable matches.
@Composable
fun PhotoTipImage(meta: PhotoTipGroupMeta) {
    // A result of 0 means no drawable matched, and 0 is never a valid resource id to pass to
    // painterResource.
    val resId = photoTipImageRes(meta.image)
    if (resId != 0) {
        Image(
            painter = painterResource(id = resId),
            contentDescription = null,
            modifier = Modifier
                .fillMaxWidth()
                .height(140.dp)
                .padding(vertical = AppDimensions.spacingMd)
                .clip(RoundedCornerShape(AppDimensions.radiusLg)),
            contentScale = ContentScale.Crop
        )
    } else {
        // Keeps the same top spacing as the image's vertical padding, so the content below starts
        // spaced even without an image.
        Spacer(modifier = Modifier.height(AppDimensions.spacingMd))
    }
}

/**
 * One tip row: a colored icon badge beside its wrapped text, on a shadowed card.
 */
@Composable
fun PhotoTipCard(tip: PhotoTip) {
    val colors = AppTheme.colors
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .shadow(
                elevation = 6.dp,
                shape = RoundedCornerShape(AppDimensions.radiusLg),
                clip = false,
                ambientColor = ComponentShadows.soft,
                spotColor = ComponentShadows.soft
            )
            .background(
                color = colors.card,
                shape = RoundedCornerShape(AppDimensions.radiusLg)
            )
            .padding(
                start = AppDimensions.spacingLg,
                end = AppDimensions.spacingLg,
                top = 14.dp,
                bottom = 14.dp
            ),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier
                .size(width = 36.dp, height = 40.dp)
                .background(
                    color = parseHexColor(tip.iconBg),
                    shape = RoundedCornerShape(18.dp)
                ),
            contentAlignment = Alignment.Center
        ) {
            Text(text = tip.icon, fontSize = 17.sp)
        }

        // weight(1f) gives the text only the width left after the badge, so long tips wrap instead
        // of squeezing the badge.
        Text(
            text = tip.text,
            color = colors.textSecondary,
            fontSize = AppDimensions.fontSm,
            lineHeight = 20.sp,
            modifier = Modifier
                .weight(1f)
                .padding(start = AppDimensions.spacingMd)
        )
    }
    // This gap sits outside the Row, so it spaces stacked cards without taking on the card's
    // background or shadow.
    Spacer(modifier = Modifier.height(10.dp))
}
