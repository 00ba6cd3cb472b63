// Stand-in for the ironSource SDK's class of the same name (an ad service no registry serves).
package com.ironsource.mediationsdk.logger;

/**
 * Why a load, show or credits request failed.
 */
public class IronSourceError {
  private final int errorCode;
  private final String errorMessage;

  public IronSourceError(final int errorCode, final String errorMessage) {
    this.errorCode = errorCode;
    this.errorMessage = errorMessage;
  }

  public int getErrorCode() {
    return errorCode;
  }

  public String getErrorMessage() {
    return errorMessage;
  }
}
