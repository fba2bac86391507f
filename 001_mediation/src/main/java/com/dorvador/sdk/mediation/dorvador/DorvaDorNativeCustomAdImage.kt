/*
 * Wraps an already decoded bitmap and its source URL as a native ad image, reporting a fixed scale
 * of 1.0 and the URL parsed as a Uri.
 */
package com.dorvador.sdk.mediation.dorvador

import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import com.google.android.gms.ads.nativead.NativeAd

internal class DorvaDorNativeCustomAdImage(
    private val drawable: BitmapDrawable,
    private val url: String
) : NativeAd.Image() {
    override fun getScale(): Double = 1.0

    override fun getDrawable(): Drawable = drawable

    override fun getUri(): Uri = Uri.parse(url)
}
