/*
 * Stand-in for the MSA OAID SDK (移动安全联盟), package com.bun.miitmdid.core: not the vendor's SDK.
 * No vendor id service exists on this host, so every device answers "not supported", at once.
 */
package com.bun.miitmdid.core

import android.content.Context
import com.bun.miitmdid.interfaces.IIdentifierListener
import com.bun.miitmdid.interfaces.IdSupplier

object MdidSdkHelper {
    private object Unsupported : IdSupplier {
        override val isSupported = false
        override val oaid: String? = null
    }

    @JvmStatic
    fun InitSdk(context: Context, isLogOn: Boolean, listener: IIdentifierListener?) {
        listener?.onSupport(Unsupported)
    }
}
