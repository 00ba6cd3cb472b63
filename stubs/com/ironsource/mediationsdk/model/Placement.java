// Stand-in for the ironSource SDK's class of the same name (an ad service no registry serves).
package com.ironsource.mediationsdk.model;

/**
 * A placement as the ad network's dashboard defines it, with the reward it gives.
 */
public class Placement {
  private final String placementName;
  private final String rewardName;
  private final int rewardAmount;

  public Placement(final String placementName, final String rewardName, final int rewardAmount) {
    this.placementName = placementName;
    this.rewardName = rewardName;
    this.rewardAmount = rewardAmount;
  }

  public String getPlacementName() {
    return placementName;
  }

  public String getRewardName() {
    return rewardName;
  }

  public int getRewardAmount() {
    return rewardAmount;
  }
}
