/*
 * A FrameLayout that shows one HTML banner inside a WebView. Setting bannerAd builds and
 * configures a fresh WebView but neither adds it nor loads content. That happens in
 * onAttachedToWindow the first time the view is attached after an ad was set: the HTML is loaded,
 * the WebView is added and an impression is reported. The adShown flag links the setter and the
 * attach step. Taps that the WebViewClient sees as user navigations are opened through UrlOpener
 * and reported to the listener as clicks.
 */
package com.dorvador.sdk.mediation.dorvador

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.util.Base64
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import com.dorvador.sdk.mediation.UrlOpener
import com.dorvador.sdk.mediation.dpToPx
import com.google.android.gms.ads.MobileAds

class DorvaDorBannerAdView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {
    private var webView: WebView? = null
    private var listener: DorvaDorBannerViewListener? = null
    /**
     * Cleared by every bannerAd assignment and set on the first attach, so loading and the
     * impression happen once per ad even if the view is attached again.
     */
    private var adShown = false
    private val cookieManager = CookieManager.getInstance()

    // Setting the ad builds a new WebView sized to the ad in dp
    @SuppressLint("SetJavaScriptEnabled")
    internal var bannerAd: BannerAd? = null
        set(value) {
            field = value
            adShown = false
            // Sizes come from the ad in dp, so a 320 by 50 ad becomes dpToPx(320) by dpToPx(50)
            // pixels; assigning null still builds a WebView, sized 0 by 0.
            val width = bannerAd?.let { context.dpToPx(it.width) } ?: 0
            val height = bannerAd?.let { context.dpToPx(it.height) } ?: 0
            WebView(context).also { webView ->
                this.webView = webView
                // Centering places a banner smaller than the frame in the middle.
                webView.layoutParams = LayoutParams(width, height).also {
                    it.gravity = Gravity.CENTER
                }
                webView.isVerticalScrollBarEnabled = false
                webView.settings.apply {
                    // The ad HTML gets JavaScript, DOM storage and media playback that needs no
                    // user gesture.
                    javaScriptEnabled = true
                    setDomStorageEnabled(true)
                    cacheMode = WebSettings.LOAD_DEFAULT
                    mediaPlaybackRequiresUserGesture = false
                }

                cookieManager.apply {
                    setAcceptThirdPartyCookies(webView, true)
                    acceptThirdPartyCookies(webView)
                    setAcceptCookie(true)
                }
                // Registers the WebView with the Google Mobile Ads SDK.
                MobileAds.registerWebView(webView)

                webView.webViewClient = object : WebViewClient() {
                    override fun shouldOverrideUrlLoading(
                        view: WebView?, request: WebResourceRequest?
                    ): Boolean {
                        // Only a navigation with a user gesture is counted as a click, even when no
                        // BannerAd is set; others load in place.
                        if (request?.hasGesture() != true) return false
                        // The URL is opened only while an ad is set, using its openUrlInApp flag.
                        bannerAd?.let {
                            request?.let {
                                openUrl(
                                    it.url.toString(),
                                    bannerAd?.openUrlInApp ?: false
                                )
                            }
                        }
                        listener?.onAdClicked()
                        // Returning true stops the WebView from loading the tapped URL itself.
                        return true;
                    }
                }
            }
        }

    /**
     * Does nothing for null or for a view that has no parent.
     */
    private fun removeSelf(view: View?) {
        if (view == null) return
        (view.parent as? ViewGroup)?.removeView(view)
    }

    private fun openUrl(url: String, openUrlInApp: Boolean) {
        UrlOpener.openUrl(url, openUrlInApp)
    }

    override fun onAttachedToWindow() {
        // Later attaches only run the base behaviour.
        if (adShown) return super.onAttachedToWindow()
        adShown = true
        webView?.let {
            // Detach from any previous parent before loading the ad HTML as base64
            removeSelf(it)
            // Base64 lets the HTML pass through loadData without escaping characters such as '#'
            // or '%'.
            val data = bannerAd?.htmlContent?.toByteArray()
            val base64Data = Base64.encodeToString(data, Base64.DEFAULT)
            it.loadData(base64Data, "text/html", "base64")
            // addView throws for a child that still has a parent, which is why removeSelf runs
            // first.
            addView(it)
        }
        // An impression is reported once per ad, even when no WebView has been built.
        listener?.onAdImpression()
        super.onAttachedToWindow()
    }

    /**
     * DorvaDorBannerAd sets this right after creating the view, before it assigns bannerAd.
     */
    internal fun setListener(listener: DorvaDorBannerViewListener) {
        this.listener = listener
    }
}
