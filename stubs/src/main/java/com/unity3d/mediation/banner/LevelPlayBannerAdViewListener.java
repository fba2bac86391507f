// Stand-in for the ironSource / Unity LevelPlay SDK (an ad service, not rebuilt): only the members the SDK calls.
package com.unity3d.mediation.banner;

import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;

public interface LevelPlayBannerAdViewListener {
    void onAdLoaded(LevelPlayAdInfo adInfo);
    void onAdLoadFailed(LevelPlayAdError error);
    default void onAdDisplayed(LevelPlayAdInfo adInfo) { }
    default void onAdClicked(LevelPlayAdInfo adInfo) { }
}
