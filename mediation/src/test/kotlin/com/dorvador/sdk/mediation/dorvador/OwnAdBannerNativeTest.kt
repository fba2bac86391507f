package com.dorvador.sdk.mediation.dorvador

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.util.AttributeSet
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.ImageView
import androidx.browser.customtabs.CustomTabsIntent
import com.dorvador.sdk.mediation.MediationBannerAd
import com.dorvador.sdk.mediation.MediationNativeAd
import com.dorvador.sdk.mediation.SDK
import com.dorvador.sdk.mediation.UrlOpener
import com.dorvador.sdk.mediation.awaitMain
import com.dorvador.sdk.mediation.dorvador.view.DorvaDorMediaView
import com.dorvador.sdk.mediation.load
import com.dorvador.sdk.mediation.standIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OwnAdBannerNativeTest {
    /**
     * Shows [view] on a host screen. The SDK starts once per JVM and registered UrlOpener with the first test's
     * application; Robolectric makes a new one for each test, so it is registered with this one as the start does.
     */
    private fun show(view: View?) {
        UrlOpener.init(RuntimeEnvironment.getApplication())
        Robolectric.buildActivity(Activity::class.java).setup().get().setContentView(view)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun tracked(adUnit: String, event: String) = "adunit=$adUnit&e=$event" in standIn.trackers

    private fun nextStarted(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    /** A navigation of the banner's WebView to [url], as a tap on a link makes it, or else a redirect. */
    private fun navigate(web: WebView, url: String, tap: Boolean = true) =
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web,
        object : WebResourceRequest {
            override fun getUrl() = Uri.parse(url)
            override fun isForMainFrame() = true
            override fun isRedirect() = !tap
            override fun hasGesture() = tap
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        })

    @Test
    fun aBannerShowsItsHtmlFiresItsTrackersAndOpensItsLink() {
        val recorder = load("dd_banner")
        val banner = recorder.ad as MediationBannerAd
        assertEquals(SDK.DORVADOR, banner.sdk)
        show(banner.view)
        val web = (banner.view as ViewGroup).getChildAt(0) as WebView
        val html = String(Base64.decode(shadowOf(web).lastLoadData.data, Base64.DEFAULT))
        assertTrue(html, html.contains("Ad banner-dd"))
        // The server's ecpm of 320x50/64000 = 0.25 is paid per thousand: 0.00025.
        assertEquals(listOf("banner", "impression", "revenue 2.5E-4 DORVADOR"), recorder.events)
        awaitMain { tracked("banner-dd", "imp") }
        // Put on screen again, as a list does when it scrolls back, it counts no second impression.
        val screen = banner.view!!.parent as ViewGroup
        screen.removeView(banner.view)
        screen.addView(banner.view)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("banner", "impression", "revenue 2.5E-4 DORVADOR"), recorder.events)

        val landing = "${standIn.origin()}/landing?adunit=banner-dd"
        // A redirect the creative makes by itself is no click and opens nothing.
        assertEquals(false, navigate(web, landing, tap = false))
        assertEquals(null, nextStarted())
        assertTrue(navigate(web, landing))
        val opened = nextStarted()!!
        assertEquals(Intent.ACTION_VIEW to landing, opened.action to opened.dataString)
        assertEquals(false, opened.hasExtra(CustomTabsIntent.EXTRA_SESSION))
        assertEquals("clicked", recorder.events.last())
        awaitMain { tracked("banner-dd", "click") }
    }

    @Test
    fun aBannerThatAsksForTheAppOpensItsLinkInACustomTab() {
        val banner = load("dd_banner_inapp").ad as MediationBannerAd
        show(banner.view)
        navigate((banner.view as ViewGroup).getChildAt(0) as WebView, "${standIn.origin()}/landing")
        assertTrue(nextStarted()!!.hasExtra(CustomTabsIntent.EXTRA_SESSION))
    }

    @Test
    fun aNativeAdMapsTheServersAssetsAndFiresItsTrackers() {
        val recorder = load("dd_native")
        val native = recorder.ad as MediationNativeAd
        val image = "${standIn.origin()}/image.png"
        assertEquals(SDK.DORVADOR, native.sdk)
        assertEquals(listOf("Ad for dd_native", "Served for native-dd", "Open", image, image, "Stand-in DSP"),
            listOf(native.headLine, native.body, native.callToAction, native.imageURL, native.logo, native.dspBranding?.partner))
        val media = native.mediaView as DorvaDorMediaView
        show(media)
        (media.parent as ViewGroup).removeView(media)
        show(media)
        // Shown again, as a list recycles it, the view still holds its one image.
        assertTrue(media.childCount == 1 && media.getChildAt(0) is ImageView)
        // A layout inflates the view through the constructor that takes the attributes.
        DorvaDorMediaView::class.java.getConstructor(Context::class.java, AttributeSet::class.java).newInstance(media.context, null)

        native.recordImpression()
        native.recordClicks()
        assertEquals(listOf("native", "impression", "revenue 2.5E-4 DORVADOR", "clicked"), recorder.events)
        awaitMain { tracked("native-dd", "imp") && tracked("native-dd", "click") }
    }

    @Test
    fun aUnifiedSlotBecomesTheAdTypeTheServerAnswers() {
        val banner = load("dd_unified_banner")
        assertEquals(SDK.DORVADOR to "banner", banner.ad!!.sdk to banner.events.single())
        show((banner.ad as MediationBannerAd).view)
        assertEquals(listOf("banner", "impression"), banner.events)
        awaitMain { tracked("unified-banner", "imp") }

        val native = load("dd_unified_native")
        assertEquals("Ad for dd_unified_native", (native.ad as MediationNativeAd).headLine)
        (native.ad as MediationNativeAd).recordClicks()
        assertEquals(listOf("native", "clicked"), native.events)
        awaitMain { tracked("unified-native", "click") }

        // An app-open answer to a unified slot is refused with 505, so the placement has no fill.
        assertEquals(3, load("dd_unified_appopen").error!!.errorCode)
        awaitMain { standIn.events().any { "unified-appopen" in it && "errorCode\\u003d505" in it } }
    }

    @Test
    fun aDorvadorDirectPartnerLoadsTheOwnBannerAsDorvadorDirect() {
        val recorder = load("dd_direct_banner")
        val banner = recorder.ad as MediationBannerAd
        assertEquals(SDK.DORVADOR_DIRECT, banner.sdk)
        show(banner.view)
        assertEquals(listOf("banner", "impression", "revenue 2.5E-4 DORVADOR"), recorder.events)
        awaitMain { tracked("banner-direct", "imp") }
    }
}
