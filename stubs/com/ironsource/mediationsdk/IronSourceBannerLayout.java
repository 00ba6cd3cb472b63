// Stand-in for the ironSource SDK's class of the same name (an ad service no registry serves).
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.sdk.BannerListener;

/**
 * The view a banner ad is shown in.
 */
public class IronSourceBannerLayout extends FrameLayout {
  public final ISBannerSize size;

  BannerListener listener;

  public IronSourceBannerLayout(final Activity activity, final ISBannerSize size) {
    super(activity);
    this.size = size;
  }

  public void setBannerListener(final BannerListener listener) {
    // The listener is only stored here and never called, unlike the ironSource SDK, which reports
    // banner load, click and screen events to it.
    this.listener = listener;
  }
}
