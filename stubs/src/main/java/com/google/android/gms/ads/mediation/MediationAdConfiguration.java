// Stand-in for the Google Mobile Ads SDK (GMA, an ad service, not rebuilt): MediationAdConfiguration, the context and server parameters a mediation load carries.
package com.google.android.gms.ads.mediation;

import android.content.Context;
import android.os.Bundle;

public class MediationAdConfiguration {
    private final Context context;
    private final Bundle serverParameters;

    public MediationAdConfiguration(Context context, Bundle serverParameters) {
        this.context = context;
        this.serverParameters = serverParameters;
    }

    public Context getContext() { return context; }

    /** Server parameters; the custom events read the JSON string under "parameter". */
    public Bundle getServerParameters() { return serverParameters; }
}
