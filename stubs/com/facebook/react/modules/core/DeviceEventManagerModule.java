// Stand-in for React Native's DeviceEventManagerModule: RCTDeviceEventEmitter is the JS module
// through which native code sends events to the listeners of the JavaScript side.
package com.facebook.react.modules.core;

public class DeviceEventManagerModule {
  public interface RCTDeviceEventEmitter {
    void emit(String eventName, Object data);
  }
}
