/*
 * Builds MainActivity under Robolectric on a freshly reset IronSource and finds the IronSourceC
 * plug-in through Cordova's plug-in manager. exec runs one call to completion and returns its
 * first result as text. events then returns the window events fired since its previous read,
 * parsed from the URLs that RecordingWebView recorded.
 */
package com.quanolor.squidcandy;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ironsource.mediationsdk.IronSource;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * MainActivity launched under Robolectric, and the page's side of the IronSourceC plug-in that
 * Cordova registered: calls go in as cordova.exec sends them, results and window events come out.
 */
public class App {
  private static final String EVENT_PREFIX = "javascript:cordova.fireWindowEvent(";

  public final ActivityController<MainActivity> activity;
  public final CordovaWebView webView;
  public final CordovaPlugin plugin;

  /**
   * Background work, such as an AsyncTask's, runs on this executor's own thread once a call is in.
   */
  private final PausedExecutorService background = new PausedExecutorService();
  /**
   * How many recorded URLs events() has already gone through; only later ones are returned.
   */
  private int urlsRead;
  /**
   * Numbers the callback ids IronSourceC1, IronSourceC2 and so on, one per exec.
   */
  private int calls;

  public App() {
    // A new app process starts with an SDK that was told nothing.
    IronSource.reset();
    // Set before the activity is built, so AsyncTasks started during setup also wait here until
    // exec runs them.
    ShadowPausedAsyncTask.overrideExecutor(background);

    activity = Robolectric.buildActivity(MainActivity.class).setup();
    // Cordova gives its web view the id 100.
    webView = ((CordovaWebViewEngine.EngineView) activity.get().findViewById(100)).getCordovaWebView();
    plugin = webView.getPluginManager().getPlugin("IronSourceC");
  }

  /**
   * Sends one call, lets the work it started finish, and answers its result as "STATUS message",
   * or null when the plug-in never answered.
   */
  public String exec(final String action, final String rawArgs) throws JSONException {
    final String[] result = new String[1];
    plugin.execute(action, rawArgs, new CallbackContext("IronSourceC" + (++calls), webView) {
      @Override
      public void sendPluginResult(final PluginResult pluginResult) {
        // Like Cordova, the page hears only the first result of a call.
        if (result[0] == null) {
          // getStatus is the enum's ordinal and getMessage is JSON-encoded, so a plain OK answer
          // reads OK "OK".
          result[0] = PluginResult.Status.values()[pluginResult.getStatus()] + " " + pluginResult.getMessage();
        }
      }
    });
    // Background work runs first and the main looper second, so results that the background work
    // posts back to the main thread arrive before this returns.
    background.runAll();
    shadowOf(Looper.getMainLooper()).idle();
    return result[0];
  }

  /**
   * The window events fired since the last ask, each as its name and then its JSON, if any.
   */
  public List<String> events() {
    List<String> urls = ((RecordingWebView) Shadow.extract(webView.getView())).urls;
    List<String> events = new ArrayList<>();
    for (String url : urls.subList(urlsRead, urls.size())) {
      if (url.startsWith(EVENT_PREFIX)) {
        // Cutting the prefix and the last two characters turns ...fireWindowEvent('bannerLoaded');
        // into 'bannerLoaded'. The next line unquotes the name and drops the comma, giving
        // bannerLoaded, or x {"a":1} for 'x', {"a":1}.
        String call = url.substring(EVENT_PREFIX.length(), url.length() - 2);
        events.add(call.replaceFirst("^'(\\w+)'(, )?", "$1 ").trim());
      }
    }
    urlsRead = urls.size();
    return events;
  }
}
