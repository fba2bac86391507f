/*
 * Turns an optional render config into concrete display settings, filling each field the remote UI
 * config leaves unset with a fixed default.
 */
package com.dorvador.sdk.mediation.dorvador

fun AdRenderConfig?.resolveUiConfig(defaultDelaySeconds: Int): ResolvedUiConfig {
    // With no config at all, the defaults are used, but the caller's close button delay still
    // applies.
    if (this == null) return ResolvedUiConfig.DEFAULT.copy(closeButtonDelaySeconds = defaultDelaySeconds)

    val remote = this.uiConfig
    val closeButtonEnabled = remote?.showCloseButton ?: true
    val closeButtonDelay = remote?.closeButtonDelay ?: defaultDelaySeconds
    val showCountdown = remote?.showCountdown ?: false
    val forceFullscreen = remote?.forceFullscreen ?: true
    val muteOnStart = remote?.muteOnStart ?: false

    return ResolvedUiConfig(
        showCloseButtonBeforeCompletion = closeButtonEnabled,
        closeButtonDelaySeconds = closeButtonDelay,
        showCountdown = showCountdown,
        forceFullscreen = forceFullscreen,
        muteOnStart = muteOnStart,
    )
}

fun AdRenderConfig?.resolveOrientation(): AdOrientationPreference {
    // Matching ignores case, so "Landscape" gives LANDSCAPE; a null config, a null orientation or
    // any other string gives ANY.
    return when (this?.orientation?.lowercase()) {
        "portrait" -> AdOrientationPreference.PORTRAIT
        "landscape" -> AdOrientationPreference.LANDSCAPE
        else -> AdOrientationPreference.ANY
    }
}
