/*
 * Builds an Adapter for an SDK; both argument and result may be null.
 */
package com.dorvador.sdk.mediation

interface AdapterFactory {
  fun createAdapter(sdk: SDK?): Adapter?
}
