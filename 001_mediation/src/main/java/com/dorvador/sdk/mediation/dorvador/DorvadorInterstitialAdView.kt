/*
 * Renders one interstitial ad creative in a black full-screen FrameLayout: an image, a VAST video
 * player, or a WebView with HTML, chosen from the render config type. When the preferred creative
 * is missing, it falls back through the ad's other creatives. renderAd is the entry point and
 * reads the ad, fallbackUrl and renderConfig fields that the caller sets beforehand. The video
 * callbacks read those same fields later, to show an end card on completion or to re-render
 * without video on error. Attaching the view starts impression tracking, and detaching tears down
 * the WebView, the video player and any end card.
 */
package com.dorvador.sdk.mediation.dorvador

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView
import com.dorvador.sdk.mediation.UrlOpener
import com.bumptech.glide.Glide
import com.google.android.gms.ads.MobileAds

/**
 * The view is only built in code through the three-argument constructor, and each WebView gets a
 * raw touch listener that filters move events.
 */
@SuppressLint("ViewConstructor", "ClickableViewAccessibility")
internal class DorvadorInterstitialAdView(
    context: Context, attrs: AttributeSet?, defStyle: Int
) : FrameLayout(context, attrs, defStyle) {

    /**
     * Stays null until setListener is called, and every callback uses a safe call, so events
     * raised before then are dropped.
     */
    private var listener: DorvaDorInterstitialViewListener? = null
    private var videoPlayerView: DorvadorVideoPlayerView? = null
    private var webView: WebView? = null
    /**
     * Never reset on detach, so onAdImpression fires at most once per instance, even if the view
     * is attached again.
     */
    private var impressionTracked = false
    private var videoRendered = false
    private val cookieManager = CookieManager.getInstance()
    /**
     * Must be set before the view is attached, because trackImpression returns early while it is
     * null and is only started from onAttachedToWindow. The video error path also re-renders from
     * it.
     */
    internal var ad: Ad? = null
    /**
     * Click target for image and video creatives, for end cards without a clickUrl, and for
     * WebView gesture navigations whose request has no URL.
     */
    internal var fallbackUrl: String? = null
    private var openUrlInApp: Boolean = false

    internal fun setListener(listener: DorvaDorInterstitialViewListener) {
        this.listener = listener
    }

    /**
     * Read later by the video callbacks for mute-on-start, the end card and the error fallback, so
     * set it before renderAd when the ad may be a video.
     */
    internal var renderConfig: AdRenderConfig? = null

    init {
        setBackgroundColor(Color.BLACK)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        trackImpression()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Only the WebView held in webView is torn down here; an end-card WebView is destroyed in
        // removeEndCard. Loading about:blank replaces the page before destroy is called.
        webView?.let { wv ->
            (wv.parent as? ViewGroup)?.removeView(wv)
            wv.stopLoading()
            wv.loadUrl("about:blank")
            wv.clearHistory()
            wv.removeAllViews()
            wv.destroy()
        }
        webView = null
        releaseVideo()
        removeEndCard()
        videoRendered = false
    }

    private var endCardLayout: FrameLayout? = null

    fun renderAd(ad: Ad, config: AdRenderConfig?, retryAllowed: Boolean): Boolean {
        // Lowercasing makes the match case-insensitive, so "Static_Image" becomes "static_image".
        // A null config or type goes to the else branch.
        val type = config?.type?.lowercase()
        openUrlInApp = ad.openUrlInApp

        return when (type) {
            "static", "static_image" -> {
                val imageUrl = ad.mainImage
                if (imageUrl != null) {
                    renderImage(imageUrl)
                    true
                } else {
                    renderAdContent(ad, retryAllowed)
                }
            }

            "video" -> {
                val vastTag = ad.vastTag
                // Needs both permission and a non-blank tag. On the error path retryAllowed is
                // false, so a video config whose ad has html ends up as a WebView through
                // renderAdContent.
                if (retryAllowed && !vastTag.isNullOrBlank()) {
                    renderVideo(ad)
                    true
                } else {
                    renderAdContent(ad, retryAllowed)
                }
            }

            "html", "playable" -> {
                val htmlContent = ad.html
                // Only null is checked here, so a blank html string still loads an empty page,
                // while renderAdContent requires non-blank html.
                if (htmlContent != null) {
                    val wv = createWebView()
                    wv.loadDataWithBaseURL(
                        null, htmlContent, "text/html", "utf-8", null
                    )
                    webView = wv
                    val lp = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
                    lp.gravity = Gravity.CENTER
                    addView(wv, lp)
                    true
                } else {
                    renderAdContent(ad, retryAllowed)
                }
            }

            else -> renderAdContent(ad, retryAllowed)
        }
    }

    fun renderEndCard(endCard: EndCardConfig) {
        // Clearing first keeps at most one end card. The container is added last, so it draws
        // above the finished video.
        removeEndCard()
        // Without a resourceUrl nothing is shown, although the caller has already filtered out
        // blank URLs.
        val url = endCard.resourceUrl ?: return

        val container = FrameLayout(context)
        container.layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT
        )
        container.setBackgroundColor(Color.BLACK)

        val type = endCard.type?.lowercase()

        // Any other type, including null, loads resourceUrl as a page in a WebView.
        if (type == "static_image" || type == "image") {
            val imageView = ImageView(context)
            imageView.layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT
            )
            imageView.scaleType = ImageView.ScaleType.FIT_CENTER
            Glide.with(context.applicationContext).load(url).into(imageView)
            container.addView(imageView)
        } else {
            val wv = createWebView()
            wv.loadUrl(url)
            container.addView(wv)
        }

        container.setOnClickListener {
            listener?.onAdClicked()
            val openUrl = endCard.clickUrl ?: fallbackUrl
            UrlOpener.open(openUrl, openUrlInApp)
        }

        endCardLayout = container
        addView(container)
    }

    private fun removeEndCard() {
        endCardLayout?.let { (it.parent as? ViewGroup)?.removeView(it) }
        (endCardLayout?.getChildAt(0) as? WebView)?.destroy()
        endCardLayout = null
    }

    private fun renderAdContent(ad: Ad, retryAllowed: Boolean): Boolean {
        // Priority is video (if allowed), then HTML, then image. It returns false when the ad has
        // none, which leaves the view empty.
        return when {
            retryAllowed && !ad.vastTag.isNullOrBlank() -> {
                renderVideo(ad)
                true
            }

            !ad.html.isNullOrBlank() -> {
                val wv = createWebView()
                wv.loadDataWithBaseURL(
                    null, ad.html!!, "text/html", "utf-8", null
                )
                webView = wv
                val lp = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
                lp.gravity = Gravity.CENTER
                addView(wv, lp)
                true
            }

            !ad.mainImage.isNullOrBlank() -> {
                renderImage(ad.mainImage!!)
                true
            }

            else -> false
        }
    }

    private fun renderImage(imageUrl: String) {
        val imageView = ImageView(context)
        imageView.layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT
        )
        imageView.adjustViewBounds = true
        // CENTER_CROP fills the whole view and trims edges, unlike the FIT_CENTER used for image
        // end cards.
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        addView(imageView)
        Glide.with(context.applicationContext).load(imageUrl).into(imageView)
        imageView.setOnClickListener {
            listener?.onAdClicked()
            UrlOpener.open(fallbackUrl, openUrlInApp)
        }
    }

    private fun renderVideo(ad: Ad) {
        // A null tag returns before videoRendered is set or any view is added.
        val vastUrl = ad.vastTag ?: return
        videoRendered = true

        val playerView = DorvadorVideoPlayerView(context, null, 0)
        playerView.layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT
        )
        playerView.setListener(object : DorvadorVideoPlayerView.Listener {
            override fun onVideoStart() {
                listener?.onVideoStarted()
            }

            override fun onVideoCompleted() {
                listener?.onVideoCompleted()
                val endCard = renderConfig?.endCard
                val endCardUrl = endCard?.resourceUrl
                // The end card shows only when it is enabled and has a non-blank resource URL;
                // otherwise the player stays on its last state.
                if (endCard != null && endCard.enabled && !endCardUrl.isNullOrBlank()) {
                    renderEndCard(endCard)
                    // A missing autoCloseTime is reported as 0.
                    listener?.onEndCardDisplayed(endCard.autoCloseTime ?: 0)
                }
            }

            override fun onError(error: Throwable) {
                // Releasing first removes the failed player before fallback views are added.
                // Calling renderAd with retryAllowed false skips every video path, so a failing
                // tag cannot loop back into renderVideo. The fallback uses the renderConfig field,
                // not the config originally passed to renderAd.
                releaseVideo()
                // Fall back to the non-video creatives of the current ad
                val currentAd = this@DorvadorInterstitialAdView.ad
                if (currentAd != null && !renderAd(currentAd, renderConfig, false)) {
                    // INVISIBLE keeps the view's layout space while hiding an empty creative.
                    visibility = View.INVISIBLE
                }
            }

            override fun onAdClicked() {
                listener?.onAdClicked()
            }
        })
        playerView.setOnClickListener {
            listener?.onAdClicked()
            UrlOpener.open(fallbackUrl, openUrlInApp)
        }
        // A missing uiConfig or flag means the video starts with sound.
        playerView.setMutedOnStart(renderConfig?.uiConfig?.muteOnStart ?: false)
        playerView.setVideoSource(vastUrl)
        videoPlayerView = playerView
        addView(playerView)
    }

    private fun createWebView(): WebView {
        val wv = WebView(context)
        wv.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        wv.isVerticalScrollBarEnabled = false
        wv.isHorizontalScrollBarEnabled = false
        wv.overScrollMode = View.OVER_SCROLL_NEVER

        wv.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            cacheMode = WebSettings.LOAD_DEFAULT
            mediaPlaybackRequiresUserGesture = false
        }

        // Third-party cookies are allowed per WebView, and cookies in general for the process-wide
        // CookieManager.
        cookieManager.setAcceptThirdPartyCookies(wv, true)
        cookieManager.acceptThirdPartyCookies(wv)
        cookieManager.setAcceptCookie(true)

        MobileAds.registerWebView(wv)

        // Swallow move events so the creative cannot be scrolled
        wv.setOnTouchListener { _, event -> event?.action == MotionEvent.ACTION_MOVE }
        wv.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView?, request: WebResourceRequest?
            ): Boolean {
                // A navigation with a user gesture is treated as a click and opened externally.
                // Returning true stops the WebView from navigating itself; other navigations load
                // in place. A null request URL uses fallbackUrl.
                if (request?.hasGesture() != true) return false
                val url = request.url?.toString() ?: fallbackUrl
                listener?.onAdClicked()
                UrlOpener.open(url, openUrlInApp)
                return true
            }
        }
        return wv
    }

    private fun trackImpression() {
        // Once tracked, or while no ad is set, this does nothing; an ad set after attach is never
        // tracked unless the view is attached again.
        if (impressionTracked || ad == null) return
        // isShown is true only when this view and all its ancestors are visible and the view is in
        // a window.
        if (isAttachedToWindow && isShown) {
            impressionTracked = true
            listener?.onAdImpression()
        } else {
            // Retry on the next frame until the view is visible
            post { trackImpression() }
        }
    }

    private fun releaseVideo() {
        videoPlayerView?.let { vp ->
            (vp.parent as? ViewGroup)?.removeView(vp)
            // The player is detached from the ads loader before either is released, and its
            // listener is removed so no callbacks arrive after release.
            vp.adsLoader.setPlayer(null)
            vp.adsLoader.release()
            vp.player.removeListener(vp.playerListener)
            vp.player.release()
            vp.playerView.player = null
            // Source and flags are cleared, so the instance holds no stale state if it is
            // referenced elsewhere.
            vp.videoSource = null
            vp.videoStarted = false
            vp.videoCompleted = false
        }
        videoPlayerView = null
    }
}
