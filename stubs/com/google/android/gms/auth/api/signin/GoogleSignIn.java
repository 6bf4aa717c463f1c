// Stand-in for Google Sign-In (a sign-in service): keeps the app's signed-in account and the
// scopes that the user consented to in the app's own preferences.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;

public final class GoogleSignIn {
  static final String KEY_ACCOUNT = "account";
  static final String KEY_SCOPES = "scopes";

  private GoogleSignIn() {}

  static SharedPreferences store(Context context) {
    return context.getApplicationContext().getSharedPreferences("google_sign_in", Context.MODE_PRIVATE);
  }

  public static GoogleSignInAccount getLastSignedInAccount(Context context) {
    SharedPreferences store = store(context);
    String email = store.getString(KEY_ACCOUNT, null);
    return email == null ? null : new GoogleSignInAccount(store.getStringSet(KEY_SCOPES, new HashSet<>()));
  }

  /** The signed-in account, or, with nobody signed in, an account that holds no scopes. */
  public static GoogleSignInAccount getAccountForExtension(Context context, GoogleSignInOptionsExtension extension) {
    GoogleSignInAccount account = getLastSignedInAccount(context);
    return account != null ? account : new GoogleSignInAccount(new HashSet<>());
  }

  public static boolean hasPermissions(GoogleSignInAccount account, GoogleSignInOptionsExtension extension) {
    return account != null && account.getGrantedScopes().containsAll(extension.getImpliedScopes());
  }

  /** Starts the consent screen for result; its answer comes back to the activity's onActivityResult. */
  public static void requestPermissions(
      Activity activity, int requestCode, GoogleSignInAccount account, GoogleSignInOptionsExtension extension) {
    Intent intent = new Intent(activity, SignInConsentActivity.class)
        .putStringArrayListExtra(SignInConsentActivity.EXTRA_SCOPES, new ArrayList<>(extension.getImpliedScopes()));
    activity.startActivityForResult(intent, requestCode);
  }

  public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
    return new GoogleSignInClient(context.getApplicationContext());
  }
}
