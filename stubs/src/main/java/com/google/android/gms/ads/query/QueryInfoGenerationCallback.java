// Stand-in for the Google Mobile Ads SDK (GMA, an ad service, not rebuilt): QueryInfoGenerationCallback (onSuccess / onFailure), subclassed by the SDK's S2S helper.
package com.google.android.gms.ads.query;

public abstract class QueryInfoGenerationCallback {
    public abstract void onSuccess(QueryInfo queryInfo);

    public abstract void onFailure(String error);
}
