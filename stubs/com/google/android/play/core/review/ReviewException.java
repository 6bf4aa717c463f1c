// Stand-in for Google Play's ReviewException, with the review error code.
package com.google.android.play.core.review;

public class ReviewException extends Exception {
  /** The error code for a device without the Play Store app. */
  public static final int PLAY_STORE_NOT_FOUND = -1;

  private final int errorCode;

  public ReviewException(int errorCode, String message) {
    super(message);
    this.errorCode = errorCode;
  }

  public int getErrorCode() {
    return errorCode;
  }
}
