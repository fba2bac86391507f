// Stand-in for the ironSource / Unity LevelPlay SDK (an ad service, not rebuilt): only the members the SDK calls.
package com.ironsource.mediationsdk.adunit.adapter.utility;

/** Revenue is the per-impression USD value: system property "standin.revenue" if set, else 0.0025. */
public class AdInfo {
    private final String adUnit;
    private final Double revenue;

    public AdInfo(String adUnit) {
        this.adUnit = adUnit;
        double value = 0.0025;
        String prop = System.getProperty("standin.revenue");
        if (prop != null) {
            try { value = Double.parseDouble(prop.trim()); } catch (NumberFormatException ignored) { }
        }
        this.revenue = value;
    }

    public String getAdUnit() { return adUnit; }
    public Double getRevenue() { return revenue; }
    public String getPrecision() { return "BID"; }
}
