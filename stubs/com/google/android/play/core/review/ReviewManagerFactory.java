// Stand-in for Google Play's in-app review client (a Play Store service this machine lacks).
package com.google.android.play.core.review;

import android.content.Context;

public class ReviewManagerFactory {
  public static ReviewManager create(Context context) {
    return new ReviewManager(context.getApplicationContext());
  }
}
