// Stand-in for React Native's host: creates the ReactApplicationContext for the application and
// the native modules of its packages, and tears them down again. No JavaScript engine runs here.
package com.facebook.react;

import android.app.Application;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.List;

public abstract class ReactNativeHost {
  private final Application application;
  private ReactApplicationContext reactContext;

  protected ReactNativeHost(Application application) {
    this.application = application;
  }

  protected abstract List<ReactPackage> getPackages();

  /** Creates the context and its modules on first use, calling initialize() on each module. */
  public synchronized ReactApplicationContext getReactContext() {
    if (reactContext == null) {
      reactContext = new ReactApplicationContext(application);
      for (ReactPackage reactPackage : getPackages()) {
        for (NativeModule module : reactPackage.createNativeModules(reactContext)) {
          reactContext.addNativeModule(module);
        }
      }
      for (NativeModule module : reactContext.getNativeModules()) {
        module.initialize();
      }
    }
    return reactContext;
  }

  public synchronized boolean hasInstance() {
    return reactContext != null;
  }

  /** Tears the host down: every module is invalidated and the next use starts afresh. */
  public synchronized void clear() {
    if (reactContext != null) {
      for (NativeModule module : reactContext.getNativeModules()) {
        module.invalidate();
      }
      reactContext = null;
    }
  }
}
