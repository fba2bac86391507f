package com.dorvador.sdk.mediation.dorvador

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * A reward configuration.
 *
 * @property enabled Whether the rewarded feature is enabled.
 * @property currencyName The reward currency name.
 * @property amount The reward amount.
 * @property rewardUrl The reward url.
 */
@Keep
data class RewardConfig(
    @SerializedName("enabled") val enabled: Boolean = false,
    @SerializedName("currency_name") val currencyName: String? = null,
    @SerializedName("amount") val amount: Int? = null,
    @SerializedName("reward_url") val rewardUrl: String? = null,
)
