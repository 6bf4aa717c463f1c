// Stand-in for React Native's NativeModule: what the host creates, names and tears down.
package com.facebook.react.bridge;

public interface NativeModule {
  String getName();

  void initialize();

  void invalidate();
}
