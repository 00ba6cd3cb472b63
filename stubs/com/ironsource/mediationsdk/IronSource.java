// Stand-in for the ironSource SDK's entry point (an ad service no registry serves): it serves no
// ads, keeps what it is told where a test can read it and calls the listeners back as the SDK would.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.OfferwallListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.ironsource.mediationsdk.sdk.SegmentListener;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class IronSource {
  public enum AD_UNIT { REWARDED_VIDEO, INTERSTITIAL, OFFERWALL, BANNER }

  private static final int ERROR_NOT_INITIALIZED = 1;
  private static final int ERROR_NO_PLACEMENT = 2;
  private static final int ERROR_CAPPED = 3;
  private static final int ERROR_NOT_LOADED = 4;

  /**
   * The ad network's dashboard: placement name, reward name, reward amount and how many times it
   * may be shown (0 for no cap). The Default rows serve calls that name no placement.
   */
  private static final Object[][] PLACEMENTS = {
    {"DefaultRewardedVideo", "Coins", 10, 0},
    {"Extra_Life", "Lives", 1, 2},
    {"DefaultInterstitial", "", 0, 0},
    {"Level_Complete", "", 0, 1},
    {"DefaultBanner", "", 0, 0},
    {"Main_Menu", "", 0, 1},
    {"DefaultOfferwall", "", 0, 0},
  };

  // What the SDK was told, for tests to read. advertiserId and grantedCredits are set by tests.
  public static String userId;
  public static String dynamicUserId;
  public static Boolean consent;
  public static Boolean trackNetworkState;
  public static Boolean resumed;
  public static final Map<String, String> metaData = new HashMap<>();
  public static IronSourceSegment segment;
  public static Map<String, String> rewardedVideoServerParameters;
  public static final Set<AD_UNIT> initialized = EnumSet.noneOf(AD_UNIT.class);
  public static String advertiserId;
  public static int grantedCredits;

  private static RewardedVideoListener rewardedVideoListener;
  private static InterstitialListener interstitialListener;
  private static OfferwallListener offerwallListener;
  private static SegmentListener segmentListener;
  private static final Map<String, Integer> shows = new HashMap<>();
  private static boolean interstitialReady;
  private static int totalCredits;

  /**
   * Forgets everything, as a new app process would.
   */
  public static void reset() {
    // The SDK has no reset. This stub adds it, along with public fields such as userId, so a test
    // can start clean and read what the SDK was told.
    userId = dynamicUserId = advertiserId = null;
    consent = trackNetworkState = resumed = null;
    metaData.clear();
    segment = null;
    rewardedVideoServerParameters = null;
    initialized.clear();
    grantedCredits = totalCredits = 0;
    rewardedVideoListener = null;
    interstitialListener = null;
    offerwallListener = null;
    segmentListener = null;
    shows.clear();
    interstitialReady = false;
  }

  /**
   * Unlike the SDK, which loads ads over the network and reports availability later, this makes
   * every started unit available at once and calls the listeners before returning.
   */
  public static void init(final Activity activity, final String appKey, final AD_UNIT... adUnits) {
    if (appKey == null || appKey.isEmpty()) {
      return;
    }
    boolean first = initialized.isEmpty();
    for (AD_UNIT unit : adUnits) {
      if (!initialized.add(unit)) {
        continue;
      }
      if (unit == AD_UNIT.REWARDED_VIDEO && rewardedVideoListener != null) {
        rewardedVideoListener.onRewardedVideoAvailabilityChanged(true);
      } else if (unit == AD_UNIT.OFFERWALL && offerwallListener != null) {
        offerwallListener.onOfferwallAvailable(true);
      }
    }
    if (first) {
      tellSegment();
    }
  }

  public static void onResume(final Activity activity) {
    resumed = true;
  }

  public static void onPause(final Activity activity) {
    resumed = false;
  }

  /**
   * Like the advertising ID service, this may not be asked on the main thread.
   */
  public static String getAdvertiserId(final Context context) {
    if (Looper.myLooper() == Looper.getMainLooper()) {
      throw new IllegalStateException("getAdvertiserId called on the main thread");
    }
    return advertiserId;
  }

  public static void setUserId(final String id) {
    userId = id;
  }

  public static void setDynamicUserId(final String id) {
    dynamicUserId = id;
  }

  public static void setConsent(final boolean given) {
    consent = given;
  }

  public static void setMetaData(final String key, final String value) {
    metaData.put(key, value);
  }

  public static void shouldTrackNetworkState(final Context context, final boolean track) {
    trackNetworkState = track;
  }

  public static void setRewardedVideoListener(final RewardedVideoListener listener) {
    rewardedVideoListener = listener;
  }

  public static void setInterstitialListener(final InterstitialListener listener) {
    interstitialListener = listener;
  }

  public static void setOfferwallListener(final OfferwallListener listener) {
    offerwallListener = listener;
  }

  public static void setSegmentListener(final SegmentListener listener) {
    segmentListener = listener;
  }

  public static void setSegment(final IronSourceSegment userSegment) {
    segment = userSegment;
    tellSegment();
  }

  private static void tellSegment() {
    if (segment != null && segmentListener != null && !initialized.isEmpty()) {
      segmentListener.onSegmentReceived(segment.getSegmentName());
    }
  }

  public static void setRewardedVideoServerParameters(final Map<String, String> params) {
    rewardedVideoServerParameters = params;
  }

  public static void clearRewardedVideoServerParameters() {
    rewardedVideoServerParameters = null;
  }

  public static boolean isRewardedVideoAvailable() {
    return initialized.contains(AD_UNIT.REWARDED_VIDEO);
  }

  public static void showRewardedVideo() {
    showRewardedVideo("DefaultRewardedVideo");
  }

  public static void showRewardedVideo(final String placementName) {
    IronSourceError error = startShow(AD_UNIT.REWARDED_VIDEO, placementName);
    if (rewardedVideoListener == null) {
      return;
    }
    if (error != null) {
      rewardedVideoListener.onRewardedVideoAdShowFailed(error);
      return;
    }
    // These listener calls come synchronously in this fixed order, while the SDK makes them as the
    // ad plays on screen.
    rewardedVideoListener.onRewardedVideoAdOpened();
    rewardedVideoListener.onRewardedVideoAdStarted();
    rewardedVideoListener.onRewardedVideoAdEnded();
    rewardedVideoListener.onRewardedVideoAdRewarded(getRewardedVideoPlacementInfo(placementName));
    rewardedVideoListener.onRewardedVideoAdClosed();
  }

  public static Placement getRewardedVideoPlacementInfo(final String placementName) {
    Object[] row = placement(placementName);
    return row == null ? null : new Placement((String) row[0], (String) row[1], (Integer) row[2]);
  }

  public static boolean isRewardedVideoPlacementCapped(final String placementName) {
    return isCapped(placementName);
  }

  public static void loadInterstitial() {
    interstitialReady = initialized.contains(AD_UNIT.INTERSTITIAL);
    if (interstitialListener == null) {
      return;
    }
    if (interstitialReady) {
      interstitialListener.onInterstitialAdReady();
    } else {
      interstitialListener.onInterstitialAdLoadFailed(notInitialized(AD_UNIT.INTERSTITIAL));
    }
  }

  public static boolean isInterstitialReady() {
    return interstitialReady;
  }

  public static boolean isInterstitialPlacementCapped(final String placementName) {
    return isCapped(placementName);
  }

  public static void showInterstitial() {
    showInterstitial("DefaultInterstitial");
  }

  public static void showInterstitial(final String placementName) {
    IronSourceError error = interstitialReady
      ? startShow(AD_UNIT.INTERSTITIAL, placementName)
      : new IronSourceError(ERROR_NOT_LOADED, "No interstitial is loaded");
    if (interstitialListener == null) {
      return;
    }
    if (error != null) {
      interstitialListener.onInterstitialAdShowFailed(error);
      return;
    }
    interstitialReady = false;
    interstitialListener.onInterstitialAdOpened();
    interstitialListener.onInterstitialAdShowSucceeded();
    interstitialListener.onInterstitialAdClosed();
  }

  public static IronSourceBannerLayout createBanner(final Activity activity, final ISBannerSize size) {
    return new IronSourceBannerLayout(activity, size);
  }

  public static void loadBanner(final IronSourceBannerLayout banner) {
    loadBanner(banner, "DefaultBanner");
  }

  /**
   * Loads nothing: it answers the listener before returning, where the SDK answers only after a
   * network load.
   */
  public static void loadBanner(final IronSourceBannerLayout banner, final String placementName) {
    IronSourceError error = startShow(AD_UNIT.BANNER, placementName);
    if (banner.listener == null) {
      return;
    }
    if (error != null) {
      banner.listener.onBannerAdLoadFailed(error);
    } else {
      banner.listener.onBannerAdLoaded();
    }
  }

  /**
   * A destroyed banner tells nobody anything more.
   */
  public static void destroyBanner(final IronSourceBannerLayout banner) {
    banner.setBannerListener(null);
  }

  public static boolean isBannerPlacementCapped(final String placementName) {
    return isCapped(placementName);
  }

  public static void showOfferwall() {
    showOfferwall("DefaultOfferwall");
  }

  public static void showOfferwall(final String placementName) {
    IronSourceError error = startShow(AD_UNIT.OFFERWALL, placementName);
    if (offerwallListener == null) {
      return;
    }
    if (error != null) {
      offerwallListener.onOfferwallShowFailed(error);
    } else {
      offerwallListener.onOfferwallOpened();
    }
  }

  /**
   * Reports the credits granted since the last ask, with the total so far.
   */
  public static void getOfferwallCredits() {
    if (offerwallListener == null) {
      return;
    }
    if (!initialized.contains(AD_UNIT.OFFERWALL)) {
      offerwallListener.onGetOfferwallCreditsFailed(notInitialized(AD_UNIT.OFFERWALL));
      return;
    }
    int credits = grantedCredits;
    grantedCredits = 0;
    totalCredits += credits;
    offerwallListener.onOfferwallAdCredited(credits, totalCredits, false);
  }

  private static Object[] placement(final String placementName) {
    for (Object[] row : PLACEMENTS) {
      if (row[0].equals(placementName)) {
        return row;
      }
    }
    return null;
  }

  private static boolean isCapped(final String placementName) {
    Object[] row = placement(placementName);
    int cap = row == null ? 0 : (Integer) row[3];
    return cap > 0 && shows.getOrDefault(placementName, 0) >= cap;
  }

  private static IronSourceError notInitialized(final AD_UNIT unit) {
    return new IronSourceError(ERROR_NOT_INITIALIZED, unit + " is not initialized");
  }

  /**
   * Counts one show of the placement, or says why it can't be shown.
   */
  private static IronSourceError startShow(final AD_UNIT unit, final String placementName) {
    if (!initialized.contains(unit)) {
      return notInitialized(unit);
    }
    if (placement(placementName) == null) {
      return new IronSourceError(ERROR_NO_PLACEMENT, "No placement named " + placementName);
    }
    if (isCapped(placementName)) {
      return new IronSourceError(ERROR_CAPPED, "Placement " + placementName + " is capped");
    }
    shows.merge(placementName, 1, Integer::sum);
    return null;
  }
}
