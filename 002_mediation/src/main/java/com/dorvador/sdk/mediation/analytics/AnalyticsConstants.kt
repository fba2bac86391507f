/*
 * Holds the string keys used for analytics event parameters, covering SDK setup, ad request and
 * lifecycle flags, exception details and ad content. Being compile-time constants, they are
 * inlined wherever they are used.
 */
package com.dorvador.sdk.mediation.analytics

object AnalyticsConstants {
    const val PARAM_CONFIG_FETCH = "status"
    const val PARAM_SDK_NAME = "sdkName"
    const val PARAM_PLACEMENT_ID = "placementId"
    /**
     * Has the same value as PARAM_SDK_NAME, so events using either constant carry the same key.
     */
    const val PARAM_SDK = "sdkName"
    const val PARAM_SDK_KEY = "sdkKey"
    const val PARAM_IS_INIT = "isInit"

    const val PARAM_AD_UNIT_ID = "adUnitId"
    const val PARAM_ERROR_LOG = "errorLog"
    const val PARAM_IS_REQUEST = "isRequest"
    const val PARAM_IS_REQUEST_ADAPTER = "isRequestAdapter"
    const val PARAM_IS_RESPONSE = "isResponse"
    const val PARAM_AD_TYPE = "adType"
    const val PARAM_IS_ON_SUCCESS = "isOnSuccess"
    const val PARAM_IS_CACHED = "isCached"
    const val PARAM_IS_CLICK = "isClicked"
    const val PARAM_IS_IMPRESSION = "isImpression"

    const val PARAM_EXCEPTION_MESSAGE = "message"
    const val PARAM_EXCEPTION_CAUSE = "cause"
    const val PARAM_EXCEPTION_STACKTRACE = "stackTrace"

    const val PARAM_CACHE_LOAD = "cl"
    const val PARAM_HEADLINE = "headline"
    const val PARAM_BODY = "body"
}
