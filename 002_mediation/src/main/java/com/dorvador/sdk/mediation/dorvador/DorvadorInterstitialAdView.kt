/*
 * A FrameLayout that shows one interstitial creative chosen by a render config: HTML or playable
 * markup in a WebView, a static image loaded with Glide, or a VAST video in
 * DorvadorVideoPlayerView. bindAd clears earlier content, then renderCreative picks by type and
 * falls back through video, HTML and image in that order; if nothing renders, the view turns
 * invisible. Taps on the image, player and end card, and gesture navigations inside WebViews,
 * report onAdClicked and open a URL through UrlOpener with the ad's in-app flag. When a video
 * completes, an optional end card covers the view, and a video error releases the player and
 * re-renders without video. The impression is reported once per bind, after the view is attached
 * and shown, and detaching releases the WebView, player and end card.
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

import java.util.Locale

@Suppress("TooManyFunctions")
class DorvadorInterstitialAdView
    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
    ) : FrameLayout(context, attrs, defStyleAttr) {
        // One shared cookie manager, used by createBaseWebView to turn on first- and third-party
        // cookies for each WebView it builds.
        private val cookieManager = CookieManager.getInstance()

        private var webView: WebView? = null
        private var imageView: android.widget.ImageView? = null
        private var videoPlayerView: DorvadorVideoPlayerView? = null
        // Reset by every bindAd, so each bound ad can report at most one impression.
        private var hasRecordedImpression = false
        private var listener: DorvaDorInterstitialViewListener? = null
        // Taken from ad.destUrl in bindAd; the click target for image and player taps, and the
        // fallback when an end card or WebView request has no URL of its own.
        private var clickDestinationUrl: String? = null
        private var openUrlInApp: Boolean = false
        private var boundAd: Ad? = null
        private var renderConfig: AdRenderConfig? = null
        // Set only once renderVideo has a VAST tag; cleared on video error, release and rebind,
        // and read through isVideoBasedAd.
        private var isVideoCreative: Boolean = false
        // Kept so removeEndCard can detach the end card and destroy its WebView.
        private var endCardView: View? = null

        init {
            setBackgroundColor(Color.BLACK)
        }

        // Returns true only if some view was added. The type is matched case-insensitively, so
        // "HTML" takes the html branch; a null config or unknown type goes straight to
        // renderFallback. handleVideoError passes allowVideoRendering = false so a video ad
        // retries as HTML or image.
        private fun renderCreative(
            ad: Ad,
            config: AdRenderConfig?,
            allowVideoRendering: Boolean
        ): Boolean {
            val type = config?.type?.lowercase(Locale.ROOT)
            // Refreshed here as well as in bindAd because handleVideoError re-enters this method
            // without going through bindAd.
            openUrlInApp = ad.openUrlInApp
            return when (type) {
                "video" -> {
                    // Example: type "video" with a blank vastTag skips the player and tries HTML,
                    // then the image.
                    if (allowVideoRendering && hasVastTag(ad)) {
                        renderVideo(ad)
                        true
                    } else {
                        renderFallback(ad, allowVideoRendering)
                    }
                }

                "html", "playable" -> {
                    // A non-null but blank html string is still rendered on this branch; only
                    // renderFallback skips blank values.
                    ad.html?.let {
                        renderHtml(it)
                        true
                    } ?: renderFallback(ad, allowVideoRendering)
                }

                "static", "static_image" -> {
                    ad.mainImage?.let {
                        renderImage(it)
                        true
                    } ?: renderFallback(ad, allowVideoRendering)
                }

                else -> renderFallback(ad, allowVideoRendering)
            }
        }
        // Needs a config with an enabled end card and a non-blank resource URL; the listener gets
        // autoCloseTime, or 0 when it is null.
        private fun maybeShowEndCard() {
            val endCard = renderConfig?.endCard ?: return
            if (!endCard.enabled) return
            val resourceUrl = endCard.resourceUrl ?: return
            if (resourceUrl.isBlank()) return
            showEndCard(endCard)
            listener?.onEndCardDisplayed(endCard.autoCloseTime ?: 0)
        }


        // Any earlier end card is removed first, so at most one is kept. Image types load through
        // Glide with FIT_CENTER; any other type, null included, loads the resource URL as a page
        // in a base WebView. The container is added last, so it draws above the finished video.
        private fun showEndCard(endCard: EndCardConfig) {
            removeEndCard()
            val resourceUrl = endCard.resourceUrl ?: return
            val container =
                FrameLayout(context).apply {
                    layoutParams =
                        LayoutParams(
                            LayoutParams.MATCH_PARENT,
                            LayoutParams.MATCH_PARENT,
                        )
                    setBackgroundColor(Color.BLACK)
                }
            when (endCard.type?.lowercase(Locale.ROOT)) {
                "static_image", "image" -> {
                    ImageView(context).apply {
                        layoutParams =
                            LayoutParams(
                                LayoutParams.MATCH_PARENT,
                                LayoutParams.MATCH_PARENT,
                            )
                        scaleType = ImageView.ScaleType.FIT_CENTER
                        Glide.with(context.applicationContext).load(resourceUrl).into(this)
                    }.also { container.addView(it) }
                }

                else -> {
                    createBaseWebView().apply {
                        loadUrl(resourceUrl)
                    }.also { container.addView(it) }
                }
            }
            container.setOnClickListener {
                listener?.onAdClicked()
                // The end card's own clickUrl wins; when it is null the ad's destination URL is
                // used.
                val destination = endCard.clickUrl ?: clickDestinationUrl
                openUrl(destination, openUrlInApp)
            }

            endCardView = container
            addView(container)
        }

        // Only a WebView at child index 0 is stopped and destroyed; an image end card is simply
        // detached.
        private fun removeEndCard() {
            endCardView?.let { view ->
                (view.parent as? ViewGroup)?.removeView(view)
                ((view as? ViewGroup)?.getChildAt(0) as? WebView)?.let { web ->
                    view.removeView(web)
                    web.stopLoading()
                    web.loadUrl("about:blank")
                    web.destroy()
                }
            }
            endCardView = null
        }

        // Tries video (if allowed), then HTML, then image, skipping null or blank values; false
        // means nothing was added.
        private fun renderFallback(
            ad: Ad,
            allowVideoRendering: Boolean
        ): Boolean {
            return when {
                allowVideoRendering && hasVastTag(ad) -> {
                    renderVideo(ad)
                    true
                }

                !ad.html.isNullOrBlank() -> {
                    ad.html?.let {
                        renderHtml(it)
                        true
                    } ?: false
                }

                !ad.mainImage.isNullOrBlank() -> {
                    ad.mainImage?.let {
                        renderImage(it)
                        true
                    } ?: false
                }

                else -> false
            }
        }

        // The markup loads with a null base URL. The WebView is kept in the webView field so
        // destroyWebView can tear it down on rebind or release.
        private fun renderHtml(html: String) {
            val webView =
                createBaseWebView().apply {
                    loadDataWithBaseURL(null, html, "text/html", "utf-8", null)
                }
            this.webView = webView
            val params =
                FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT,
                ).apply { gravity = Gravity.CENTER }
            addView(webView, params)
        }

        // CENTER_CROP fills the whole view and may trim edges. Glide starts loading after the view
        // is added, and a tap opens the ad's destination.
        private fun renderImage(imageUrl: String) {
            val image =
                ImageView(context).apply {
                    layoutParams =
                        LayoutParams(
                            LayoutParams.MATCH_PARENT,
                            LayoutParams.MATCH_PARENT,
                        )
                    adjustViewBounds = true
                    scaleType = ImageView.ScaleType.CENTER_CROP
                    setOnClickListener {
                        listener?.onAdClicked()
                        openUrl(clickDestinationUrl, openUrlInApp)
                    }
                }
            imageView = image
            addView(image)
            Glide.with(context.applicationContext).load(imageUrl).into(image)
        }

        // Returns without setting isVideoCreative when there is no VAST tag. Mute-on-start comes
        // from uiConfig and defaults to false.
        private fun renderVideo(ad: Ad) {
            val vastTag = ad.vastTag ?: return
            isVideoCreative = true

            val context = context
            val player = DorvadorVideoPlayerView(context)
            player.layoutParams =
                FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT,
                )
            player.setListener(object : DorvadorVideoPlayerView.Listener {
                override fun onVideoStart() {
                    listener?.onVideoStarted()                }

                override fun onVideoCompleted() {
                    // ★ show ending card when video completes
                    listener?.onVideoCompleted()
                    // The listener hears about completion before the end card is built, so
                    // onEndCardDisplayed always follows onVideoCompleted.
                    maybeShowEndCard()
                }

                override fun onVideoError(error: Throwable) {
                    // Replaces the player with the best non-video creative, or hides the view.
                    handleVideoError()
                }

                override fun onAdClicked() {
                    // A click reported by the player itself only notifies the listener; no URL is
                    // opened on this path.
                    listener?.onAdClicked()
                }
            })
            // A tap on the player view counts as a click and opens the ad's destination.
            player.setOnClickListener {
                listener?.onAdClicked()
                openUrl(clickDestinationUrl, openUrlInApp)
            }
            val muteOnStart = renderConfig?.uiConfig?.muteOnStart ?: false
            player.setMutedOnStart(muteOnStart)
            player.setVideoSource(vastTag)
            videoPlayerView = player
            addView(player)
        }

        private fun hasVastTag(ad: Ad): Boolean {
            return !ad.vastTag.isNullOrBlank()
        }

        // Shared by HTML creatives and web end cards. JavaScript, DOM storage, autoplay without a
        // user gesture and third-party cookies are enabled, and the view is registered with the
        // Google Mobile Ads SDK.
        @SuppressLint("SetJavaScriptEnabled")
        private fun createBaseWebView(): WebView {
            val webView =
                WebView(context).apply {
                    layoutParams =
                        LayoutParams(
                            LayoutParams.MATCH_PARENT,
                            LayoutParams.MATCH_PARENT,
                        )
                    isVerticalScrollBarEnabled = false
                    isHorizontalScrollBarEnabled = false
                    overScrollMode = OVER_SCROLL_NEVER
                    settings.apply {
                        javaScriptEnabled = true
                        domStorageEnabled = true
                        cacheMode = WebSettings.LOAD_DEFAULT
                        mediaPlaybackRequiresUserGesture = false
                    }
                    cookieManager.setAcceptThirdPartyCookies(this, true)
                    cookieManager.acceptThirdPartyCookies(this)
                    cookieManager.setAcceptCookie(true)
                    MobileAds.registerWebView(this)
                    // Consume move events so the creative cannot be scrolled
                    setOnTouchListener { _, event ->
                        event?.action == MotionEvent.ACTION_MOVE
                    }
                    // A navigation with a user gesture is reported as a click and handed to
                    // UrlOpener; returning true keeps the WebView on its loaded content. Other
                    // navigations load in place. If the request has no URL, the ad's destination
                    // URL is used.
                    webViewClient =
                        object : WebViewClient() {
                            override fun shouldOverrideUrlLoading(
                                view: WebView?,
                                request: WebResourceRequest?,
                            ): Boolean {
                                if (request?.hasGesture() != true) return false
                                val url = request.url?.toString() ?: clickDestinationUrl
                                listener?.onAdClicked()
                                openUrl(url, openUrlInApp)
                                return true
                            }
                        }
                }
            return webView
        }

        private fun openUrl(
            url: String?,
            openInApp: Boolean,
        ) {
            UrlOpener.openUrl(url, openInApp)
        }

        // Needs a bound ad. If the view is not yet attached and shown, the check is posted to the
        // message queue and repeats until both hold. The flag is set before the callback, so a
        // re-entrant call cannot report twice.
        private fun maybeRecordImpression() {
            if (hasRecordedImpression || boundAd == null) return

            if (isAttachedToWindow && isShown) {
                hasRecordedImpression = true
                listener?.onAdImpression()
            } else {
                post { maybeRecordImpression() }
            }
        }

        // The WebView is detached before it is destroyed; loading about:blank stops any running
        // page content first.
        private fun destroyWebView() {
            webView?.let { web ->
                (web.parent as? ViewGroup)?.removeView(web)
                web.stopLoading()
                web.loadUrl("about:blank")
                web.clearHistory()
                web.removeAllViews()
                web.destroy()
            }
            webView = null
        }

        // Detaches the player before release, so it cannot stay in the hierarchy after its
        // resources are freed.
        private fun releaseVideoPlayer() {
            videoPlayerView?.let { player ->
                (player.parent as? ViewGroup)?.removeView(player)
                player.release()
            }
            videoPlayerView = null
        }

        // If no HTML or image creative is available, the view stays in place but turns invisible.
        private fun handleVideoError() {
            releaseVideoPlayer()
            isVideoCreative = false
            val ad = boundAd ?: return
            val fallbackApplied = renderCreative(ad, renderConfig, allowVideoRendering = false)
            if (!fallbackApplied) {
                visibility = INVISIBLE
            }
        }

        internal fun setListener(listener: DorvaDorInterstitialViewListener) {
            this.listener = listener
        }

        // The ad, config, destination and in-app flag are stored before rendering, because
        // renderCreative and the click handlers read these fields. Old views are then cleared and
        // both flags reset, so the new ad can render and record its own impression.
        internal fun bindAd(
            ad: Ad,
            config: AdRenderConfig?,
        ) {
            boundAd = ad
            renderConfig = config
            clickDestinationUrl = ad.destUrl
            openUrlInApp = ad.openUrlInApp

            // removeAllViews detaches every child first, so the helpers below find no parent and
            // only free the WebView, player and end card.
            removeAllViews()
            destroyWebView()
            releaseVideoPlayer()
            removeEndCard()
            imageView = null

            hasRecordedImpression = false
            isVideoCreative = false

            val rendered = renderCreative(ad, config, allowVideoRendering = true)
            visibility = if (rendered) VISIBLE else INVISIBLE
            maybeRecordImpression()
        }

        override fun onAttachedToWindow() {
            super.onAttachedToWindow()
            maybeRecordImpression()
        }

        // Detaching frees the WebView, player and end card; nothing is shown again until the next
        // bindAd.
        override fun onDetachedFromWindow() {
            super.onDetachedFromWindow()
            release()
        }

        // Removes the WebView, player and end card from this layout and frees them; the image view
        // is not removed from the layout, only its field is cleared.
        internal fun release() {
            destroyWebView()
            releaseVideoPlayer()
            removeEndCard()
            imageView = null
            isVideoCreative = false
        }

        internal val isVideoBasedAd: Boolean get() = isVideoCreative
        // pause and start only reach the video player; for HTML or image creatives they do
        // nothing.
        fun pause() {
            videoPlayerView?.pause()
        }

        fun start() {
            videoPlayerView?.start()
        }
    }
