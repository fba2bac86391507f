// Stand-in for the Google Mobile Ads SDK (GMA, an ad service, not rebuilt): MediationAppOpenAdConfiguration (context, server parameters).
package com.google.android.gms.ads.mediation;

import android.content.Context;
import android.os.Bundle;

public class MediationAppOpenAdConfiguration extends MediationAdConfiguration {
    public MediationAppOpenAdConfiguration(Context context, Bundle serverParameters) {
        super(context, serverParameters);
    }
}
