/*
 * Short parameter keys used for the device-detail fields in analytics payloads.
 */
package com.dorvador.sdk.mediation.analytics

internal object DeviceDetailConstants {
    const val PARAM_BRAND = "brd"
    const val PARAM_MANUFACTURER = "mfr"
    const val PARAM_MODEL = "mdl"
    const val PARAM_DEVICE = "dev"
    const val PARAM_PRODUCT = "prd"
    const val PARAM_ANDROID_VERSION = "ver"
    const val PARAM_SDK_VERSION = "sdk"
}
