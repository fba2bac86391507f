package com.dorvador.sdk.mediation

/**
 * Interface to be notified on various events for a video ad.
 */
interface MediationVideoCallback : MediationCallback
