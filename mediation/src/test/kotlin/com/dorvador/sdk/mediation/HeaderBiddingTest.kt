/*
 * Tests header bidding, where a placement's children are all requested and the highest eCPM wins
 * rather than the first child by priority. Full loads through the SDK check three things: the
 * winner, that losing banners never reach the host or report impressions, and how a yield-group
 * price range filters the winner. awaitHighestEcpmBid is also tested directly, on
 * already-completed deferreds built by bid.
 */
package com.dorvador.sdk.mediation

import android.app.Activity
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class HeaderBiddingTest {
    @Test
    fun theChildWithTheHighestEcpmWinsOverTheFirstByPriority() {
        // GAM (priority 1) bids 1.0, AdMob (priority 2) bids 2.5.
        val ad = load("hb_interstitial").ad!!
        assertEquals(SDK.ADMOB to 2.5, ad.sdk to ad.eCPM)
    }

    @Test
    fun onlyTheWinningBannerReportsItsImpressionOnceShown() {
        // Liftoff's bid of 2.0 beats GAM's 1.1 and AdMob's 0.7, whose banners the host never gets.
        val recorder = load("hb_banner")
        val banner = recorder.ad as MediationBannerAd
        assertEquals(SDK.LIFTOFF to 2.0, banner.sdk to banner.eCPM)
        Robolectric.buildActivity(Activity::class.java).setup().get().setContentView(banner.view)
        // After the first impression arrives, the main looper runs for about half a second more.
        // Any late second impression or callback from a losing banner would then show up in events
        // before the exact list is checked.
        awaitMain { "impression" in recorder.events }
        repeat(50) { ShadowLooper.idleMainLooper(); Thread.sleep(10) }
        assertEquals(listOf("banner", "impression"), recorder.events)
    }

    @Test
    fun aYieldGroupRequestTakesOnlyAHeaderBiddingAdPricedInOrAboveItsRange() {
        // The winning bid of 2.5 is flagged as header bidding, so a 3-4 range finds nothing...
        assertEquals(3, load("hb_yield_high") { it.yieldGroupBidPriceRange("3-4") }.error!!.errorCode)
        // ...and a 1-2 range takes it, as it is above the range.
        assertEquals(2.5, load("hb_yield_low") { it.yieldGroupBidPriceRange("1-2") }.ad!!.eCPM)
    }

    /**
     * Every bid shares the same first two CacheEntry values and differs only in eCPM and ad unit.
     * Only eCPM can decide the winner.
     */
    private fun bid(ecpm: Double?) = CompletableDeferred<AdResult<CacheEntry>>(
        AdSuccess(CacheEntry(1.0, 1.0, StandInAd(ecpm), 0L, "unit-$ecpm"))
    )

    private class StandInAd(override val eCPM: Double?) : Ad {
        override val sdk = SDK.GAM
        override val adType = AdType.BANNER
        override val ttl = 60_000L
        override fun destroy() {}
    }

    @Test
    fun theHighestBidWinsATieGoesToTheFirstAMissingEcpmCountsAsZeroAndNoSuccessIsCode4() = runBlocking {
        val failure = CompletableDeferred<AdResult<CacheEntry>>(AdFailure(AdError(3, "No fill")))
        val first = bid(1.2)
        // Worked through: null counts as 0, 0.8 loses, and the failure is skipped. Two bids tie at
        // 1.2, and assertSame shows the earlier of them (first) is chosen, not the later equal
        // one.
        assertSame(first.await(), awaitHighestEcpmBid(listOf(bid(null), bid(0.8), failure, first, bid(1.2))))
        val unpriced = bid(null)
        // An unpriced bid still beats a failure, because its missing eCPM counts as zero.
        assertSame(unpriced.await(), awaitHighestEcpmBid(listOf(failure, unpriced)))
        // When no deferred succeeds, the result is an AdFailure with code 4, not the failed
        // child's own code 3.
        assertEquals(4, (awaitHighestEcpmBid(listOf(failure)) as AdFailure).error.errorCode)
    }
}
