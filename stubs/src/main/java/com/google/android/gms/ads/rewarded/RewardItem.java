// Stand-in for the Google Mobile Ads SDK (GMA, an ad service, not rebuilt): RewardItem (amount, type); show rewards amount 1 of "coins".
package com.google.android.gms.ads.rewarded;

public final class RewardItem {
    private final int amount;
    private final String type;

    public RewardItem(int amount, String type) {
        this.amount = amount;
        this.type = type;
    }

    public int getAmount() { return amount; }
    public String getType() { return type; }
}
