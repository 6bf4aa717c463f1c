// Stand-in for Google Sign-In's options; the client that they configure revokes all scopes alike.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
  private GoogleSignInOptions() {}

  public static class Builder {
    public Builder addExtension(GoogleSignInOptionsExtension extension) {
      return this;
    }

    public GoogleSignInOptions build() {
      return new GoogleSignInOptions();
    }
  }
}
