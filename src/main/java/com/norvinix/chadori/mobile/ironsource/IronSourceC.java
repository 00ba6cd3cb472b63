/*
 * Bridges a Cordova JavaScript API to the ironSource mediation SDK for rewarded video,
 * interstitial, offerwall and banner ads, and for consent, metadata and segment settings. Every
 * call from the page enters through execute, which moves to the UI thread and dispatches by action
 * name to a private handler. Each handler reads its JSONArray arguments, calls the SDK, and
 * answers its CallbackContext exactly once. Ad outcomes do not come back through those callbacks:
 * the plugin registers itself, plus an inline banner listener, with the SDK and relays each SDK
 * callback to the page as a window event through fireEventTrigger. Unit flags set by setMode must
 * arrive before initialize, and setBannerOverlap is refused once initialization has run. Banner
 * state lives in shared fields: createBanner loads a layout, the load listener marks it loaded,
 * and _showBanner and _hideBanner attach and detach it around the web view.
 */
package com.norvinix.chadori.mobile.ironsource;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ironsource.adapters.supersonicads.SupersonicConfig;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.IronSourceSegment;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.OfferwallListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.ironsource.mediationsdk.sdk.SegmentListener;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The plugin instance itself is the rewarded video, interstitial, offerwall and segment listener,
 * so one object receives every SDK callback and forwards it to the same web view.
 */
