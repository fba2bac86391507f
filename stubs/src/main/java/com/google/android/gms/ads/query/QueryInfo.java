// Stand-in for the Google Mobile Ads SDK (GMA, an ad service, not rebuilt): QueryInfo.generate (S2S signal) and getQuery.
// generate answers on the main thread: onSuccess with a Base64 signal built from the format, ad unit id and the
// request's AdMobAdapter extras; onFailure("Ad unit id is empty") for an empty ad unit id.
package com.google.android.gms.ads.query;

import android.content.Context;
import android.os.Bundle;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.internal.StandIn;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.TreeSet;

public final class QueryInfo {
    private final String query;

    private QueryInfo(String query) {
        this.query = query;
    }

    public String getQuery() { return query; }

    @SuppressWarnings("deprecation") // Bundle.get, to read extras of any type
    public static void generate(Context context, AdFormat format, AdRequest request, String adUnitId,
                                QueryInfoGenerationCallback callback) {
        StandIn.post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                callback.onFailure("Ad unit id is empty");
                return;
            }
            StringBuilder signal = new StringBuilder("gma-standin|").append(format).append('|').append(adUnitId);
            Bundle extras = request == null ? null : request.getNetworkExtrasBundle(AdMobAdapter.class);
            if (extras != null) {
                for (String key : new TreeSet<>(extras.keySet())) {
                    signal.append('|').append(key).append('=').append(extras.get(key));
                }
            }
            callback.onSuccess(new QueryInfo(
                    Base64.getUrlEncoder().withoutPadding().encodeToString(signal.toString().getBytes(StandardCharsets.UTF_8))));
        });
    }
}
