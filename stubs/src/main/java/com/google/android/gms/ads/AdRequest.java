// Stand-in for the Google Mobile Ads SDK (GMA, an ad service, not rebuilt): AdRequest (ERROR_CODE_NO_FILL) holding what an AdManagerAdRequest.Builder put in it.
package com.google.android.gms.ads;

import android.os.Bundle;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private final Map<String, List<String>> customTargeting;
    private final Map<Class<?>, Bundle> networkExtras;
    private final String publisherProvidedId;
    private final String adString;

    protected AdRequest(Map<String, List<String>> customTargeting, Map<Class<?>, Bundle> networkExtras,
                        String publisherProvidedId, String adString) {
        this.customTargeting = Collections.unmodifiableMap(new LinkedHashMap<>(customTargeting));
        this.networkExtras = Collections.unmodifiableMap(new LinkedHashMap<>(networkExtras));
        this.publisherProvidedId = publisherProvidedId;
        this.adString = adString;
    }

    /** Custom targeting; a key with several values holds them joined by ",". */
    public Bundle getCustomTargeting() {
        Bundle b = new Bundle();
        for (Map.Entry<String, List<String>> e : customTargeting.entrySet()) {
            b.putString(e.getKey(), String.join(",", e.getValue()));
        }
        return b;
    }

    public Bundle getNetworkExtrasBundle(Class<?> adapterClass) { return networkExtras.get(adapterClass); }
    public String getPublisherProvidedId() { return publisherProvidedId; }
    public String getAdString() { return adString; }
}
