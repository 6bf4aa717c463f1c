// Stand-in for Google Sign-In's account: the scopes granted to the app.
package com.google.android.gms.auth.api.signin;

import java.util.Set;

public class GoogleSignInAccount {
  private final Set<String> grantedScopes;

  GoogleSignInAccount(Set<String> grantedScopes) {
    this.grantedScopes = grantedScopes;
  }

  public Set<String> getGrantedScopes() {
    return grantedScopes;
  }
}
