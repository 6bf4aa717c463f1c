// Stand-in for Google Fit (not served here): the entry point to the Fit store's history and
// sessions clients.
package com.google.android.gms.fitness;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class Fitness {
  private Fitness() {}

  public static HistoryClient getHistoryClient(Activity activity, GoogleSignInAccount account) {
    return new HistoryClient(FitnessStore.of(activity));
  }

  public static SessionsClient getSessionsClient(Activity activity, GoogleSignInAccount account) {
    return new SessionsClient(FitnessStore.of(activity));
  }
}
