// Stand-in for the Google Mobile Ads SDK (GMA, an ad service, not rebuilt): MediationNativeAdConfiguration (context, server parameters).
package com.google.android.gms.ads.mediation;

import android.content.Context;
import android.os.Bundle;

public class MediationNativeAdConfiguration extends MediationAdConfiguration {
    public MediationNativeAdConfiguration(Context context, Bundle serverParameters) {
        super(context, serverParameters);
    }
}
