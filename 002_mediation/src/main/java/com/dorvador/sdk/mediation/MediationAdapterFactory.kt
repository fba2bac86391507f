/*
 * Maps an SDK value to a fresh adapter for that ad network, returning null when no adapter
 * matches.
 */
package com.dorvador.sdk.mediation

import com.dorvador.sdk.mediation.admob.AdMobAdapter
import com.dorvador.sdk.mediation.dorvador.DorvaDorAdapter
import com.dorvador.sdk.mediation.dorvador.DorvaDorDirectAdapter
import com.dorvador.sdk.mediation.amazon.AmazonAdapter
import com.dorvador.sdk.mediation.amazon_direct.AmazonDirectAdapter
import com.dorvador.sdk.mediation.applovin.AppLovinAdapter
import com.dorvador.sdk.mediation.gam.GAMAdapter
import com.dorvador.sdk.mediation.imavideo.IMAAdAdapter
import com.dorvador.sdk.mediation.ironsource.IronSourceAdapter
import com.dorvador.sdk.mediation.liftoff.LiftoffAdapter
import com.dorvador.sdk.mediation.meta.MetaAdapter

internal object MediationAdapterFactory : AdapterFactory {
    /**
     * A null sdk and any SDK constant not listed fall into the else branch and yield null, so
     * callers must handle a missing adapter; each call builds a new adapter instance rather than
     * reusing one. Adding a network needs both a new branch and its import.
     */
    override fun createAdapter(sdk: SDK?): Adapter? {
       return when(sdk) {
            SDK.ADMOB -> AdMobAdapter()
            SDK.META -> MetaAdapter()
            SDK.GAM -> GAMAdapter()
            SDK.AMAZON -> AmazonAdapter()
            SDK.AMAZON_DIRECT -> AmazonDirectAdapter()
            SDK.DORVADOR -> DorvaDorAdapter()
            SDK.DORVADOR_DIRECT -> DorvaDorDirectAdapter()
            SDK.LIFTOFF -> LiftoffAdapter()
           SDK.APPLOVIN -> AppLovinAdapter()
           SDK.IMA -> IMAAdAdapter()
           SDK.IRONSOURCE -> IronSourceAdapter()
            else -> null
        }
    }
}
