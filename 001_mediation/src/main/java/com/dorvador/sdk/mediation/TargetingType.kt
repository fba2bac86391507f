/*
 * The two verdicts that TargetingObject derives from its raw type string.
 */
package com.dorvador.sdk.mediation

import androidx.annotation.Keep

@Keep
enum class TargetingType { ALLOW, BLOCK }
