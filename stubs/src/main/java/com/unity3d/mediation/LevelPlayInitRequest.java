// Stand-in for the ironSource / Unity LevelPlay SDK (an ad service, not rebuilt): only the members the SDK calls.
package com.unity3d.mediation;

import java.util.ArrayList;
import java.util.List;

public class LevelPlayInitRequest {
    public static class Builder {
        private final String appKey;
        private List<LevelPlay.AdFormat> legacyAdFormats = new ArrayList<>();

        public Builder(String appKey) { this.appKey = appKey; }

        public Builder withLegacyAdFormats(List<LevelPlay.AdFormat> formats) {
            this.legacyAdFormats = new ArrayList<>(formats);
            return this;
        }

        public LevelPlayInitRequest build() { return new LevelPlayInitRequest(appKey, legacyAdFormats); }
    }

    private final String appKey;
    /**
     * This stub stores the legacy ad formats but never reads them, so init treats every format
     * alike, unlike LevelPlay, which initializes the listed formats.
     */
    private final List<LevelPlay.AdFormat> legacyAdFormats;

    private LevelPlayInitRequest(String appKey, List<LevelPlay.AdFormat> legacyAdFormats) {
        this.appKey = appKey;
        this.legacyAdFormats = legacyAdFormats;
    }

    String getAppKey() { return appKey; }
}
