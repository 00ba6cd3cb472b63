// Stand-in for the ironSource SDK's interface of the same name (an ad service no registry serves).
package com.ironsource.mediationsdk.sdk;

public interface SegmentListener {
  void onSegmentReceived(String segmentName);
}
