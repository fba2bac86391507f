/*
 * Builds an AnalyticsEngine whose REST manager wraps AnalyticsRestAdapterImpl. Each call returns a
 * new engine with its own mutex and worker flag.
 */
package com.dorvador.sdk.mediation.analytics

import android.content.Context
import com.dorvador.sdk.mediation.AdConfigurationProvider

object AnalyticsFactory {
    fun create(
        context: Context,
        adConfigurationProvider: AdConfigurationProvider,
    ): AnalyticsEngine {
        return AnalyticsEngine(
            context = context,
            analyticsRestManager = AnalyticsRestManagerImpl(
                AnalyticsRestAdapterImpl
            ),
            adConfigurationProvider = adConfigurationProvider,
        )
    }
}
