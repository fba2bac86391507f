// Stand-in for the Google Mobile Ads SDK (GMA, an ad service, not rebuilt): RewardedAd.load and show(activity, reward listener); the rest comes from internal.FullScreenAd.
// load answers on the main thread: an ad for the ad unit, or, when the ad unit id contains "nofill", LoadAdError 3 "No fill".
// show rewards RewardItem(1, "coins") after the paid event and before dismissal.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.internal.FullScreenAd;
import com.google.android.gms.ads.internal.StandIn;

public class RewardedAd extends FullScreenAd {
    protected RewardedAd(String adUnitId) {
        super(adUnitId);
    }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        StandIn.post(() -> {
            if (StandIn.isNoFill(adUnitId)) callback.onAdFailedToLoad(StandIn.noFillError());
            else callback.onAdLoaded(new RewardedAd(adUnitId));
        });
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        showAd(activity, () -> {
            if (listener != null) listener.onUserEarnedReward(new RewardItem(1, "coins"));
        });
    }
}
