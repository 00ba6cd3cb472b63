/*
 * Reads a JSON array of calls from the file named by the calls system property and starts the app
 * once through App. For each call it prints the action and args, then the result or "no result",
 * then the events the call fired. Every call shares one App, so SDK state carries over from call
 * to call.
 */
package com.quanolor.squidcandy;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start: MainActivity comes up under Robolectric, then this plays the page. It sends
 * each call of a JSON file (-Dcalls=FILE, else calls.json) to IronSourceC and prints, in order,
 * the call, its result and the window events it fired.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
  @Test
  public void run() throws Exception {
    String file = System.getProperty("calls", "calls.json");
    JSONArray calls = new JSONArray(new String(Files.readAllBytes(Paths.get(file)), "UTF-8"));

    App app = new App();
    System.out.println("MainActivity started; Cordova registered " + app.plugin.getServiceName());
    for (int i = 0; i < calls.length(); i++) {
      JSONObject call = calls.getJSONObject(i);
      String action = call.getString("action");
      // A call with no args array is sent with [], so {"action":"getMode"} prints and runs as
      // getMode [].
      String args = call.optJSONArray("args") == null ? "[]" : call.getJSONArray("args").toString();

      System.out.println(action + " " + args);
      String result = app.exec(action, args);
      System.out.println("  -> " + (result == null ? "no result" : result));
      for (String event : app.events()) {
        System.out.println("  event " + event);
      }
    }
  }
}
