/*
 * Shows a privacy consent dialog that cannot be dismissed, and a full-screen view for after the
 * user refuses, both built with Jetpack Compose. PrivacyConsentDialog lays out a title, a
 * scrollable summary, three permission lines drawn by PermissionRow, two detail links and a
 * disagree/agree pair. It keeps no state of its own and only reports the user's choice through the
 * caller's callbacks, so the caller decides what is shown next. PrivacyRejectedScreen offers one
 * button that calls onRetry. All colors and sizes come from AppTheme and AppDimensions.
 */
package com.jaltara.snapwhen.ui.privacy

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.jaltara.snapwhen.R
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme
import com.jaltara.snapwhen.ui.theme.SnapwhenTheme

/**
 * Back press and outside taps are both off, and onDismissRequest is empty, so the dialog stays up
 * until the caller stops composing it, for example in response to onAgree or onDisagree.
 * onOpenDetail defaults to a no-op, so the two link buttons do nothing unless the caller passes a
 * handler.
 */
@Composable
fun PrivacyConsentDialog(
    onAgree: () -> Unit,
    onDisagree: () -> Unit,
    onOpenDetail: (String) -> Unit = {},
) {
    val colors = AppTheme.colors
    // With usePlatformDefaultWidth off, the platform does not cap the dialog's width, so the card
    // can grow to full screen width minus the horizontal padding set on the Column below.
    Dialog(
        onDismissRequest = { /* 拒绝默认不可关闭，需点击处理 */ },
        properties = DialogProperties(
            dismissOnBackPress = false,
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false,
        ),
    ) {
        // Modifier order matters here: the first padding sits outside the background and acts as a
        // margin, while the padding after background insets the content inside the card. Swapping
        // them would paint the card out to the screen edges.
        Column(
            modifier = Modifier
                .padding(horizontal = AppDimensions.spacingXl)
                .fillMaxWidth()
                .background(colors.card, RoundedCornerShape(AppDimensions.radius2xl))
                .padding(AppDimensions.spacingXl),
        ) {
            Text(
                text = stringResource(R.string.privacy_title),
                color = colors.textPrimary,
                fontSize = AppDimensions.fontLg,
                fontWeight = FontWeight.Bold,
            )
            Spacer(Modifier.height(AppDimensions.spacingMd))
            // The 220 dp height cap together with verticalScroll makes a long summary scroll
            // inside its own box rather than push the buttons off-screen.
            Text(
                text = stringResource(R.string.privacy_summary),
                color = colors.textSecondary,
                fontSize = AppDimensions.fontBase,
                modifier = Modifier
                    .heightIn(max = 220.dp)
                    .verticalScroll(rememberScrollState()),
            )
            Spacer(Modifier.height(AppDimensions.spacingLg))

            PermissionRow(
                title = stringResource(R.string.perm_location_title),
                desc = stringResource(R.string.perm_location_desc),
            )
            PermissionRow(
                title = stringResource(R.string.perm_notification_title),
                desc = stringResource(R.string.perm_notification_desc),
            )
            PermissionRow(
                title = stringResource(R.string.perm_storage_title),
                desc = stringResource(R.string.perm_storage_desc),
            )

            Spacer(Modifier.height(AppDimensions.spacingLg))

            // Arrangement.Start keeps both links packed at the left edge instead of spreading them
            // across the row.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The caller receives the plain keys "privacy" and "terms" and must map each key
                // to the page it should open.
                TextButton(onClick = { onOpenDetail("privacy") }) {
                    Text(
                        stringResource(R.string.privacy_btn_view_detail),
                        color = colors.primary, fontSize = AppDimensions.fontSm,
                    )
                }
                TextButton(onClick = { onOpenDetail("terms") }) {
                    Text(
                        stringResource(R.string.privacy_btn_terms),
                        color = colors.primary, fontSize = AppDimensions.fontSm,
                    )
                }
            }

            Spacer(Modifier.height(AppDimensions.spacingSm))

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(AppDimensions.spacingMd),
                verticalAlignment = Alignment.Top,
            ) {
                // The weights 1 and 1.4 split the width left after the spacedBy gap, so disagree
                // gets 1/2.4, about 42 percent, and agree gets 1.4/2.4, about 58 percent.
                TextButton(
                    onClick = onDisagree,
                    modifier = Modifier.weight(1f).height(AppDimensions.minTouchTarget),
                ) {
                    Text(
                        stringResource(R.string.privacy_disagree),
                        color = colors.textSecondary, fontSize = AppDimensions.fontBase,
                    )
                }
                Button(
                    onClick = onAgree,
                    modifier = Modifier.weight(1.4f).height(AppDimensions.minTouchTarget),
                    shape = RoundedCornerShape(AppDimensions.radiusXl),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = colors.primary, contentColor = colors.textInverse,
                    ),
                ) {
                    // No color is set here, so the text takes the textInverse content color from
                    // the button colors above.
                    Text(
                        stringResource(R.string.privacy_agree),
                        fontSize = AppDimensions.fontBase, fontWeight = FontWeight.Bold,
                    )
                }
            }
        }
    }
}

/**
 * Draws one bulleted line with the title and description joined by " · " in a single Text, so both
 * parts wrap together as one paragraph.
 */
@Composable
private fun PermissionRow(title: String, desc: String) {
    val colors = AppTheme.colors
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = AppDimensions.spacingXs),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // A 6 dp dot pushed down 6 dp so that it sits beside the first line of text. With Top
        // alignment, the dot stays level with that first line when the text wraps onto more lines.
        Box(
            modifier = Modifier
                .padding(top = 6.dp)
                .size(6.dp)
                .background(colors.primary, RoundedCornerShape(AppDimensions.radiusFull)),
        )
        Spacer(Modifier.width(AppDimensions.spacingSm))
        Text(
            text = "$title · $desc",
            color = colors.textTertiary,
            fontSize = AppDimensions.fontSm,
            textAlign = TextAlign.Start,
        )
    }
}

/** 拒绝隐私政策后的渲染屏 */
@Composable
fun PrivacyRejectedScreen(onRetry: () -> Unit) {
    // Fills the whole screen with the theme background and centers a hint plus a single button.
    // onRetry is the only action, so the caller decides what happens when the user tries again,
    // such as showing the consent dialog once more.
    val colors = AppTheme.colors
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(colors.background)
            .padding(AppDimensions.spacingXl),
        contentAlignment = Alignment.Center,
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text(
                text = stringResource(R.string.privacy_disagree_hint),
                color = colors.textSecondary,
                fontSize = AppDimensions.fontBase,
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(AppDimensions.spacingLg))
            Button(
                onClick = onRetry,
                modifier = Modifier.height(AppDimensions.minTouchTarget),
                shape = RoundedCornerShape(AppDimensions.radiusXl),
                colors = ButtonDefaults.buttonColors(
                    containerColor = colors.primary,
                    contentColor = colors.textInverse,
                ),
            ) {
                Text(stringResource(R.string.privacy_disagree))
            }
        }
    }
}

/**
 * Renders a 360 by 720 dp box filled with the theme background inside SnapwhenTheme.
 */
@Preview(showBackground = true)
@Composable
private fun PrivacyConsentDialogPreview() {
    SnapwhenTheme {
        Box(
            Modifier.size(360.dp, 720.dp).background(AppTheme.colors.background),
        )
    }
}
