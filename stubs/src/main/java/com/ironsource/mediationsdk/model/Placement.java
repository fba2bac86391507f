// Stand-in for the ironSource / Unity LevelPlay SDK (an ad service, not rebuilt): only the members the SDK calls.
package com.ironsource.mediationsdk.model;

public class Placement {
    private final int rewardAmount;

    public Placement(int rewardAmount) { this.rewardAmount = rewardAmount; }

    public int getRewardAmount() { return rewardAmount; }
}
