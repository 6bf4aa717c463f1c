// Stand-in for Google Play's ReviewManager. It answers as the Play Store would: the review flow
// is offered only where the Play Store app is installed, and its screen belongs to that app.
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class ReviewManager {
  public static final String PLAY_STORE_PACKAGE = "com.android.vending";
  public static final String ACTION_REVIEW = "com.google.android.play.core.review.REVIEW";

  private final Context context;

  ReviewManager(Context context) {
    this.context = context;
  }

  public Task<ReviewInfo> requestReviewFlow() {
    try {
      context.getPackageManager().getPackageInfo(PLAY_STORE_PACKAGE, 0);
      return Tasks.forResult(new ReviewInfo());
    } catch (PackageManager.NameNotFoundException e) {
      return Tasks.forException(
          new ReviewException(ReviewException.PLAY_STORE_NOT_FOUND, "The Play Store app is not installed"));
    }
  }

  public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
    activity.startActivity(new Intent(ACTION_REVIEW).setPackage(PLAY_STORE_PACKAGE));
    return Tasks.forResult(null);
  }
}
