// Stand-in for Google Sign-In's consent screen. Only accept() grants the requested scopes; leaving
// the screen any other way answers RESULT_CANCELED.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class SignInConsentActivity extends Activity {
  static final String EXTRA_SCOPES = "com.google.android.gms.auth.api.signin.EXTRA_SCOPES";

  /** The user picks an account and accepts the scopes asked for. */
  public void accept(String email) {
    SharedPreferences store = GoogleSignIn.store(this);
    Set<String> scopes = new HashSet<>(store.getStringSet(GoogleSignIn.KEY_SCOPES, new HashSet<>()));
    scopes.addAll(getIntent().getStringArrayListExtra(EXTRA_SCOPES));
    store.edit().putString(GoogleSignIn.KEY_ACCOUNT, email).putStringSet(GoogleSignIn.KEY_SCOPES, scopes).commit();
    setResult(RESULT_OK);
    finish();
  }
}
