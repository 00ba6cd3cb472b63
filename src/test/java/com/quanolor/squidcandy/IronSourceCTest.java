/*
 * Checks, through App, what each IronSourceC action does to IronSource and SupersonicConfig, to
 * the activity's view tree and to the window events the page receives. start() gives each test a
 * new App, whose constructor clears IronSource's static state, so nothing carries over between
 * tests. Results are compared as text in App.exec's "STATUS message" form, and events as the list
 * App.events returns.
 */
package com.quanolor.squidcandy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ironsource.adapters.supersonicads.SupersonicConfig;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSource.AD_UNIT;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.norvinix.chadori.mobile.ironsource.IronSourceC;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's jobs, each from MainActivity's start through the IronSourceC plug-in that Cordova
 * registered, then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class IronSourceCTest {
  /**
   * App.exec's form of an OK result whose message is the string OK: the status name, a space, then
   * the message as JSON.
   */
  private static final String OK = "OK \"OK\"";

  private App app;

  @Before
  public void start() {
    app = new App();
  }

  private String exec(final String action, final String args) throws Exception {
    return app.exec(action, args);
  }

  /**
   * Also drains the events that initialize fired, so a test's later events() holds only what its
   * own calls caused.
   */
  private void initialize() throws Exception {
    assertEquals(OK, exec("initialize", "[\"appKey\", \"player-1\"]"));
    app.events();
  }

  /**
   * The banner layout in the activity's view tree, or null when none is shown.
   */
  private IronSourceBannerLayout banner() {
    // Searches from the window's decor view, so a banner is found wherever the plug-in added it.
    return find(app.activity.get().getWindow().getDecorView());
  }

  /**
   * Depth-first in child order; returns the first banner layout found, or null when the subtree
   * holds none.
   */
  private IronSourceBannerLayout find(final View view) {
    if (view instanceof IronSourceBannerLayout) {
      return (IronSourceBannerLayout) view;
    }
    // The instanceof check in the loop condition gives a leaf view zero iterations instead of a
    // failed cast.
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      IronSourceBannerLayout banner = find(((ViewGroup) view).getChildAt(i));
      if (banner != null) {
        return banner;
      }
    }
    return null;
  }

  @Test
  public void appStartRegistersThePluginAndHandsItTheActivitysResume() {
    assertTrue(app.plugin instanceof IronSourceC);
    // True here because setup() took the activity through onResume and the plug-in passed that on
    // to IronSource.onResume.
    assertEquals(true, IronSource.resumed);
  }

  @Test
  public void unknownActionErrors() throws Exception {
    // The message is JSON-encoded, so the quotes around loadBanner and IronSourceC appear escaped.
    assertEquals("ERROR \"\\\"loadBanner\\\" is not a recognized \\\"IronSourceC\\\" method.\"", exec("loadBanner", "[]"));
  }

  @Test
  public void setModeChoosesTheUnitsThatInitializeStarts() throws Exception {
    assertEquals(OK, exec("setMode", "[{\"reward\": false, \"interstitial\": true, \"offerwall\": false, \"banner\": true}]"));
    // getMode names the flags differently from setMode; for example, reward comes back as
    // isRewardedVideo.
    assertEquals("OK {\"isBanner\":true,\"isInterstitial\":true,\"isRewardedVideo\":false,\"isOfferwall\":false}", exec("getMode", "[]"));

    initialize();
    // initialize starts only the units whose flag is true, here INTERSTITIAL and BANNER.
    assertEquals(EnumSet.of(AD_UNIT.INTERSTITIAL, AD_UNIT.BANNER), IronSource.initialized);
  }

  @Test
  public void setModeWithAKeyMissingErrorsAndKeepsTheFlagsReadBeforeIt() throws Exception {
    assertEquals("ERROR \"Java: \\\"_setMode\\\" method execution error. Invalid JSON data.\"",
      exec("setMode", "[{\"reward\": false, \"interstitial\": false}]"));
    // reward and interstitial took the false they were given, while banner and offerwall keep
    // true.
    assertEquals("OK {\"isBanner\":true,\"isInterstitial\":false,\"isRewardedVideo\":false,\"isOfferwall\":true}", exec("getMode", "[]"));
  }

  @Test
  public void initializeSetsTheUserAndStartsEveryUnit() throws Exception {
    assertEquals(OK, exec("initialize", "[\"appKey\", \"player-1\"]"));
    assertEquals("player-1", IronSource.userId);
    assertEquals(EnumSet.allOf(AD_UNIT.class), IronSource.initialized);
    // IronSource.init fires availability only for rewarded video and offerwall, and no segment was
    // set, so these are the only two events.
    assertEquals(List.of("rewardedVideoAvailabilityChanged {\"isAvailable\":true}", "offerwallAvailabilityChanged {\"isAvailable\":true}"), app.events());
  }

  @Test
  public void initializeWithoutAUserTakesTheAdvertiserIdOrTheFallback() throws Exception {
    IronSource.advertiserId = "ad-id-7";
    // An empty user id makes the plug-in ask IronSource.getAdvertiserId, which throws on the main
    // thread. Getting ad-id-7 shows that the ask ran on the background executor that exec drains.
    assertEquals(OK, exec("initialize", "[\"appKey\", \"\"]"));
    assertEquals("ad-id-7", IronSource.userId);

    IronSource.advertiserId = null;
    assertEquals(OK, exec("initialize", "[\"appKey\", null]"));
    // When the advertiser id is null as well, the user id falls back to the literal text userId.
    assertEquals("userId", IronSource.userId);
  }

  @Test
  public void validateIntegrationAnswers() throws Exception {
    assertEquals(OK, exec("validateIntegration", "[]"));
  }

  @Test
  public void privacySettingsReachTheSdk() throws Exception {
    assertEquals(OK, exec("setConsent", "[true]"));
    assertEquals(OK, exec("setCompliance", "[true]"));
    assertEquals(OK, exec("setChildDirected", "[false]"));
    assertEquals(true, IronSource.consent);
    // setConsent goes to IronSource.setConsent, while compliance and child direction become text
    // metadata under do_not_sell and is_child_directed.
    assertEquals(Map.of("do_not_sell", "true", "is_child_directed", "false"), IronSource.metaData);
  }

  @Test
  public void metaDataReachesTheSdkAsText() throws Exception {
    assertEquals(OK, exec("setMetaData", "[\"is_test_suite\", \"enable\"]"));
    assertEquals(OK, exec("setMetaDataBool", "[\"is_deviceid_optout\", true]"));
    // The boolean from setMetaDataBool is stored as the text true.
    assertEquals(Map.of("is_test_suite", "enable", "is_deviceid_optout", "true"), IronSource.metaData);
  }

  @Test
  public void segmentReceivedFiresWhicheverOfSegmentAndInitializeComesLast() throws Exception {
    assertEquals(OK, exec("setSegment", "[{\"segmentName\": \"whales\", \"age\": 30}]"));
    // There is no event before initialize, because IronSource reports a segment only once some
    // unit is initialized.
    assertEquals(List.of(), app.events());
    assertEquals(OK, exec("initialize", "[\"appKey\", \"player-1\"]"));
    // Uses contains because initialize also fires the availability events.
    assertTrue(app.events().contains("segmentReceived {\"segmentName\":\"whales\"}"));

    // A new App clears IronSource, so the opposite order can be checked.
    app = new App();
    initialize();
    assertEquals(OK, exec("setSegment", "[{\"segmentName\": \"whales\", \"age\": 30}]"));
    // After initialize, the segment is reported at once, and only its name is sent, not age.
    assertEquals(List.of("segmentReceived {\"segmentName\":\"whales\"}"), app.events());
  }

  @Test
  public void setSegmentTypesKnownKeysAccumulatesAndStopsAtAWrongType() throws Exception {
    assertEquals("ERROR \"Java: \\\"setSegment\\\" method execution error. Invalid JSON data.\"",
      exec("setSegment", "[{\"segmentName\": \"whales\", \"age\": \"old\"}]"));
    // A wrong type for a known key answers an error and sends nothing to IronSource.
    assertNull(IronSource.segment);

    assertEquals(OK, exec("setSegment", "[{\"age\": 30, \"gender\": \"female\", \"level\": 3, \"userCreationDate\": 1700000000000,"
      + " \"iapTotal\": 9.5, \"isPaying\": true, \"colour\": 7}]"));
    assertEquals(OK, exec("setSegment", "[{\"level\": 4}]"));
    assertEquals(OK, exec("setSegment", "[{}]"));
    // segmentName comes from the failed first call, so keys read before the bad one were kept.
    // level 4 replaces 3, and the empty object changes nothing.
    assertEquals(Map.of("segmentName", "whales", "age", 30, "gender", "female", "level", 4, "userCreationDate", 1700000000000L,
      "iapTotal", 9.5, "isPaying", true), IronSource.segment.attributes);
    // A key the plug-in does not know lands in the custom map as text, so 7 becomes "7".
    assertEquals(Map.of("colour", "7"), IronSource.segment.custom);
  }

  @Test
  public void rewardedVideoShowsAndRewardsUntilItsPlacementIsCapped() throws Exception {
    assertEquals(OK, exec("setVideoServerParams", "[{\"round\": 5, \"vip\": true}]"));
    // Values reach IronSource as text: 5 becomes "5" and true becomes "true".
    assertEquals(Map.of("round", "5", "vip", "true"), IronSource.rewardedVideoServerParameters);
    assertEquals(OK, exec("setVideoServerParams", "[{}]"));
    assertEquals(OK, exec("clearVideoServerParams", "[]"));
    assertNull(IronSource.rewardedVideoServerParameters);
    assertEquals(OK, exec("setDynamicUserID", "[\"player-1-session\"]"));
    assertEquals("player-1-session", IronSource.dynamicUserId);

    initialize();
    assertEquals("OK {\"isAvailable\":true}", exec("isRewardVideoAvailable", "[]"));
    assertEquals("OK {\"placementName\":\"Extra_Life\",\"rewardName\":\"Lives\",\"rewardAmount\":1}",
      exec("getVideoPlacementInfo", "[\"Extra_Life\"]"));
    // IronSource returns null for an unknown placement, and the plug-in turns that into this
    // error.
    assertEquals("ERROR \"Java: \\\"getVideoPlacementInfo\\\" method execution error. Unknown placement.\"",
      exec("getVideoPlacementInfo", "[\"Extra_Lives\"]"));
    assertEquals(OK, exec("showRewardedVideo", "[\"Extra_Life\"]"));
    // This is the order IronSource fires them in; the reward event carries the placement info.
    assertEquals(List.of("rewardedVideoOpened", "rewardedVideoStarted", "rewardedVideoEnded",
      "rewardedVideoRewardReceived {\"placementName\":\"Extra_Life\",\"rewardName\":\"Lives\",\"rewardAmount\":1}",
      "rewardedVideoClosed"), app.events());

    // This is the second show of Extra_Life, whose row allows two, so the placement is now capped.
    exec("showRewardedVideo", "[\"Extra_Life\"]");
    assertEquals("OK {\"isCapped\":true,\"placementName\":\"Extra_Life\"}", exec("isVideoPlacementCapped", "[\"Extra_Life\"]"));
    app.events();
    exec("showRewardedVideo", "[\"Extra_Life\"]");
    // Code 3 is the capped error, raised before any show is counted.
    assertEquals(List.of("rewardedVideoFailed {\"error\":{\"code\":3,\"message\":\"Placement Extra_Life is capped\"}}"), app.events());
  }

  @Test
  public void showWithNullOrEmptyPlacementShowsTheDefault() throws Exception {
    initialize();
    exec("showRewardedVideo", "[null]");
    // A null placement falls back to DefaultRewardedVideo, which rewards 10 Coins.
    assertTrue(app.events().contains(
      "rewardedVideoRewardReceived {\"placementName\":\"DefaultRewardedVideo\",\"rewardName\":\"Coins\",\"rewardAmount\":10}"));

    exec("showOfferwall", "[\"\"]");
    // An empty name also opens the default placement.
    assertEquals(List.of("offerwallOpened"), app.events());
  }

  @Test
  public void interstitialLoadsThenShows() throws Exception {
    initialize();
    assertEquals(OK, exec("createInterstitial", "[]"));
    // createInterstitial loads the ad; interstitialReady is the load event.
    assertEquals(List.of("interstitialReady"), app.events());
    assertEquals("OK {\"isReady\":true}", exec("isInterstitialReady", "[]"));
    assertEquals(OK, exec("showInterstitial", "[\"Level_Complete\"]"));
    assertEquals(List.of("interstitialOpened", "interstitialShowSucceeded", "interstitialClosed"), app.events());
    // Level_Complete allows one show, and the show above used it up.
    assertEquals("OK {\"isCapped\":true,\"placementName\":\"Level_Complete\"}", exec("isInterstitialPlacementCapped", "[\"Level_Complete\"]"));
  }

  @Test
  public void bannerIsCreatedShownHiddenAndDestroyed() throws Exception {
    initialize();
    // The arguments are placement, top, size code, width, height and auto-show. Here that is
    // Main_Menu at the bottom, preset 0 (BANNER), shown once loaded.
    assertEquals(OK, exec("createBanner", "[\"Main_Menu\", false, 0, 0, 0, true]"));
    assertEquals(List.of("bannerLoaded"), app.events());
    assertSame(ISBannerSize.BANNER, banner().size);
    // Loading counts against the placement's cap, and Main_Menu allows one.
    assertEquals("OK {\"isCapped\":true,\"placementName\":\"Main_Menu\"}", exec("isBannerPlacementCapped", "[\"Main_Menu\"]"));

    assertEquals(OK, exec("hideBanner", "[]"));
    // Hiding removes the layout from the view tree; showBanner puts it back.
    assertNull(banner());
    assertEquals(OK, exec("showBanner", "[]"));
    assertSame(ISBannerSize.BANNER, banner().size);
    assertEquals(OK, exec("destroyBanner", "[]"));
    assertNull(banner());
    exec("showBanner", "[]");
    // After destroyBanner, showBanner adds nothing.
    assertNull(banner());
  }

  @Test
  public void createBannerPicksThePresetOrCustomSizeAndWaitsForShowUnlessAutoShow() throws Exception {
    initialize();
    ISBannerSize[] presets = {ISBannerSize.BANNER, ISBannerSize.LARGE, ISBannerSize.RECTANGLE, ISBannerSize.SMART};
    for (int code = 0; code < presets.length; code++) {
      // Width and height are ignored for preset codes 0 to 3. The empty placement loads
      // DefaultBanner, which has no cap, so all four loads succeed.
      exec("createBanner", "[\"\", true, " + code + ", 1, 1, true]");
      assertSame(presets[code], banner().size);
    }

    assertEquals(OK, exec("createBanner", "[\"\", true, 4, 320, 60, false]"));
    // Code 4 takes the given 320 by 60; with auto-show false, nothing is added until showBanner.
    assertNull(banner());
    exec("showBanner", "[]");
    assertEquals(320, banner().size.width);
    assertEquals(60, banner().size.height);

    assertEquals("ERROR \"Java: \\\"createBanner\\\" method execution error. Invalid JSON data.\"",
      exec("createBanner", "[\"\", true, 0]"));
  }

  @Test
  public void bannerThatFailedToLoadIsNeverShownAndHideBeforeAnyShowIsHarmless() throws Exception {
    // Hiding before any banner exists still answers OK.
    assertEquals(OK, exec("hideBanner", "[]"));
    assertEquals(OK, exec("createBanner", "[\"\", false, 0, 0, 0, true]"));
    // IronSource is not initialized yet, so the load fails with code 1.
    assertEquals(List.of("bannerLoadFailed {\"error\":{\"code\":1,\"message\":\"BANNER is not initialized\"}}"), app.events());
    exec("showBanner", "[]");
    // A banner whose load failed is never added, even on showBanner.
    assertNull(banner());
  }

  @Test
  public void overlappingBannerCoversThePageAtTheTopOrBottom() throws Exception {
    View page = app.webView.getView();
    ViewGroup frame = (ViewGroup) page.getParent();
    initialize();
    for (boolean top : new boolean[] {true, false}) {
      exec("createBanner", "[\"\", " + top + ", 0, 0, 0, true]");
      // With overlap, the banner sits in a RelativeLayout added to the web view's own parent and
      // is pinned to its top or bottom by a rule, while the page stays where it was.
      RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) banner().getLayoutParams();
      assertEquals(RelativeLayout.TRUE, params.getRule(top ? RelativeLayout.ALIGN_PARENT_TOP : RelativeLayout.ALIGN_PARENT_BOTTOM));
      assertSame(frame, banner().getParent().getParent());
      assertSame(frame, page.getParent());
    }
  }

  @Test
  public void bannerWithoutOverlapTakesItsOwnStripAboveOrBelowThePage() throws Exception {
    // Overlap must be turned off before initialize.
    assertEquals(OK, exec("setBannerOverlap", "[false]"));
    initialize();
    View page = app.webView.getView();
    ViewGroup frame = (ViewGroup) page.getParent();
    for (boolean top : new boolean[] {true, false}) {
      exec("createBanner", "[\"\", " + top + ", 0, 0, 0, true]");
      // Without overlap, the page is moved into a vertical LinearLayout placed in its old parent.
      LinearLayout column = (LinearLayout) page.getParent();
      assertSame(frame, column.getParent());
      // There are still two children after the second create, so the old banner strip was replaced
      // rather than added to.
      assertEquals(2, column.getChildCount());
      assertEquals(LinearLayout.VERTICAL, column.getOrientation());
      // The banner's container comes first for top and second for bottom.
      assertSame(banner().getParent(), column.getChildAt(top ? 0 : 1));
    }
  }

  @Test
  public void setBannerOverlapAfterInitializeErrorsAndKeepsTheMode() throws Exception {
    View page = app.webView.getView();
    ViewGroup frame = (ViewGroup) page.getParent();
    initialize();
    assertEquals("ERROR \"Java: \\\"setBannerOverlapMode\\\" method execution error. Already initialized.\"",
      exec("setBannerOverlap", "[false]"));
    exec("createBanner", "[\"\", true, 0, 0, 0, true]");
    assertSame(frame, page.getParent());
    // The mode stayed overlap: the page is unmoved and the banner's container sits in the frame.
    assertSame(frame, banner().getParent().getParent());
  }

  @Test
  public void offerwallTakesItsSettingsShowsAndReportsCredits() throws Exception {
    assertEquals(OK, exec("setOfferwallCustomParams", "[{\"campaign\": \"winter\", \"round\": 2}]"));
    // Offerwall params reach SupersonicConfig as text.
    assertEquals(Map.of("campaign", "winter", "round", "2"), SupersonicConfig.getConfigObj().offerwallCustomParams);
    assertEquals(OK, exec("setOfferwallCustomParams", "[{}]"));
    assertEquals(OK, exec("setClientSideCallbacks", "[true]"));
    assertTrue(SupersonicConfig.getConfigObj().clientSideCallbacks);

    initialize();
    assertEquals(OK, exec("showOfferwall", "[\"DefaultOfferwall\"]"));
    assertEquals(List.of("offerwallOpened"), app.events());
    IronSource.grantedCredits = 5;
    // getOfferwallCredits answers OK at once; the credits arrive as a window event.
    assertEquals(OK, exec("getOfferwallCredits", "[]"));
    // This means 5 were granted since the last ask, the total is 5, and the total flag is false.
    assertEquals(List.of("offerwallCredited {\"credits\":5,\"totalCredits\":5,\"totalCreditsFlag\":false}"), app.events());
  }

  @Test
  public void networkStateTrackingReachesTheSdk() throws Exception {
    assertEquals(OK, exec("setShouldTrackNetworkState", "[true]"));
    assertEquals(true, IronSource.trackNetworkState);
  }

  @Test
  public void activityPauseAndResumeReachTheSdk() {
    // Driving the activity's pause and resume reaches IronSource through the plug-in's lifecycle
    // hooks.
    app.activity.pause();
    assertEquals(false, IronSource.resumed);
    app.activity.resume();
    assertEquals(true, IronSource.resumed);
  }
}
