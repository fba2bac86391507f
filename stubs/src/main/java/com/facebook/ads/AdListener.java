// Stand-in for the Meta Audience Network SDK (an ad service, not rebuilt); lists only what the SDK calls.
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
