// Stand-in for the ironSource SDK's class of the same name (an ad service no registry serves).
package com.ironsource.mediationsdk;

import android.view.ViewGroup;

/**
 * A banner's size in dp. SMART fills the screen's width.
 */
public class ISBannerSize {
  public static final ISBannerSize BANNER = new ISBannerSize(320, 50);
  public static final ISBannerSize LARGE = new ISBannerSize(320, 90);
  public static final ISBannerSize RECTANGLE = new ISBannerSize(300, 250);
  /**
   * Fixed at 50 high, whereas the SDK's SMART size grows taller on tablets.
   */
  public static final ISBannerSize SMART = new ISBannerSize(ViewGroup.LayoutParams.MATCH_PARENT, 50);

  public final int width;
  public final int height;

  public ISBannerSize(final int width, final int height) {
    this.width = width;
    this.height = height;
  }
}
