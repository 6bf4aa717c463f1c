// Stand-in for Google Fit's options: each data type asked for implies its OAuth scope.
package com.google.android.gms.fitness;

import com.google.android.gms.auth.api.signin.GoogleSignInOptionsExtension;
import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;
import java.util.List;

public class FitnessOptions implements GoogleSignInOptionsExtension {
  public static final int ACCESS_READ = 0;
  public static final int ACCESS_WRITE = 1;

  private final List<String> scopes;

  private FitnessOptions(List<String> scopes) {
    this.scopes = scopes;
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public List<String> getImpliedScopes() {
    return scopes;
  }

  public static class Builder {
    private final List<String> scopes = new ArrayList<>();

    public Builder addDataType(DataType dataType, int access) {
      // Each data type yields its scope as a plain URL string, whereas Google Fit's options give
      // Scope objects.
      String scope = "https://www.googleapis.com/auth/fitness." + dataType.getScopeCategory()
          + (access == ACCESS_WRITE ? ".write" : ".read");
      if (!scopes.contains(scope)) {
        scopes.add(scope);
      }
      return this;
    }

    public FitnessOptions build() {
      return new FitnessOptions(new ArrayList<>(scopes));
    }
  }
}
