// Stand-in for the Google Mobile Ads SDK (GMA, an ad service, not rebuilt): AdManagerAdRequest and its Builder (custom targeting, network extras, ad string, PPID).
package com.google.android.gms.ads.admanager;

import android.os.Bundle;
import com.google.android.gms.ads.AdRequest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Passes the builder's targeting, extras, PPID and ad string to AdRequest, which copies both maps,
 * so later builder calls don't change requests already built.
 */
public final class AdManagerAdRequest extends AdRequest {
    private AdManagerAdRequest(Builder b) {
        super(b.customTargeting, b.networkExtras, b.publisherProvidedId, b.adString);
    }

    public static class Builder {
        private final Map<String, List<String>> customTargeting = new LinkedHashMap<>();
        private final Map<Class<?>, Bundle> networkExtras = new LinkedHashMap<>();
        private String publisherProvidedId;
        private String adString;

        public Builder() {}

        public Builder addCustomTargeting(String key, String value) {
            List<String> values = new ArrayList<>();
            values.add(value);
            customTargeting.put(key, values);
            return this;
        }

        public Builder addCustomTargeting(String key, List<String> values) {
            customTargeting.put(key, new ArrayList<>(values));
            return this;
        }

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            networkExtras.put(adapterClass, extras);
            return this;
        }

        public Builder setPublisherProvidedId(String publisherProvidedId) {
            this.publisherProvidedId = publisherProvidedId;
            return this;
        }

        public Builder setAdString(String adString) {
            this.adString = adString;
            return this;
        }

        public AdManagerAdRequest build() { return new AdManagerAdRequest(this); }
    }
}
