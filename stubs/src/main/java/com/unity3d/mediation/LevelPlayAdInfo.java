// Stand-in for the ironSource / Unity LevelPlay SDK (an ad service, not rebuilt): only the members the SDK calls.
package com.unity3d.mediation;

/** Revenue is the per-impression USD value: system property "standin.revenue" if set, else 0.0025. */
public class LevelPlayAdInfo {
    private final String adUnitId;
    private final double revenue;

    public LevelPlayAdInfo(String adUnitId) {
        this.adUnitId = adUnitId;
        double value = 0.0025;
        String prop = System.getProperty("standin.revenue");
        if (prop != null) {
            try { value = Double.parseDouble(prop.trim()); } catch (NumberFormatException ignored) { }
        }
        this.revenue = value;
    }

    public String getAdUnitId() { return adUnitId; }
    public double getRevenue() { return revenue; }
}
