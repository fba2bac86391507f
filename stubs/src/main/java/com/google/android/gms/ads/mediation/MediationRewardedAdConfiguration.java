// Stand-in for the Google Mobile Ads SDK (GMA, an ad service, not rebuilt): MediationRewardedAdConfiguration (context, server parameters).
package com.google.android.gms.ads.mediation;

import android.content.Context;
import android.os.Bundle;

public class MediationRewardedAdConfiguration extends MediationAdConfiguration {
    public MediationRewardedAdConfiguration(Context context, Bundle serverParameters) {
        super(context, serverParameters);
    }
}
