/*
 * Turns a possibly null AdRenderConfig into concrete rendering choices. Each UI flag falls back to
 * a fixed default when the config or its uiConfig is missing, and the orientation string is mapped
 * to a preference enum.
 */
package com.dorvador.sdk.mediation.dorvador

internal fun AdRenderConfig?.resolveUiConfig(defaultCloseDelayMs: Int): ResolvedUiConfig {
    if (this == null) {
        return ResolvedUiConfig(
            showCloseButton = true,
            closeButtonDelayMs = defaultCloseDelayMs,
            showCountdown = false,
            forceFullscreen = true,
            muteOnStart = false,
        )
    }
    val ui = uiConfig
    return ResolvedUiConfig(
        showCloseButton = ui?.showCloseButton ?: true,
        closeButtonDelayMs = ui?.closeButtonDelay ?: defaultCloseDelayMs,
        showCountdown = ui?.showCountdown ?: false,
        forceFullscreen = ui?.forceFullscreen ?: true,
        muteOnStart = ui?.muteOnStart ?: false,
    )
}

internal fun AdRenderConfig?.parseOrientationPreference(): AdOrientationPreference {
    // Matching uses the lowercased string, so "Portrait" also counts; null or any other value
    // yields ANY.
    return when (this?.orientation?.lowercase()) {
        "portrait" -> AdOrientationPreference.PORTRAIT
        "landscape" -> AdOrientationPreference.LANDSCAPE
        else -> AdOrientationPreference.ANY
    }
}
