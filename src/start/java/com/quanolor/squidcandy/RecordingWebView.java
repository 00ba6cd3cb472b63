/*
 * Records every URL loaded into a shadowed WebView, in order, for App.events to read.
 */
package com.quanolor.squidcandy;

import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Robolectric's web view keeps only the last URL loaded into it. This one keeps them all, so every
 * window event that a plug-in fires can be read in order.
 */
@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView {
  public final List<String> urls = new ArrayList<>();

  @Implementation
  @Override
  protected void loadUrl(final String url) {
    // The parent's handling is kept, so code that reads the shadow's last URL still sees it.
    urls.add(url);
    super.loadUrl(url);
  }
}
