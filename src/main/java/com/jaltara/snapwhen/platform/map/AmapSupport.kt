package com.jaltara.snapwhen.platform.map

import android.content.Context
import com.amap.api.maps.MapsInitializer

/**
 * 高德 SDK 启用门控。
 *
 * 检查 Key 是否已配置，并通过 [initCompliance] 回传隐私合规状态。
 */
object AmapSupport {
    /**
     * Configured only when the key is non-blank and does not start with this prefix.
     */
    private const val PLACEHOLDER_PREFIX = "YOUR_"

    /** 是否填入了真实高德 Key */
    val isConfigured: Boolean get() = "YOUR_AMAP_KEY".let {
        it.isNotBlank() && !it.startsWith(PLACEHOLDER_PREFIX)
    }

    /** 合规状态是否已就绪 */
    @Volatile
    private var complianceReady = false

    /** 地图可用 = 已配置 Key + 合规已同意 */
    val isReady: Boolean get() = isConfigured && complianceReady

    /**
     * 回传高德隐私合规状态：同意才回传 true，否则 false。
     * Key 未配置时不做任何处理，SDK 抛出的异常被忽略。
     */
    fun initCompliance(context: Context, agreed: Boolean) {
        if (!isConfigured) return
        runCatching {
            MapsInitializer.updatePrivacyShow(context, agreed, agreed)
            MapsInitializer.updatePrivacyAgree(context, agreed)
            // Set after both SDK calls succeed, so a throw keeps the previous state; agreed=false
            // clears readiness.
            complianceReady = agreed
        }
    }
}
