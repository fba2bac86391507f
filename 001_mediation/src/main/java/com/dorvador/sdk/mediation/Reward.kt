package com.dorvador.sdk.mediation

import androidx.annotation.Keep

/**
 * A data class representing a virtual reward for a user.
 *
 * @property amount The amount of virtual currency user should get.
 */
@Keep
data class Reward(val amount: Int)
