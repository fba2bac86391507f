package com.dorvador.sdk.mediation

/**
 * Callback to handle click events for native custom format ads.
 *
 * This class logs the click event.
 *
 * @param configuration The ad configuration containing request and placement information.
 */
internal class NativeCustomFormatAdClickCallback(
    private val configuration: MediationAdConfiguration
) : () -> Unit {

    /**
     * Invoked when a click on the native custom format ad occurs.
     *
     * Logs the click event with relevant request and placement metadata.
     */
    override fun invoke() {
        // A click is only logged. Unlike the impression callback, this one never calls the
        // manager.
        AdLogger.logEvent(
            configuration.reqId,
            EventType.AD_CLICKED,
            AdType.NATIVE_CUSTOM,
            configuration.placement.id,
            configuration.adUnitId,
            configuration.sdk_name
        )
    }
}
