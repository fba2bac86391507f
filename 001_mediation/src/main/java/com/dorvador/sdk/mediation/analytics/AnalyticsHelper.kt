/*
 * Holds a context and an AdIdentifierHelper but declares no members.
 */
package com.dorvador.sdk.mediation.analytics

import android.content.Context

class AnalyticsHelper(
        private val context: Context,
        private val adIdentifierHelper: AdIdentifierHelper)
