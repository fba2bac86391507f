/*
 * Carries the image URL for a media view, with equality and hashing based on width, height and
 * URL.
 */
package com.dorvador.sdk.mediation.dorvador.view

class MediaContent(val imageUrl: String?) {

    val width: Int? = null
    val height: Int? = null

    override fun toString(): String {
        return "MediaContent(width=$width, height=$height, imageUrl=$imageUrl)"
    }

    /**
     * Combines the fields with a multiplier of 31 and uses 0 for null fields, so objects that are
     * equal also hash equally.
     */
    override fun hashCode(): Int {
        var result = width?.hashCode() ?: 0
        result = 31 * result + (height?.hashCode() ?: 0)
        result = 31 * result + (imageUrl?.hashCode() ?: 0)
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MediaContent) return false
        if (width != other.width) return false
        if (height != other.height) return false
        if (imageUrl != other.imageUrl) return false
        return true
    }
}
