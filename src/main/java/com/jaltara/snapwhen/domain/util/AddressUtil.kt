/*
 * Declares AddressUtil as a singleton object with no members or state.
 */
package com.jaltara.snapwhen.domain.util

object AddressUtil
