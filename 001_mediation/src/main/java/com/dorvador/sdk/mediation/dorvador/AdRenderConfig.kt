/*
 * Optional rendering settings nested in an ad's JSON. Type and orientation stay raw strings, next
 * to UI, reward, end-card and playable configuration. Every field defaults to null when absent.
 */
package com.dorvador.sdk.mediation.dorvador

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class AdRenderConfig(
    @SerializedName("type") val type: String? = null,

    @SerializedName("orientation")
    val orientation: String? = null,

    @SerializedName("ui_config") val uiConfig: UiConfig? = null,
    @SerializedName("reward_config") val rewardConfig: RewardConfig? = null,

    /*
     * END CARD / PLAYABLE (OPTIONAL)
     */
    @SerializedName("end_card") val endCard: EndCardConfig? = null,
    @SerializedName("playable") val playable: PlayableConfig? = null
)
