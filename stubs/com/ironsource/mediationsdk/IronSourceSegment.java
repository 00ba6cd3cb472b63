// Stand-in for the ironSource SDK's class of the same name (an ad service no registry serves).
package com.ironsource.mediationsdk;

import java.util.HashMap;
import java.util.Map;

/**
 * The user's segment: typed attributes under their own names, and custom text attributes.
 */
public class IronSourceSegment {
  public final Map<String, Object> attributes = new HashMap<>();
  public final Map<String, String> custom = new HashMap<>();

  public String getSegmentName() {
    return (String) attributes.get("segmentName");
  }

  public void setSegmentName(final String segmentName) {
    attributes.put("segmentName", segmentName);
  }

  public void setAge(final int age) {
    attributes.put("age", age);
  }

  public void setGender(final String gender) {
    attributes.put("gender", gender);
  }

  public void setLevel(final int level) {
    attributes.put("level", level);
  }

  public void setUserCreationDate(final long date) {
    attributes.put("userCreationDate", date);
  }

  public void setIAPTotal(final double total) {
    attributes.put("iapTotal", total);
  }

  public void setIsPaying(final boolean paying) {
    attributes.put("isPaying", paying);
  }

  public void setCustom(final String key, final String value) {
    custom.put(key, value);
  }
}