public class IronSourceC
  extends CordovaPlugin
  implements RewardedVideoListener, InterstitialListener, OfferwallListener, SegmentListener
{
  /**
   * Used as the user ID only when the page passed no user ID and the advertiser ID lookup also
   * came back empty.
   */
  private static final String FALLBACK_USER_ID = "userId";

  /**
   * These names are handed verbatim to cordova.fireWindowEvent, so page code must listen for
   * exactly these strings. They are inserted between single quotes in a javascript: URL, which
   * works because none of them contains a quote.
   */
  private static final String EVENT_REWARDED_VIDEO_OPENED = "rewardedVideoOpened";
  private static final String EVENT_REWARDED_VIDEO_CLOSED = "rewardedVideoClosed";
  private static final String EVENT_REWARDED_VIDEO_STARTED = "rewardedVideoStarted";
  private static final String EVENT_REWARDED_VIDEO_ENDED = "rewardedVideoEnded";
  private static final String EVENT_REWARDED_VIDEO_FAILED = "rewardedVideoFailed";
  private static final String EVENT_REWARDED_VIDEO_REWARDED = "rewardedVideoRewardReceived";
  private static final String EVENT_REWARDED_VIDEO_CLICKED = "rewardedVideoClicked";
  private static final String EVENT_REWARDED_VIDEO_AVAILABILITY_CHANGED = "rewardedVideoAvailabilityChanged";
  private static final String EVENT_INTERSTITIAL_READY = "interstitialReady";
  private static final String EVENT_INTERSTITIAL_LOAD_FAILED = "interstitialLoadFailed";
  private static final String EVENT_INTERSTITIAL_OPENED = "interstitialOpened";
  private static final String EVENT_INTERSTITIAL_CLOSED = "interstitialClosed";
  private static final String EVENT_INTERSTITIAL_SHOW_SUCCEEDED = "interstitialShowSucceeded";
  private static final String EVENT_INTERSTITIAL_SHOW_FAILED = "interstitialShowFailed";
  private static final String EVENT_INTERSTITIAL_CLICKED = "interstitialClicked";
  private static final String EVENT_BANNER_LOADED = "bannerLoaded";
  private static final String EVENT_BANNER_LOAD_FAILED = "bannerLoadFailed";
  private static final String EVENT_BANNER_CLICKED = "bannerClicked";
  private static final String EVENT_BANNER_SCREEN_PRESENTED = "bannerScreenPresented";
  private static final String EVENT_BANNER_SCREEN_DISMISSED = "bannerScreenDismissed";
  private static final String EVENT_BANNER_LEFT_APPLICATION = "bannerLeftApplication";
  private static final String EVENT_OFFERWALL_OPENED = "offerwallOpened";
  private static final String EVENT_OFFERWALL_SHOW_FAILED = "offerwallShowFailed";
  private static final String EVENT_OFFERWALL_CREDITED = "offerwallCredited";
  private static final String EVENT_OFFERWALL_CREDITS_FAILED = "offerwallCreditsFailed";
  private static final String EVENT_OFFERWALL_CLOSED = "offerwallClosed";
  private static final String EVENT_OFFERWALL_AVAILABILITY_CHANGED = "offerwallAvailabilityChanged";
  private static final String EVENT_SEGMENT_RECEIVED = "segmentReceived";

  /**
   * All four unit flags start true, so every ad unit is initialized unless setMode switches some
   * off first. After initIronSource runs they are read only by getMode.
   */
  private boolean isBanner = true;
  private boolean isInterstitial = true;
  private boolean isRewardedVideo = true;
  private boolean isOfferwall = true;

  /**
   * Set by initIronSource. It is read only by setBannerOverlap, which refuses changes once this is
   * true.
   */
  private boolean isInitialized = false;
  /**
   * bannerTop and bannerAutoShow are copied from createBanner's arguments before the load starts,
   * so the load listener and _showBanner see the values of the latest createBanner call.
   */
  private boolean bannerTop = false;
  /**
   * Defaults to overlap: the banner floats over the web view unless setBannerOverlap(false) is
   * called before initialization.
   */
  private boolean bannerOverlap = true;
  private boolean bannerAutoShow = false;

  /**
   * Kept so fireEventTrigger can inject JavaScript and _showBanner can find the web view's parent
   * view.
   */
  private CordovaWebView webview;

  /**
   * Holds at most one SDK banner layout. createBanner destroys the previous one before storing a
   * new one, and _destroyBanner sets this back to null so later show and hide calls skip it.
   */
  private IronSourceBannerLayout mIronSourceBannerLayout;
  /**
   * isBannerLoaded is set by the banner load listener and cleared by _destroyBanner.
   * isBannerShowing is set by _showBanner and cleared by _hideBanner. Together they stop a banner
   * from being attached before it loads or attached twice.
   */
  private boolean isBannerLoaded;
  private boolean isBannerShowing;
  /**
   * Both are written by _showBanner and used by _hideBanner to detach the banner. They stay set
   * after hiding, and the guards in _hideBanner rely on getParent to avoid removing views that are
   * already detached.
   */
  private ViewGroup parentLayout;
  private RelativeLayout bannerContainerLayout;

  /**
   * One segment object is reused across setSegment calls, so fields set by an earlier call persist
   * unless a later call overwrites them.
   */
  private IronSourceSegment mIronSegment = new IronSourceSegment();

  @Override
  public void initialize(final CordovaInterface cordova, final CordovaWebView webView) {
    // Stored before super.initialize; the banner flags are reset here so each plugin instance
    // starts with no loaded or visible banner.
    webview = webView;

    isBannerLoaded = false;
    isBannerShowing = false;

    super.initialize(cordova, webView);
  }

  @Override
  public boolean execute(final String action,
                          JSONArray args,
                          final CallbackContext callbackContext)
  {
    // All work is posted to the UI thread, because the banner code adds and removes views and the
    // SDK show calls need the activity. As a result, JSON errors and results reach the page
    // asynchronously through callbackContext, not through the return value.
    cordova.getActivity().runOnUiThread(() -> {
      switch (action) {
        case "initialize":
          _initialize(args, callbackContext);
          break;
        case "setMode":
          _setMode(args, callbackContext);
          break;
        case "validateIntegration":
          validateIntegration(callbackContext);
          break;
        case "setConsent":
          setConsent(args, callbackContext);
          break;
        case "setCompliance":
          setCompliance(args, callbackContext);
          break;
        case "setChildDirected":
          setChildDirected(args, callbackContext);
          break;
        case "setMetaData":
          setMetaData(args, callbackContext);
          break;
        case "setMetaDataBool":
          setMetaDataBool(args, callbackContext);
          break;
        case "setSegment":
          setSegment(args, callbackContext);
          break;
        case "setVideoServerParams":
          setVideoServerParams(args, callbackContext);
          break;
        case "clearVideoServerParams":
          clearVideoServerParams(callbackContext);
          break;
        case "setOfferwallCustomParams":
          setOfferwallCustomParams(args, callbackContext);
          break;
        case "setShouldTrackNetworkState":
          setShouldTrackNetworkState(args, callbackContext);
          break;
        case "isRewardVideoAvailable":
          isRewardVideoAvailable(callbackContext);
          break;
        case "showRewardedVideo":
          showRewardedVideo(args, callbackContext);
          break;
        case "getVideoPlacementInfo":
          getVideoPlacementInfo(args, callbackContext);
          break;
        case "isVideoPlacementCapped":
          isVideoPlacementCapped(args, callbackContext);
          break;
        case "setDynamicUserID":
          setDynamicUserID(args, callbackContext);
          break;
        case "createInterstitial":
          createInterstitial(callbackContext);
          break;
        case "isInterstitialReady":
          isInterstitialReady(callbackContext);
          break;
        case "isInterstitialPlacementCapped":
          isInterstitialPlacementCapped(args, callbackContext);
          break;
        case "showInterstitial":
          showInterstitial(args, callbackContext);
          break;
        case "createBanner":
          createBanner(args, callbackContext);
          break;
        case "showBanner":
          showBanner(callbackContext);
          break;
        case "hideBanner":
          hideBanner(callbackContext);
          break;
        case "destroyBanner":
          destroyBanner(callbackContext);
          break;
        case "isBannerPlacementCapped":
          isBannerPlacementCapped(args, callbackContext);
          break;
        case "setBannerOverlap":
          setBannerOverlap(args, callbackContext);
          break;
        case "showOfferwall":
          showOfferwall(args, callbackContext);
          break;
        case "getOfferwallCredits":
          getOfferwallCredits(callbackContext);
          break;
        case "setClientSideCallbacks":
          setClientSideCallbacks(args, callbackContext);
          break;
        case "getMode":
          getMode(callbackContext);
          break;
        default:
          // Unknown actions are reported through the callback, not by returning false.
          callbackContext.error("\"" + action + "\" is not a recognized \"IronSourceC\" method.");
          break;
      }
    });

    // Always true, even for unknown actions, because the real answer is delivered later inside the
    // posted runnable.
    return true;
  }

  @Override
  public void onResume(final boolean multitasking) {
    super.onResume(multitasking);

    // Forwards the activity lifecycle to the SDK after Cordova's own handling. onPause below does
    // the same.
    IronSource.onResume(cordova.getActivity());
  }

  @Override
  public void onPause(final boolean multitasking) {
    super.onPause(multitasking);

    IronSource.onPause(cordova.getActivity());
  }

  /**
   * All four keys are required: a missing key throws JSONException and sends an error. Flags
   * assigned before the failing key keep their new values. For example,
   * {"reward":false,"interstitial":true} sets isRewardedVideo to false and then fails on the
   * missing "offerwall".
   */
  private void _setMode(final JSONArray args, final CallbackContext callbackContext)
  {
    try {
      JSONObject data = args.getJSONObject(0);
      isRewardedVideo = data.getBoolean("reward");
      isInterstitial = data.getBoolean("interstitial");
      isOfferwall = data.getBoolean("offerwall");
      isBanner = data.getBoolean("banner");

      callbackContext.success();
    } catch(final JSONException e) {
      callbackContext.error(debugErrorLog("_setMode"));
    }
  }

  /**
   * Expects args [appKey, userID]. If the user ID is blank, the advertiser ID is used instead, and
   * the fallback constant is used if that is blank too.
   */
  private void _initialize(final JSONArray args, final CallbackContext callbackContext)
  {
    String appKey = "";
    String userID = "";

    try {
      appKey = args.getString(0);
      userID = args.getString(1);
    } catch (final JSONException e) {
      callbackContext.error(debugErrorLog("_initialize"));
      return;
    }

    // isStringEmpty also treats the text "null" as empty, so a JavaScript null user ID triggers
    // the advertiser ID lookup.
    if( isStringEmpty(userID) )
    {
      // Waiting for the advertising ID
      String key = appKey;

      // The advertiser ID is fetched in doInBackground, off the UI thread. onPostExecute then runs
      // back on the UI thread, so initIronSource and the success callback happen only after the
      // lookup finishes. The appKey is copied into key because the anonymous class can capture
      // only effectively final locals, and appKey is reassigned in the try block.
      new AsyncTask<Void, Void, String>() {
        @Override
        protected String doInBackground(Void... params) {
          return IronSource.getAdvertiserId(cordova.getActivity());
        }

        @Override
        protected void onPostExecute(String advertisingID)
        {
          if( isStringEmpty(advertisingID) )
          {
            initIronSource(key, IronSourceC.FALLBACK_USER_ID, callbackContext);
          } else {
            initIronSource(key, advertisingID, callbackContext);
          }
        }
      }.execute();
    } else {
      initIronSource(appKey, userID, callbackContext);
    }
  }

  private void validateIntegration(final CallbackContext callbackContext) {
    callbackContext.success();
  }

  /**
   * Sets the user ID and segment listener before any init call. Each unit's listener is registered
   * before that unit's init so no early callback is missed. Only units whose flag is true are
   * initialized, so setMode has to run before this. Banners get no listener here because a
   * BannerListener is attached to each layout in _loadBanner.
   */
  private void initIronSource(final String appKey, final String userID, CallbackContext callbackContext) {
    IronSource.setUserId(userID);
    IronSource.setSegmentListener(this);

    if( isRewardedVideo )
    {
      IronSource.setRewardedVideoListener(this);
      IronSource.init(cordova.getActivity(), appKey, IronSource.AD_UNIT.REWARDED_VIDEO);
    }

    if( isInterstitial )
    {
      IronSource.setInterstitialListener(this);
      IronSource.init(cordova.getActivity(), appKey, IronSource.AD_UNIT.INTERSTITIAL);
    }

    if( isOfferwall )
    {
      IronSource.setOfferwallListener(this);
      IronSource.init(cordova.getActivity(), appKey, IronSource.AD_UNIT.OFFERWALL);
    }

    if( isBanner )
    {
      IronSource.init(cordova.getActivity(), appKey, IronSource.AD_UNIT.BANNER);
    }

    // Marks initialization done as soon as the init calls return. From then on setBannerOverlap
    // refuses changes.
    isInitialized = true;
    callbackContext.success();
  }

  private void setConsent(final JSONArray args, final CallbackContext callbackContext) {
    try {
      IronSource.setConsent(args.getBoolean(0));
      callbackContext.success();
    } catch (final JSONException e) {
      callbackContext.error(debugErrorLog("setConsent"));
    }
  }

  /**
   * The boolean is sent as the metadata text "true" or "false" under the "do_not_sell" key.
   * setChildDirected does the same with "is_child_directed".
   */
  private void setCompliance(final JSONArray args, final CallbackContext callbackContext) {
    try {
      IronSource.setMetaData("do_not_sell", String.valueOf(args.getBoolean(0)));
      callbackContext.success();
    } catch (final JSONException e) {
      callbackContext.error(debugErrorLog("setCompliance"));
    }
  }

  private void setChildDirected(final JSONArray args, final CallbackContext callbackContext) {
    try {
      IronSource.setMetaData("is_child_directed", String.valueOf(args.getBoolean(0)));
      callbackContext.success();
    } catch (final JSONException e) {
      callbackContext.error(debugErrorLog("setChildDirected"));
    }
  }

  private void setMetaData(final JSONArray args, final CallbackContext callbackContext) {
    try {
      IronSource.setMetaData(args.getString(0), args.getString(1));

      callbackContext.success();
    } catch (final JSONException e) {
      callbackContext.error(debugErrorLog("setMetaData"));
    }
  }

  /**
   * Like setMetaData, but args[1] must be a JSON boolean. It is converted to the text "true" or
   * "false" before it reaches the SDK.
   */
  private void setMetaDataBool(final JSONArray args, final CallbackContext callbackContext) {
    try {
      IronSource.setMetaData(args.getString(0), String.valueOf(args.getBoolean(1)));
      callbackContext.success();
    } catch (final JSONException e) {
      callbackContext.error(debugErrorLog("setMetaDataBool"));
    }
  }

  /**
   * Known keys go to typed setters and any other key becomes a custom string field. For example,
   * {"age":25,"vip":"gold"} calls setAge(25) and setCustom("vip","gold"). If a typed read fails,
   * such as "age":"abc", the JSONException skips IronSource.setSegment. Setters already applied
   * stay on the shared mIronSegment and are sent with the next successful call.
   */
  private void setSegment(final JSONArray args, final CallbackContext callbackContext) {
    try {
      JSONObject data = args.getJSONObject(0);

      JSONArray names = data.names();
      // JSONObject.names() returns null for an empty object, so the null check makes {} send the
      // segment unchanged instead of throwing.
      for(int i = 0; names != null && i < names.length(); i++)
      {
        String key = names.getString(i);
        switch(key) {
          case "segmentName":
            mIronSegment.setSegmentName(data.getString(key));
            break;
          case "age":
            mIronSegment.setAge(data.getInt(key));
            break;
          case "gender":
            mIronSegment.setGender(data.getString(key));
            break;
          case "level":
            mIronSegment.setLevel(data.getInt(key));
            break;
          case "userCreationDate":
            mIronSegment.setUserCreationDate(data.getLong(key));
            break;
          case "iapTotal":
            mIronSegment.setIAPTotal(data.getDouble(key));
            break;
          case "isPaying":
            mIronSegment.setIsPaying(data.getBoolean(key));
            break;
          default:
            mIronSegment.setCustom(key, data.getString(key));
            break;
        }
      }

      IronSource.setSegment(mIronSegment);

      callbackContext.success();
    } catch (final JSONException e) {
      callbackContext.error(debugErrorLog("setSegment"));
    }
  }

  /**
   * Flattens a flat JSON object into a String map, for example {"level":"3"} becomes level=3, and
   * hands it to the SDK. An empty object yields an empty map because names() is null.
   * setOfferwallCustomParams below builds its map the same way.
   */
  private void setVideoServerParams(final JSONArray args, final CallbackContext callbackContext) {
    try {
      JSONObject data = args.getJSONObject(0);

      JSONArray names = data.names();
      Map<String, String> nativeMap = new HashMap<String, String>();
      for(int i = 0; names != null && i < names.length(); i++)
      {
        String key = names.getString(i);
        nativeMap.put(key, data.getString(key));
      }

      IronSource.setRewardedVideoServerParameters(nativeMap);
      callbackContext.success();
    } catch (final JSONException e) {
      callbackContext.error(debugErrorLog("setVideoServerParams"));
    }
  }

  /**
   * Takes no arguments, so it cannot fail and always answers success.
   */
  private void clearVideoServerParams(final CallbackContext callbackContext) {
    IronSource.clearRewardedVideoServerParameters();
    callbackContext.success();
  }

  private void setOfferwallCustomParams(final JSONArray args, final CallbackContext callbackContext) {
    try {
      JSONObject data = args.getJSONObject(0);

      JSONArray names = data.names();
      Map<String, String> nativeMap = new HashMap<String, String>();
      for(int i = 0; names != null && i < names.length(); i++)
      {
        String key = names.getString(i);
        nativeMap.put(key, data.getString(key));
      }

      SupersonicConfig.getConfigObj().setOfferwallCustomParams(nativeMap);
      callbackContext.success();
    } catch (final JSONException e) {
      callbackContext.error(debugErrorLog("setOfferwallCustomParams"));
    }
  }

  private void setShouldTrackNetworkState(final JSONArray args, final CallbackContext callbackContext)
  {
    try {
      boolean state = args.getBoolean(0);
      IronSource.shouldTrackNetworkState(cordova.getActivity(), state);

      callbackContext.success();
    } catch(final JSONException e) {
      callbackContext.error(debugErrorLog("setShouldTrackNetworkState"));
    }
  }

  /**
   * Answers {"isAvailable": true|false}. The JSONException branch can only come from building the
   * reply object.
   */
  private void isRewardVideoAvailable(final CallbackContext callbackContext)
  {
    try {
      Boolean result = IronSource.isRewardedVideoAvailable();

      JSONObject rObj = new JSONObject();
      rObj.put("isAvailable", result);

      callbackContext.success(rObj);
    } catch(final JSONException e) {
      callbackContext.error(debugErrorLog("isRewardVideoAvailable"));
    }
  }

  /**
   * A blank placement or the text "null" shows the SDK's default placement. Success only means the
   * show was requested; the outcome reaches the page through the rewarded video events.
   */
  private void showRewardedVideo(final JSONArray args, final CallbackContext callbackContext)
  {
    try {
      String placementName = args.getString(0);
      if( isStringEmpty(placementName) )
      {
        IronSource.showRewardedVideo();
      } else {
        IronSource.showRewardedVideo(placementName);
      }

      callbackContext.success();
    } catch(final JSONException e) {
      callbackContext.error(debugErrorLog("showRewardedVideo"));
    }
  }

  /**
   * An unknown placement makes the SDK return null, which is reported as its own error, not as a
   * JSON error. Otherwise it answers placementName, rewardName and rewardAmount, the same shape as
   * the rewarded and clicked events.
   */
  private void getVideoPlacementInfo(final JSONArray args, final CallbackContext callbackContext)
  {
    try {
      String placementName = args.getString(0);
      Placement placement = IronSource.getRewardedVideoPlacementInfo(placementName);
      if( placement == null )
      {
        callbackContext.error("Java: \"getVideoPlacementInfo\" method execution error. Unknown placement.");
        return;
      }

      JSONObject rObj = new JSONObject();
      rObj.put("placementName", placement.getPlacementName());
      rObj.put("rewardName", placement.getRewardName());
      rObj.put("rewardAmount", placement.getRewardAmount());

      callbackContext.success(rObj);
    } catch(final JSONException e) {
      callbackContext.error(debugErrorLog("getVideoPlacementInfo"));
    }
  }

  /**
   * Echoes the queried placement name next to isCapped, so callers running several checks can
   * match replies. The interstitial and banner capping checks use the same reply shape.
   */
  private void isVideoPlacementCapped(final JSONArray args, final CallbackContext callbackContext)
  {
    try {
      String placement = args.getString(0);
      Boolean result = IronSource.isRewardedVideoPlacementCapped(placement);

      JSONObject rObj = new JSONObject();
      rObj.put("isCapped", result);
      rObj.put("placementName", placement);

      callbackContext.success(rObj);
    } catch(final JSONException e) {
      callbackContext.error(debugErrorLog("isVideoPlacementCapped"));
    }
  }

  private void setDynamicUserID(final JSONArray args, final CallbackContext callbackContext)
  {
    try {
      IronSource.setDynamicUserId(args.getString(0));
      callbackContext.success();
    } catch(final JSONException e) {
      callbackContext.error(debugErrorLog("setDynamicUserID"));
    }
  }

  /**
   * Starts an interstitial load and answers at once. Readiness arrives later as interstitialReady
   * or interstitialLoadFailed.
   */
  private void createInterstitial(final CallbackContext callbackContext) {
    IronSource.loadInterstitial();
    callbackContext.success();
  }

  private void isInterstitialReady(final CallbackContext callbackContext) {
    try {
      boolean result = IronSource.isInterstitialReady();

      JSONObject rObj = new JSONObject();
      rObj.put("isReady", result);

      callbackContext.success(rObj);
    } catch(final JSONException e) {
      callbackContext.error(debugErrorLog("isInterstitialReady"));
    }
  }

  private void isInterstitialPlacementCapped(final JSONArray args, final CallbackContext callbackContext)
  {
    try {
      String placement = args.getString(0);
      boolean result = IronSource.isInterstitialPlacementCapped(placement);

      JSONObject rObj = new JSONObject();
      rObj.put("isCapped", result);
      rObj.put("placementName", placement);

      callbackContext.success(rObj);
    } catch(final JSONException e) {
      callbackContext.error(debugErrorLog("isInterstitialPlacementCapped"));
    }
  }

  private void showInterstitial(final JSONArray args, final CallbackContext callbackContext) {
    try {
      String placementName = args.getString(0);
      if(isStringEmpty(placementName))
      {
        IronSource.showInterstitial();
      } else {
        IronSource.showInterstitial(placementName);
      }

      callbackContext.success();
    } catch(final JSONException e) {
      callbackContext.error(debugErrorLog("showInterstitial"));
    }
  }

  /**
   * Expects args [placementName, top, sizeType, width, height, autoShow]. Every element must be
   * present even when unused, since all six are read before any banner work starts. A malformed
   * call therefore leaves the current banner untouched.
   */
  private void createBanner(final JSONArray args, final CallbackContext callbackContext) {
    
    try {
      String placementName = args.getString(0);
      boolean top = args.getBoolean(1);
      int sizeType = args.getInt(2);
      int width = args.getInt(3);
      int height = args.getInt(4);
      boolean autoShow = args.getBoolean(5);
      
      ISBannerSize size;
      // sizeType 0 to 3 picks a preset size and width and height are ignored. Any other value
      // builds a custom size. For example, sizeType 4 with width 320 and height 50 gives new
      // ISBannerSize(320, 50).
      switch (sizeType) {
        case 0:
          size = ISBannerSize.BANNER;
          break;
        case 1:
          size = ISBannerSize.LARGE;
          break;
        case 2:
          size = ISBannerSize.RECTANGLE;
          break;
        case 3:
          size = ISBannerSize.SMART;
          break;
        default:
          size = new ISBannerSize(width, height);
          break;
      }

      // The options are stored before the load starts so the load listener reads this call's
      // autoShow. Any existing banner is detached and destroyed first so only one layout is ever
      // held.
      bannerTop = top;
      bannerAutoShow = autoShow;
      _hideBanner();
      _destroyBanner();

      IronSource.createBanner(cordova.getActivity(), size);
      _loadBanner(size, placementName);

      callbackContext.success();
    } catch(final JSONException e) {
      callbackContext.error(debugErrorLog("createBanner"));
    }
  }

  private void showBanner(final CallbackContext callbackContext) {
    _showBanner();
    callbackContext.success();
  }

  /**
   * Detaches the banner but keeps the loaded layout, so a later showBanner can re-attach it
   * without another load.
   */
  private void hideBanner(final CallbackContext callbackContext) {
    _hideBanner();

    callbackContext.success();
  }

  /**
   * Hides before destroying so the view is removed from the hierarchy before the SDK disposes of
   * it.
   */
  private void destroyBanner(final CallbackContext callbackContext) {
    _hideBanner();
    _destroyBanner();

    callbackContext.success();
  }

  private void isBannerPlacementCapped(final JSONArray args, final CallbackContext callbackContext) {
    try {
      String placement = args.getString(0);
      boolean result = IronSource.isBannerPlacementCapped(placement);

      JSONObject rObj = new JSONObject();
      rObj.put("isCapped", result);
      rObj.put("placementName", placement);

      callbackContext.success(rObj);
    } catch(final JSONException e) {
      callbackContext.error(debugErrorLog("isBannerPlacementCapped"));
    }
  }

  /**
   * Stores the new layout in the shared field before attaching the listener. onBannerAdLoaded can
   * then mark it loaded and, when bannerAutoShow is set, attach it straight away. Otherwise it
   * waits for showBanner. Load failures only fire an event and leave isBannerLoaded false.
   */
  private void _loadBanner(final ISBannerSize bannerSize, final String placement) {

    IronSourceBannerLayout iBannerLayout = IronSource.createBanner(cordova.getActivity(), bannerSize);
    mIronSourceBannerLayout = iBannerLayout;
    if (iBannerLayout != null) {
      iBannerLayout.setBannerListener(new BannerListener() {
        @Override
        public void onBannerAdLoaded() {
          fireEventTrigger(EVENT_BANNER_LOADED);
          isBannerLoaded = true;

          if( bannerAutoShow )
          {
            _showBanner();
          }
        }
  
        @Override
        public void onBannerAdLoadFailed(final IronSourceError error) {
          fireEventTrigger(EVENT_BANNER_LOAD_FAILED, ironSourceErrorJSON(error));
        }
  
        @Override
        public void onBannerAdClicked() {
          fireEventTrigger(EVENT_BANNER_CLICKED);
        }
  
        @Override
        public void onBannerAdScreenPresented() {
          fireEventTrigger(EVENT_BANNER_SCREEN_PRESENTED);
        }
  
        @Override
        public void onBannerAdScreenDismissed() {
          fireEventTrigger(EVENT_BANNER_SCREEN_DISMISSED);
        }
  
        @Override
        public void onBannerAdLeftApplication() {
          fireEventTrigger(EVENT_BANNER_LEFT_APPLICATION);
        }
      });
    }

    // A blank placement or the text "null" loads the SDK's default banner placement.
    if(isStringEmpty(placement))
    {
      IronSource.loadBanner(mIronSourceBannerLayout);
    } else {
      IronSource.loadBanner(mIronSourceBannerLayout, placement);
    }
  }

  /**
   * Attaches the banner only when a layout exists, has loaded and is not already visible, so
   * repeated calls before a hide do nothing. A fresh RelativeLayout container is created on every
   * show.
   */
  private void _showBanner() {

    if (mIronSourceBannerLayout != null) {
      if (isBannerLoaded && !isBannerShowing) {

        boolean onTop = bannerTop;
        boolean overlap = bannerOverlap;

        RelativeLayout.LayoutParams containerLayoutParams;

        // Non-overlap mode moves the web view into a vertical LinearLayout, made on the first show
        // and reused after. The banner then takes its own strip and the page shrinks instead of
        // being covered.
        if( overlap == false ) {
          // Wrap the web view in a vertical LinearLayout so the banner takes its own space
          View wView = webview.getView();
          // If the web view already sits in a LinearLayout, such as the wrapper made by an earlier
          // show, that layout is reused and the web view is not moved again.
          ViewGroup vgView = (ViewGroup) wView.getParent();
          LinearLayout linearLayout = vgView instanceof LinearLayout ? (LinearLayout) vgView : new LinearLayout(webview.getContext());
          bannerContainerLayout = new RelativeLayout(cordova.getActivity());

          containerLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
          if(vgView != null && vgView != linearLayout)
          {
            vgView.removeView(wView);

            linearLayout.setOrientation(LinearLayout.VERTICAL);

            // The wrapper has weight 0 and the web view weight 1. The web view therefore takes all
            // height the banner strip does not use, so the page shrinks rather than being covered.
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
              LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0.0F
            );
            linearLayout.setLayoutParams(linearParams);

            LinearLayout.LayoutParams webViewParams = new LinearLayout.LayoutParams(
              LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0F
            );

            wView.setLayoutParams(webViewParams);
            linearLayout.addView(wView);
            // The wrapper takes the web view's old place under the original parent. It stays there
            // after the banner is hidden.
            vgView.addView(linearLayout);
          }
          parentLayout = linearLayout;
          bannerContainerLayout.setGravity(onTop ? Gravity.TOP : Gravity.BOTTOM);
          containerLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
          bannerContainerLayout.addView(mIronSourceBannerLayout, containerLayoutParams);

          mIronSourceBannerLayout.setLayoutParams(containerLayoutParams);
          // Index 0 puts the banner strip above the web view. Appending puts it below.
          if (onTop) {
            linearLayout.addView(bannerContainerLayout, 0);
          } else {
            linearLayout.addView(bannerContainerLayout);
          }
        } else {
          // Overlap mode adds a full-size transparent RelativeLayout over the web view's parent
          // and pins the banner to its top or bottom edge, centered horizontally. The page layout
          // is not changed.
          this.parentLayout = (ViewGroup) this.webview.getView().getParent();
          this.bannerContainerLayout = new RelativeLayout(this.cordova.getActivity());
          RelativeLayout.LayoutParams overlayLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);

          RelativeLayout.LayoutParams bannerLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
          int alignRule = onTop ?  RelativeLayout.ALIGN_PARENT_TOP : RelativeLayout.ALIGN_PARENT_BOTTOM;
          bannerLayoutParams.addRule(alignRule);
          bannerLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

          int gravity = onTop ? Gravity.TOP : Gravity.BOTTOM;
          this.bannerContainerLayout.setGravity(gravity);
          this.parentLayout.addView(this.bannerContainerLayout, overlayLayoutParams);
          this.bannerContainerLayout.addView(mIronSourceBannerLayout, bannerLayoutParams);
        }

        // Set only after the views are attached, so a call that skipped attachment leaves the
        // banner marked hidden.
        isBannerShowing = true;
      }
    }
  }

  /**
   * Clears isBannerShowing even when nothing is attached, so _showBanner is allowed to attach
   * again. The getParent checks make repeated hides harmless.
   */
  private void _hideBanner() {
    isBannerShowing = false;
    if (mIronSourceBannerLayout != null && this.parentLayout != null && bannerContainerLayout != null) {
      if( mIronSourceBannerLayout.getParent() != null )
      {
        bannerContainerLayout.removeView(mIronSourceBannerLayout);
      }
      
      if( bannerContainerLayout.getParent() != null )
      {
        parentLayout.removeView(bannerContainerLayout);
      }
    }
  }

  /**
   * Clears the loaded flag and nulls the field, so _showBanner and _hideBanner skip the banner
   * until createBanner loads a new one.
   */
  private void _destroyBanner() {
    isBannerLoaded = false;

    if (mIronSourceBannerLayout != null) {
      IronSource.destroyBanner(mIronSourceBannerLayout);
      mIronSourceBannerLayout = null;
    }
  }

  private void showOfferwall(final JSONArray args, final CallbackContext callbackContext) {
    try {
      String placementName = args.getString(0);
      if(isStringEmpty(placementName))
      {
        IronSource.showOfferwall();
      } else {
        IronSource.showOfferwall(placementName);
      }

      callbackContext.success();
    } catch(final JSONException e) {
      callbackContext.error(debugErrorLog("showOfferwall"));
    }
  }

  /**
   * Answers success at once. Any credit result or failure reaches the page only as
   * offerwallCredited or offerwallCreditsFailed events from the listener methods below.
   */
  private void getOfferwallCredits(final CallbackContext callbackContext) {
    IronSource.getOfferwallCredits();
    
    callbackContext.success();
  }

  private void setClientSideCallbacks(final JSONArray args, final CallbackContext callbackContext) {
    try {
      boolean state = args.getBoolean(0);
      SupersonicConfig.getConfigObj().setClientSideCallbacks(state);

      callbackContext.success();
    } catch(final JSONException e) {
      callbackContext.error(debugErrorLog("setClientSideCallbacks"));
    }
  }

  /**
   * Reports the unit flags as they stand now. If setMode ran after initialization, these may
   * differ from the units that were actually initialized.
   */
  private void getMode(final CallbackContext callbackContext) {
    try {
      JSONObject rObj = new JSONObject();
      rObj.put("isBanner", isBanner);
      rObj.put("isInterstitial", isInterstitial);
      rObj.put("isRewardedVideo", isRewardedVideo);
      rObj.put("isOfferwall", isOfferwall);
      
      callbackContext.success(rObj);
    } catch(final JSONException e) {
      callbackContext.error(debugErrorLog("getMode"));
    }
  }

  /**
   * Overlap mode can only be changed before initIronSource has run. After that, this answers an
   * error and bannerOverlap keeps its value.
   */
  private void setBannerOverlap(final JSONArray args, final CallbackContext callbackContext) {
    if( isInitialized ) {
      callbackContext.error("Java: \"setBannerOverlapMode\" method execution error. Already initialized.");
      return;
    }

    try {
      this.bannerOverlap = args.getBoolean(0);
      callbackContext.success();
    } catch (final JSONException e) {
      callbackContext.error(debugErrorLog("setBannerOverlapMode"));
    }
  }

  /**
   * Produces {"error":{"code":...,"message":...}} for every SDK failure event. A JSONException is
   * only logged, and the possibly partial object is still returned so the event still fires.
   */
  private JSONObject ironSourceErrorJSON(final IronSourceError error) {
    JSONObject jObj = new JSONObject();
    JSONObject errObj = new JSONObject();
    try {
      errObj.put("code", error.getErrorCode());
      errObj.put("message", error.getErrorMessage());
      jObj.put("error", errObj);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    return jObj;
  }

  /**
   * For example, "setConsent" gives: Java: "setConsent" method execution error. Invalid JSON data.
   */
  private String debugErrorLog(final String method) {
    return "Java: \"" + method + "\" method execution error. Invalid JSON data.";
  }

  /**
   * SDK callbacks may arrive off the UI thread, and WebView methods must run on it, so the
   * injection is posted there. For example, "bannerLoaded" loads
   * javascript:cordova.fireWindowEvent('bannerLoaded');.
   */
  private void fireEventTrigger(final String eventName) {
    cordova.getActivity().runOnUiThread(() -> {
      webview.loadUrl(String.format("javascript:cordova.fireWindowEvent('%s');", eventName));
    });
  }

  /**
   * The JSON text is spliced in as a JavaScript object literal. For example,
   * ('rewardedVideoAvailabilityChanged', {"isAvailable":true}) passes that object to the window
   * event's handlers.
   */
  private void fireEventTrigger(final String eventName, final JSONObject json) {
    cordova.getActivity().runOnUiThread(() -> {
      webview.loadUrl(String.format("javascript:cordova.fireWindowEvent('%s', %s);", eventName, json.toString()));
    });
  }

  /**
   * Besides null and "", the text "null" counts as empty. org.json's getString turns a JSON null
   * argument into that text, so JavaScript null behaves like an omitted value.
   */
  private boolean isStringEmpty(final String string)
  {
    return TextUtils.isEmpty(string) || "null".equals(string);
  }

  @Override
  public void onRewardedVideoAdOpened() {
    fireEventTrigger(EVENT_REWARDED_VIDEO_OPENED);
  }

  @Override
  public void onRewardedVideoAdClosed() {
    fireEventTrigger(EVENT_REWARDED_VIDEO_CLOSED);
  }

  @Override
  public void onRewardedVideoAvailabilityChanged(final boolean available) {

    JSONObject jObj = new JSONObject();
    try {
      jObj.put("isAvailable", available);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    fireEventTrigger(EVENT_REWARDED_VIDEO_AVAILABILITY_CHANGED, jObj);
  }

  @Override
  public void onRewardedVideoAdStarted() {
    fireEventTrigger(EVENT_REWARDED_VIDEO_STARTED);
  }

  @Override
  public void onRewardedVideoAdEnded() {
    fireEventTrigger(EVENT_REWARDED_VIDEO_ENDED);
  }

  /**
   * Sends the same three placement fields as getVideoPlacementInfo, so page code can read rewards
   * from either source the same way. onRewardedVideoAdClicked below uses the same payload.
   */
  @Override
  public void onRewardedVideoAdRewarded(final Placement placement) {
    JSONObject jObj = new JSONObject();
    try {
      jObj.put("placementName", placement.getPlacementName());
      jObj.put("rewardName", placement.getRewardName());
      jObj.put("rewardAmount", placement.getRewardAmount());
    } catch (JSONException e) {
      e.printStackTrace();
    }

    fireEventTrigger(EVENT_REWARDED_VIDEO_REWARDED, jObj);
  }

  @Override
  public void onRewardedVideoAdShowFailed(final IronSourceError error) {
    fireEventTrigger(EVENT_REWARDED_VIDEO_FAILED, ironSourceErrorJSON(error));
  }

  @Override
  public void onRewardedVideoAdClicked(final Placement placement) {
    JSONObject jObj = new JSONObject();
    try {
      jObj.put("placementName", placement.getPlacementName());
      jObj.put("rewardName", placement.getRewardName());
      jObj.put("rewardAmount", placement.getRewardAmount());
    } catch (JSONException e) {
      e.printStackTrace();
    }

    fireEventTrigger(EVENT_REWARDED_VIDEO_CLICKED, jObj);
  }

  @Override
  public void onInterstitialAdReady() {
    fireEventTrigger(EVENT_INTERSTITIAL_READY);
  }

  @Override
  public void onInterstitialAdLoadFailed(final IronSourceError error) {
    fireEventTrigger(EVENT_INTERSTITIAL_LOAD_FAILED, ironSourceErrorJSON(error));
  }

  @Override
  public void onInterstitialAdOpened() {
    fireEventTrigger(EVENT_INTERSTITIAL_OPENED);
  }

  @Override
  public void onInterstitialAdClosed() {
    fireEventTrigger(EVENT_INTERSTITIAL_CLOSED);
  }

  @Override
  public void onInterstitialAdShowSucceeded() {
    fireEventTrigger(EVENT_INTERSTITIAL_SHOW_SUCCEEDED);
  }

  @Override
  public void onInterstitialAdShowFailed(final IronSourceError error) {
    fireEventTrigger(EVENT_INTERSTITIAL_SHOW_FAILED, ironSourceErrorJSON(error));
  }

  @Override
  public void onInterstitialAdClicked() {
    fireEventTrigger(EVENT_INTERSTITIAL_CLICKED);
  }

  @Override
  public void onOfferwallAvailable(final boolean available) {

    JSONObject jObj = new JSONObject();
    try {
      jObj.put("isAvailable", available);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    fireEventTrigger(EVENT_OFFERWALL_AVAILABILITY_CHANGED, jObj);
  }

  @Override
  public void onOfferwallOpened() {
    fireEventTrigger(EVENT_OFFERWALL_OPENED);
  }

  @Override
  public void onOfferwallShowFailed(final IronSourceError error) {
    fireEventTrigger(EVENT_OFFERWALL_SHOW_FAILED, ironSourceErrorJSON(error));
  }

  /**
   * Relays the credit counts as {"credits","totalCredits","totalCreditsFlag"}. It returns true
   * whether or not building the payload succeeded, and only after the event has been posted.
   */
  @Override
  public boolean onOfferwallAdCredited(final int credits, final int totalCredits, final boolean totalCreditsFlag) {

    JSONObject jObj = new JSONObject();
    try {
      jObj.put("credits", credits);
      jObj.put("totalCredits", totalCredits);
      jObj.put("totalCreditsFlag", totalCreditsFlag);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    fireEventTrigger(EVENT_OFFERWALL_CREDITED, jObj);

    return true;
  }

  @Override
  public void onGetOfferwallCreditsFailed(final IronSourceError error) {
    fireEventTrigger(EVENT_OFFERWALL_CREDITS_FAILED, ironSourceErrorJSON(error));
  }

  @Override
  public void onOfferwallClosed() {
    fireEventTrigger(EVENT_OFFERWALL_CLOSED);
  }

  /**
   * Relays the name of the segment the SDK assigned to the user. This listener is registered in
   * initIronSource before any ad unit is initialized.
   */
  @Override
  public void onSegmentReceived(final String name) {
    JSONObject jObj = new JSONObject();
    try {
      jObj.put("segmentName", name);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    fireEventTrigger(EVENT_SEGMENT_RECEIVED, jObj);
  }
}
