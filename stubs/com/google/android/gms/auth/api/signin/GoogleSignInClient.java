// Stand-in for Google Sign-In's client.
package com.google.android.gms.auth.api.signin;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
  private final Context context;

  GoogleSignInClient(Context context) {
    this.context = context;
  }

  /** Takes back every scope granted to the app and signs the account out. */
  public Task<Void> revokeAccess() {
    GoogleSignIn.store(context).edit().clear().commit();
    return Tasks.forResult(null);
  }
}
