/*
 * Callable that logs a video AD_CLICKED event tagged with the configuration's request id,
 * placement, ad unit and SDK name.
 */
package com.dorvador.sdk.mediation

internal class VideoAdClickAction(
    private val configuration: MediationAdConfiguration,
) : () -> Unit {
    override fun invoke() {
        AdLogger.logEvent(
            configuration.reqId,
            EventType.AD_CLICKED,
            AdType.VIDEO,
            configuration.placement.id,
            configuration.adUnitId,
            configuration.sdk_name
        )
    }
}
