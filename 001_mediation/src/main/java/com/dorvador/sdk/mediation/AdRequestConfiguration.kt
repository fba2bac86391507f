/*
 * Holds the parameters of one ad request (placement, targeting values, adaptive banner size,
 * content URL and bid price range) in an object that can only be made through its nested Builder.
 * Callers get a Builder from builder(context, placement), chain setters that each return the same
 * Builder, and call build(), which copies the current field values into a new configuration. Each
 * targeting add replaces the Builder's map instead of editing it, so a configuration already built
 * keeps its values when the same Builder is used again.
 */
package com.dorvador.sdk.mediation

import android.content.Context

import androidx.annotation.Keep

@Keep
class AdRequestConfiguration private constructor(
    @Transient var context: Context,
    val placement: String,
    val publisherProvidedId: String? = null,
    val customTargetingValues: Map<String, List<String>> = emptyMap(),
    val adaptiveAdWidth: Int? = null,
    val adaptiveAdHeight: Int? = null,
    val adaptiveType: String? = null,
    internal val fromCustomAdapter: Boolean = false,
    internal val yieldGroupBidPriceRange: String? = null,
    val contentUrl: String? = null
) {

    companion object {
        /**
         * This is the way in for callers outside the module, since the Builder constructor is
         * internal. Context and placement are required; every other field starts as null, empty or
         * false.
         */
        fun builder(context: Context, placement: String): Builder {
            return Builder(context, placement)
        }
    }

    class Builder {
        private val context: Context
        private val placement: String
        private var publisherProvidedId: String? = null
        /**
         * Starts empty. addCustomTargetingValue swaps in a new map on each call instead of
         * changing this one.
         */
        private var customTargetingValues: Map<String, List<String>> = mutableMapOf()
        private var adaptiveAdWidth: Int? = null
        private var adaptiveAdHeight: Int? = null
        private var adaptiveType: String? = null
        private var fromCustomAdapter: Boolean = false
        private var yieldGroupBidPriceRange: String? = null
        private var contentUrl: String? = null


        internal constructor(context: Context, placement: String) {
            this.context = context
            this.placement = placement
        }

        /**
         * Internal, so only SDK code can mark a request as coming from a custom adapter.
         */
        internal fun fromCustomAdapter(fromCustomAdapter: Boolean): Builder {
            this.fromCustomAdapter = fromCustomAdapter
            return this
        }

        /**
         * Sets bid price as range for custom adapters
         * @param yieldGroupBidPriceRange the bid price range
         */
        fun yieldGroupBidPriceRange(yieldGroupBidPriceRange: String?): Builder {
            this.yieldGroupBidPriceRange = yieldGroupBidPriceRange
            return this
        }

        fun publisherProvidedId(publisherProvidedId: String?): Builder {
            this.publisherProvidedId = publisherProvidedId
            return this
        }

        /** Sets the keyword search terms as custom targeting values.
         * @param key Name of the targeting parameter.
         * @param value Value of the targeting parameter.
         */
        fun addCustomTargetingValue(key: String, value: String): Builder {
            // The map and the list are copied before adding, so a map already passed to a built
            // configuration stays as it was. Values are appended and duplicates are kept: adding
            // ("k", "a") twice gives {k=[a, a]}.
            val updateTargetingValuesMap = customTargetingValues.toMutableMap()
            val valuesForKey = updateTargetingValuesMap[key]

            if (valuesForKey != null) {
                val updatedValuesForKey = valuesForKey.toMutableList()
                updatedValuesForKey.add(value)
                updateTargetingValuesMap[key] = updatedValuesForKey
            } else {
                updateTargetingValuesMap[key] = mutableListOf(value)
            }

            customTargetingValues = updateTargetingValuesMap
            return this
        }

        /**
         * Set content url on the request
         */

        fun setContentUrl(url: String?): Builder {
            this.contentUrl = url
            return this
        }

        fun addCustomTargetingValue(key: String, values: List<String>): Builder {
            val updateTargetingValuesMap = customTargetingValues.toMutableMap()
            val valuesForKey = updateTargetingValuesMap[key]
            if (valuesForKey != null) {
                val updatedValuesForKey = valuesForKey.toMutableList()
                updatedValuesForKey.addAll(values)
                updateTargetingValuesMap[key] = updatedValuesForKey
            } else {
                // A new key with an empty list is stored with that empty list, so the key still
                // appears in the map.
                updateTargetingValuesMap[key] = values.toMutableList()
            }

            customTargetingValues = updateTargetingValuesMap
            return this
        }

        /**
         * Only the type and width are set, and any adaptiveAdHeight from an earlier
         * addInlineAdaptiveBannerAdSize call is kept. Every adaptive setter overwrites
         * adaptiveType, so the last one called wins.
         */
        fun addCurrentOrientationInlineAdaptiveBannerAdSize(width: Int): Builder {
            adaptiveType = "CurrentOrientationInline"
            adaptiveAdWidth = width

            return this
        }

        /**
         * This is the only adaptive setter that sets adaptiveAdHeight, storing maxHeight there.
         */
        fun addInlineAdaptiveBannerAdSize(width: Int, maxHeight: Int): Builder {
            adaptiveType = "Inline"
            adaptiveAdWidth = width
            adaptiveAdHeight = maxHeight

            return this
        }

        fun addAnchoredAdaptiveBannerAdSize(width: Int): Builder {
            adaptiveType = "Anchored"
            adaptiveAdWidth = width
            return this
        }

        fun build(): AdRequestConfiguration {
            // Passes the current map reference. Later adds replace the Builder's map, so this
            // instance's targeting values do not change.
            val adRequestConfiguration = AdRequestConfiguration(
                context = context,
                placement = placement,
                publisherProvidedId = publisherProvidedId,
                customTargetingValues = customTargetingValues,
                adaptiveAdWidth = adaptiveAdWidth,
                adaptiveAdHeight = adaptiveAdHeight,
                adaptiveType = adaptiveType,
                fromCustomAdapter = fromCustomAdapter,
                yieldGroupBidPriceRange = yieldGroupBidPriceRange,
                contentUrl = contentUrl
            )
            return adRequestConfiguration
        }
    }
}
