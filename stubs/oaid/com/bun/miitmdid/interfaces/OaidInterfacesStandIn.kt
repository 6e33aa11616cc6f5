/*
 * Stand-in for the MSA OAID SDK (移动安全联盟), package com.bun.miitmdid.interfaces: not the vendor's SDK,
 * which is not served by a public registry. Only the members the app calls.
 */
package com.bun.miitmdid.interfaces

/** What the device answers about its open anonymous device id. */
interface IdSupplier {
    val isSupported: Boolean
    val oaid: String?
}

interface IIdentifierListener {
    fun onSupport(supplier: IdSupplier?)
}
