package com.dorvador.sdk.mediation

/**
 * Marker interface with no members, so implementations need supply nothing.
 */
interface NativeAdLoader
