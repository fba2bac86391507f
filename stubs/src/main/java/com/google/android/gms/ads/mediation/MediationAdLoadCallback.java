// Stand-in for the Google Mobile Ads SDK (GMA, an ad service, not rebuilt): MediationAdLoadCallback (onSuccess returns the ad's event callback; onFailure).
package com.google.android.gms.ads.mediation;

import com.google.android.gms.ads.AdError;

public interface MediationAdLoadCallback<MediationAdT, MediationAdCallbackT> {
    MediationAdCallbackT onSuccess(MediationAdT ad);

    void onFailure(AdError adError);
}
