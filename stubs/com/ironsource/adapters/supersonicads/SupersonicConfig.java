// Stand-in for the ironSource SDK's class of the same name (an ad service no registry serves).
package com.ironsource.adapters.supersonicads;

import java.util.Map;

/**
 * The offerwall's settings, kept where a test can read them.
 */
public class SupersonicConfig {
  private static final SupersonicConfig CONFIG = new SupersonicConfig();

  public Map<String, String> offerwallCustomParams;
  public boolean clientSideCallbacks;

  public static SupersonicConfig getConfigObj() {
    return CONFIG;
  }

  public void setOfferwallCustomParams(final Map<String, String> params) {
    offerwallCustomParams = params;
  }

  public void setClientSideCallbacks(final boolean state) {
    clientSideCallbacks = state;
  }
}
