/*
 * Starts the Cordova app. The super call must come first because it reads the configuration that
 * sets launchUrl.
 */
package com.quanolor.squidcandy;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

/**
 * The app's launcher activity: Cordova reads res/xml/config.xml, registers its plug-ins and loads
 * the launch page named there.
 */
public class MainActivity extends CordovaActivity {
  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    loadUrl(launchUrl);
  }
}
