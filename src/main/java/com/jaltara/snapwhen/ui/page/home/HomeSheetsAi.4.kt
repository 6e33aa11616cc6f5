package com.jaltara.snapwhen.ui.page.home

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.domain.util.ContentBlock
import com.jaltara.snapwhen.domain.util.getLevelTextColor
import com.jaltara.snapwhen.domain.util.getListPrefix
import com.jaltara.snapwhen.ui.theme.AppDimensions

@Composable
private fun ListBlock(child: ContentBlock, dark: Boolean) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(bottom = AppDimensions.spacingXs),
    ) {
        // A null item list draws an empty column instead of failing.
        child.items.orEmpty().forEachIndexed { itemIndex, item ->
            Row(
                modifier = Modifier.fillMaxWidth().padding(bottom = 4.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Only an explicit true counts as ordered, so a null flag gets unordered prefixes;
                // the prefix uses the item's level colour.
                Text(
                    text = getListPrefix(child.ordered == true, itemIndex),
                    fontSize = AppDimensions.fontSm,
                    color = parseHexColor(getLevelTextColor(item.level, dark)),
                    modifier = Modifier.padding(end = AppDimensions.spacingSm),
                )
                // Weight 1f gives the text only the width left after the prefix, so long items
                // wrap beside it.
                Text(
                    text = item.text,
                    fontSize = AppDimensions.fontSm,
                    color = parseHexColor(getLevelTextColor(item.level, dark)),
                    modifier = Modifier.weight(1f),
                    lineHeight = 20.sp,
                )
            }
        }
    }
}
