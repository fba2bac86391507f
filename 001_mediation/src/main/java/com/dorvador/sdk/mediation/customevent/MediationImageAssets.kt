package com.dorvador.sdk.mediation.customevent

/**
 * Contains the image assets for a native ad.
 */
data class MediationImageAssets(

    /**
     * Icon image of the native ad.
     */
    val icon: DorvaDorNativeAdImage? = null,

    /**
     * Main image of the native ad.
     */
    val image: DorvaDorNativeAdImage? = null,
)
