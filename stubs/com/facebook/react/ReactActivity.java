// Stand-in for React Native's ReactActivity: starts the host and tells it of the activity's
// resume, destruction and results, as React Native's activity delegate does. It shows no view.
package com.facebook.react;

import android.content.Intent;
import android.os.Bundle;

import androidx.activity.ComponentActivity;

public abstract class ReactActivity extends ComponentActivity {
  private ReactNativeHost getReactNativeHost() {
    return ((ReactApplication) getApplication()).getReactNativeHost();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    getReactNativeHost().getReactContext();
    super.onCreate(savedInstanceState);
  }

  @Override
  protected void onResume() {
    super.onResume();
    getReactNativeHost().getReactContext().onHostResume(this);
  }

  @Override
  protected void onDestroy() {
    if (getReactNativeHost().hasInstance()) {
      getReactNativeHost().getReactContext().onHostDestroy(this);
    }
    super.onDestroy();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    getReactNativeHost().getReactContext().onActivityResult(this, requestCode, resultCode, data);
  }
}
