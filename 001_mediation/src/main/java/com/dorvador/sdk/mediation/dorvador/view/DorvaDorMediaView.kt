/*
 * Displays an ad image. A caller passes in a MediaContent, and when the view is attached to a
 * window it builds a centered ImageView and has Glide load the content's URL into it.
 */
package com.dorvador.sdk.mediation.dorvador.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import com.bumptech.glide.Glide

class DorvaDorMediaView @JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): FrameLayout(context, attrs, defStyleAttr){

    private var mediaContent : MediaContent? = null

    // Loading happens only here, so content set after attachment stays hidden until the view is
    // attached again.
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        addMediaContent()
    }

    fun setMediaContent(mediaContent: MediaContent) {
        this.mediaContent = mediaContent
    }

    private fun addMediaContent() {

        // If no content has been set, the view is left unchanged.
        mediaContent?.let {

            val imageView: ImageView = ImageView(context).apply {
                val params = LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT
                ).apply {
                    gravity = Gravity.CENTER
                    // Converts 8dp to pixels for the screen density, for example 16 px at density
                    // 2.0.
                    marginStart = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        8f,
                        context.resources.displayMetrics
                    ).toInt()
                    marginEnd = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        8f,
                        context.resources.displayMetrics
                    ).toInt()
                }

                layoutParams = params
            }

            // Clearing first stops repeated attaches from stacking several image views.
            removeAllViews()
            addView(imageView)

            // The application context ties the Glide request to the app's lifetime rather than to
            // an activity's.
            val requestManager = Glide.with(context.applicationContext)
            val requestBuilder = requestManager.load(it.imageUrl)
            requestBuilder.into(imageView)
        }
    }
}
