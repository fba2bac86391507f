// Stand-in for the AppLovin MAX SDK (an ad service, not rebuilt): the banner (MaxAdView) listener the SDK implements.
package com.applovin.mediation;

public interface MaxAdViewAdListener extends MaxAdListener {
    void onAdExpanded(MaxAd ad);

    void onAdCollapsed(MaxAd ad);
}
