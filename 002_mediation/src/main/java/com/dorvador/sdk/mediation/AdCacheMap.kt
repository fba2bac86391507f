package com.dorvador.sdk.mediation

// Data class to represent placementId and adUnitId mapping
data class AdCacheMap(val adUnitId: String, val placementId: String, val sdk: String)
