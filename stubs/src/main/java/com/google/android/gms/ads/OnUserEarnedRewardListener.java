// Stand-in for the Google Mobile Ads SDK (GMA, an ad service, not rebuilt): OnUserEarnedRewardListener (rewarded and rewarded-interstitial show).
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem reward);
}
