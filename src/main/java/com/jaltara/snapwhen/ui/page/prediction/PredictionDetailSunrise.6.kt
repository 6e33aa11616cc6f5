package com.jaltara.snapwhen.ui.page.prediction

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.jaltara.snapwhen.ui.component.ComponentPalette
import com.jaltara.snapwhen.ui.component.ComponentScrim
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

/** 场景适配 */
@Composable
fun SunriseSceneFitnessPanel(state: PredictionDetailState) {
    val colors = AppTheme.colors
    val r = state.sunriseEvalResult
    // When there is no evaluation result, f is null and every bar below falls back to a score of 0
    // instead of being hidden.
    val f = r?.sceneFitness
    PanelShell(
        "场景适配",
        "🎯",
        ComponentScrim.warmSurface,
        ComponentPalette.sunriseDetailInk,
        sunriseBestSceneText(state),
        ComponentPalette.sunriseDetailInk
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = AppDimensions.spacingMd),
            verticalArrangement = Arrangement.spacedBy(AppDimensions.spacingSm)
        ) {
            // toInt truncates toward zero, so a score of 87.9 is shown as 87.
            SceneBarRow("朝霞", (f?.fireCloudScore ?: 0.0).toInt(), colors.danger, ComponentPalette.warmAmber)
            SceneBarRow("日出圆盘", (f?.sunDiscScore ?: 0.0).toInt(), ComponentPalette.sunGoldLight, ComponentPalette.sunriseAccent)
            // The mist row only appears where sunrise mist can occur
            if (isSunriseMistApplicable(state)) {
                SceneBarRow("云海晨雾", (f?.seaOfCloudsScore ?: 0.0).toInt(), ComponentPalette.mistInk, ComponentPalette.mistLight)
            }
            SceneBarRow("剪影", (f?.silhouetteScore ?: 0.0).toInt(), ComponentPalette.warmAmber, ComponentPalette.sceneSilhouetteEnd)
            SceneBarRow("延时", (f?.timelapseScore ?: 0.0).toInt(), ComponentPalette.sunGoldLight, ComponentPalette.warmAmber)
        }
        // An empty advice string is treated like a missing one, so the generic scoring explanation
        // is shown instead of a blank description.
        PanelDesc(
            f?.advice?.takeIf { it.isNotEmpty() }
                ?: "各场景按日出前后的光线特征打分，分数越高越适合优先拍摄。"
        )
    }
}
