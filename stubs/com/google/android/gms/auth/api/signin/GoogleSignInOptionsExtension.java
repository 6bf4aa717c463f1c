// Stand-in for Google Sign-In's options extension: the scopes that an API needs.
package com.google.android.gms.auth.api.signin;

import java.util.List;

public interface GoogleSignInOptionsExtension {
  List<String> getImpliedScopes();
}
