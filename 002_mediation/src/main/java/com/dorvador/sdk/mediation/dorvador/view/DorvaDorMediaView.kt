/*
 * Shows an image from a MediaContent inside a FrameLayout. setMediaContent only stores the
 * content, and the image is built in onAttachedToWindow, so content must be set before the view is
 * attached. Each attach replaces the children with one ImageView that fills the frame with 8dp
 * side margins and is loaded by Glide. With no content, nothing is added.
 */
package com.dorvador.sdk.mediation.dorvador.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import com.dorvador.sdk.mediation.dpToPx
import com.bumptech.glide.Glide

/**
 * Shows the image of a [MediaContent] once the view is attached
 */

class DorvaDorMediaView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

  private var mediaContent: MediaContent? = null

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    mediaContent?.let {
      val imageView = ImageView(context)
      imageView.layoutParams = LayoutParams(
        LayoutParams.MATCH_PARENT,
        LayoutParams.MATCH_PARENT
      ).apply {
        gravity = Gravity.CENTER
        marginStart = context.dpToPx(8)
        marginEnd = context.dpToPx(8)
      }
      // Removing the existing children stops repeated attaches from stacking extra images.
      removeAllViews()
      addView(imageView)
      Glide.with(context.applicationContext).load(it.imageUrl).into(imageView)
    }
  }

  fun setMediaContent(mediaContent: MediaContent) {
    this.mediaContent = mediaContent
  }
}
