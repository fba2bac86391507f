/*
 * An AdapterFactory that declares no members of its own.
 */
package com.dorvador.sdk.mediation

public class MediationAdapterFactory : AdapterFactory {
}
