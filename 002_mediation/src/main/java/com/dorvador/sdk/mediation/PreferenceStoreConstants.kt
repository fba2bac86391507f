/*
 * Keys used with PreferenceStore for the default-config flag, the preload cooldown period in
 * milliseconds and the preload call count.
 */
package com.dorvador.sdk.mediation

internal object PreferenceStoreConstants {
    const val KEY_IS_DEFAULT_CONFIG_SET = "isDefaultConfigSet"
    const val KEY_COOLDOWN_PERIOD_IN_MS = "perloadAdExperimentCoolDownPeriod"
    const val KEY_PRELOAD_CALL_COUNT = "preloadCallCount"
}
