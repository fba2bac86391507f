/*
 * Renders a MediationNativeRewardAd in a FrameLayout and reports its impressions and clicks.
 * Assigning nativeRewardAd resets the shown flag and wires click listeners unless the ad overrides
 * click handling. The first attach to a window adds an "Ad" label placed by the DSP branding and
 * records the impression. A click opens the landing URL through UrlOpener and then records the
 * click. The asset views must be set before nativeRewardAd, because the setter only wires views
 * already assigned.
 */
package com.dorvador.sdk.mediation

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.Keep
import com.dorvador.sdk.mediation.util.logError

@Keep
class MediationNativeRewardAdView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), View.OnClickListener {
    /**
     * Stops a detach and re-attach of the same ad from adding a second label or firing a second
     * impression. The setter clears it for each new ad.
     */
    private var adShown = false
    var nativeRewardAd: MediationNativeRewardAd? = null
        set(value) {
            field = value
            adShown = false
            // A null ad also wires listeners here. Listeners are only ever added, so those set for
            // an earlier ad remain when a later ad overrides clicks.
            if (field?.overrideClickHandling != true) {
                setOnClickListener(this)
                headlineView?.setOnClickListener(this)
                bodyView?.setOnClickListener(this)
                ctaView?.setOnClickListener(this)
                logoView?.setOnClickListener(this)
                mediaView?.setOnClickListener(this)
                advertiserView?.setOnClickListener(this)
                ratingBarView?.setOnClickListener(this)
            }
        }
    var headlineView: View? = null
    var bodyView: View? = null
    var ctaView: View? = null
    var logoView: View? = null
    var mediaView: View? = null
    var advertiserView: View? = null
    var ratingBarView: View? = null

    private fun recordImpression() {
        // fire the impression manually only if app is not overriding impression handling
        if (nativeRewardAd == null || nativeRewardAd?.overrideImpressionHandling == true) return

        nativeRewardAd?.recordImpression()
    }

    /**
     * Builds the italic "Ad" label and makes a click on it open the branding landing URL, read at
     * click time. FLAG_ACTIVITY_NEW_TASK lets the start succeed when the view's context is not an
     * Activity.
     */
    private fun attachAdChoices() {
        val imageView = TextView(context).apply {
            setBackgroundColor(Color.parseColor("#F1F1F1"))
            text = "Ad"
            setTextColor(Color.BLACK)
            setTypeface(null, Typeface.ITALIC)
            textSize = 12f
            setPadding(6, 6, 6, 6)
        }
        imageView.setOnClickListener {
            try {
                imageView.context.startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(nativeRewardAd?.dspBranding?.landing)
                    ).apply {
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    }
                )
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(imageView.context, "Unable to open activity", Toast.LENGTH_SHORT)
                    .show()
            }
        }

        val layoutParams = LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )

        positionImageView(layoutParams, imageView, nativeRewardAd?.dspBranding?.position)
    }

    private fun positionImageView(layoutParams: LayoutParams, textView: TextView, position: String?) {
        // Null or unrecognised positions fall back to top-left. For example, "bottom-right" gives
        // BOTTOM or END, which is the right corner in left-to-right layouts.
        val alignment = when (position) {
            "top-left" -> Gravity.TOP or Gravity.START
            "top-right" -> Gravity.TOP or Gravity.END
            "bottom-left" -> Gravity.BOTTOM or Gravity.START
            "bottom-right" -> Gravity.BOTTOM or Gravity.END
            else -> Gravity.TOP or Gravity.START
        }

        layoutParams.gravity = alignment

        addView(textView, layoutParams)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Only the first attach for an ad adds the label and records the impression.
        if (adShown) return
        adShown = true
        // The impression below fires whether or not branding exists.
        if (nativeRewardAd?.dspBranding != null) {
            attachAdChoices()
        }

        recordImpression()
    }

    /**
     * Every view wired in the setter shares this handler. A blank URL records no click, and an
     * exception from openUrl is logged and skips recordClicks.
     */
    override fun onClick(v: View?) {
        try {
            nativeRewardAd?.let { ad ->
                if (!ad.landingUrl.isNullOrBlank()) {
                    UrlOpener.openUrl(ad.landingUrl, ad.openUrlInApp)
                    nativeRewardAd?.recordClicks()
                }
            }
        } catch (e: Exception) {
            e.message?.let { logError(it, "onClick exception") }
        }
    }
}
