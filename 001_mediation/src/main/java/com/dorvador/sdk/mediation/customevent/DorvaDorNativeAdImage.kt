/*
 * Supplies native-ad images to Google Mobile Ads. downloadImage fetches a URL on the IO
 * dispatcher, decodes it into a BitmapDrawable and wraps the result, and the private constructor
 * leaves that as the only way to create an instance.
 */
package com.dorvador.sdk.mediation.customevent

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import androidx.annotation.Keep
import com.google.android.gms.ads.formats.NativeAd
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.URL

@Keep
class DorvaDorNativeAdImage private constructor(
    private val drawable: Drawable,
    private val url: String?
) : NativeAd.Image() {

    override fun getScale(): Double = 1.0

    override fun getDrawable(): Drawable = drawable

    /**
     * A null or empty url maps to Uri.EMPTY instead of being parsed.
     */
    override fun getUri(): Uri = if (url.isNullOrEmpty()) Uri.EMPTY else Uri.parse(url)

    companion object {
        suspend fun downloadImage(context: Context, url: String): DorvaDorNativeAdImage? = withContext(Dispatchers.IO) {

            // A malformed URL or failed connection returns null before any decoding.
            val stream = try {
                URL(url).openStream()
            } catch (e: Exception) {
                e.printStackTrace()
                return@withContext null
            }

            try {
                // use closes the stream whether decoding succeeds or throws.
                stream.use {
                    DorvaDorNativeAdImage(
                        BitmapDrawable(context.resources, BitmapFactory.decodeStream(it)),
                        url
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
    }
}
