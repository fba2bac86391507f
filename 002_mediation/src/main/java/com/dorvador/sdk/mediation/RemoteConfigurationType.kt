/*
 * Remote configuration sources; each new constant needs a branch in the factory's exhaustive when.
 */
package com.dorvador.sdk.mediation

enum class RemoteConfigurationType {
    S3BUCKET
}
