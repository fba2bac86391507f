/*
 * FrameLayout that shows banner HTML in a WebView and reports impressions and clicks to a
 * DorvaDorBannerViewListener. Assigning bannerAd builds a new, configured WebView sized from the
 * ad's dp size but does not load it; the HTML is loaded and the WebView added only when the view
 * is first attached to a window. The shown flag, reset by every assignment, limits loading and the
 * impression report to the first attach after each assignment. Any navigation the page attempts is
 * handled as a click.
 */
package com.dorvador.sdk.mediation.dorvador

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.util.Base64
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import com.dorvador.sdk.mediation.UrlOpener
import com.google.android.gms.ads.MobileAds

class DorvaDorBannerAdView(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int
) : FrameLayout(context, attrs, defStyleAttr) {

    constructor(context: Context) : this(context, null, 0)

    var webView: WebView? = null
    private var listener: DorvaDorBannerViewListener? = null
    private var shown = false
    val cookieManager: CookieManager = CookieManager.getInstance()

    internal var bannerAd: BannerAd? = null
        @SuppressLint("SetJavaScriptEnabled")
        set(value) {
            field = value
            shown = false

            // Converts dp to pixels with the display density, truncated by toInt: a 320x50 banner
            // at density 2.0 gives 640x100 px; a null ad gives 0x0.
            val widthPx = value?.let {
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    it.width.toFloat(),
                    context.resources.displayMetrics
                ).toInt()
            } ?: 0

            val heightPx = value?.let {
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    it.height.toFloat(),
                    context.resources.displayMetrics
                ).toInt()
            } ?: 0

            webView = WebView(context).apply {
                layoutParams = FrameLayout.LayoutParams(widthPx, heightPx).also {
                    it.gravity = Gravity.CENTER
                }
                isVerticalScrollBarEnabled = false
                settings.javaScriptEnabled = true
                settings.domStorageEnabled = true
                settings.cacheMode = WebSettings.LOAD_DEFAULT
                settings.mediaPlaybackRequiresUserGesture = false
                this@DorvaDorBannerAdView.cookieManager.setAcceptThirdPartyCookies(this, true)
                this@DorvaDorBannerAdView.cookieManager.acceptThirdPartyCookies(this)
                this@DorvaDorBannerAdView.cookieManager.setAcceptCookie(true)
                MobileAds.registerWebView(this)
                // Every navigation the page requests opens the URL through UrlOpener and counts as
                // a click; returning true stops the WebView from loading it itself. With no
                // bannerAd the URL is not opened, but the click is still reported.
                webViewClient = object : WebViewClient() {
                    override fun shouldOverrideUrlLoading(
                        view: WebView?,
                        request: WebResourceRequest?
                    ): Boolean {
                        bannerAd?.let {
                            if (request != null) {
                                UrlOpener.openUrl(
                                    request.url.toString(),
                                    it.openUrlInApp
                                )
                            }
                        }
                        listener?.onAdClicked()
                        return true
                    }
                }
            }
        }

    override fun onAttachedToWindow() {
        // Later attaches, such as after being moved to another parent, skip both the reload and
        // the impression.
        if (shown) {
            super.onAttachedToWindow()
            return
        }
        shown = true
        webView?.let {
            (it.parent as? ViewGroup)?.removeView(it)
            it.loadData(
                Base64.encodeToString(
                    bannerAd?.htmlContent?.toByteArray(),
                    Base64.DEFAULT
                ),
                "text/html",
                "base64"
            )
            addView(it)
        }
        // An impression is reported once per banner, even when no WebView exists.
        listener?.onAdImpression()
        super.onAttachedToWindow()
    }

    internal fun setListener(listener: DorvaDorBannerViewListener) {
        this.listener = listener
    }
}
