// Stand-in for the Google Mobile Ads SDK (GMA, an ad service, not rebuilt): MediationBannerAd, implemented by the SDK's custom-event banner.
package com.google.android.gms.ads.mediation;

import android.view.View;

public interface MediationBannerAd {
    View getView();
}
