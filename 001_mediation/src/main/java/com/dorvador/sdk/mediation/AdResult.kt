/*
 * Declares an abstract base type with no members, covariant in its type parameter R.
 */
package com.dorvador.sdk.mediation

abstract class AdResult<out R> constructor()
