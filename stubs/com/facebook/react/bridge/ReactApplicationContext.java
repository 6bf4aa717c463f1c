// Stand-in for React Native's ReactApplicationContext: the application context that the host
// hands to every native module, with the current activity, activity results, the JS modules that
// the JavaScript side implements and the JS-to-native method calls.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class ReactApplicationContext extends ContextWrapper {
  private final Map<String, NativeModule> nativeModules = new LinkedHashMap<>();
  private final Map<Class<?>, Object> jsModules = new ConcurrentHashMap<>();
  private final List<ActivityEventListener> activityEventListeners = new CopyOnWriteArrayList<>();
  private volatile WeakReference<Activity> currentActivity = new WeakReference<>(null);

  public ReactApplicationContext(Context context) {
    super(context);
  }

  public void addNativeModule(NativeModule module) {
    nativeModules.put(module.getName(), module);
  }

  public Collection<NativeModule> getNativeModules() {
    return nativeModules.values();
  }

  /**
   * A call from JavaScript: the module's @ReactMethod of that name and arity gets the arguments
   * as the bridge passes them (numbers as Double, arrays as ReadableArray, a Promise last), and a
   * synchronous method's value is returned.
   */
  public Object callNativeMethod(String moduleName, String methodName, Object... args) throws Throwable {
    NativeModule module = nativeModules.get(moduleName);
    if (module == null) {
      throw new IllegalArgumentException("No native module " + moduleName);
    }
    for (Method method : module.getClass().getMethods()) {
      if (method.getName().equals(methodName) && method.isAnnotationPresent(ReactMethod.class)
          && method.getParameterCount() == args.length) {
        try {
          return method.invoke(module, args);
        } catch (InvocationTargetException e) {
          throw e.getCause();
        }
      }
    }
    throw new IllegalArgumentException(moduleName + "." + methodName + " is not a React method");
  }

  /** The JavaScript side registers its implementation of a JS module, such as the event emitter. */
  public <T> void registerJSModule(Class<T> jsInterface, T implementation) {
    jsModules.put(jsInterface, implementation);
  }

  public <T> T getJSModule(Class<T> jsInterface) {
    T module = jsInterface.cast(jsModules.get(jsInterface));
    if (module == null) {
      throw new IllegalStateException("JS module " + jsInterface.getSimpleName() + " is not registered");
    }
    return module;
  }

  public Activity getCurrentActivity() {
    return currentActivity.get();
  }

  public void onHostResume(Activity activity) {
    currentActivity = new WeakReference<>(activity);
  }

  public void onHostDestroy(Activity activity) {
    if (currentActivity.get() == activity) {
      currentActivity = new WeakReference<>(null);
    }
  }

  public void addActivityEventListener(ActivityEventListener listener) {
    activityEventListeners.add(listener);
  }

  public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    for (ActivityEventListener listener : activityEventListeners) {
      listener.onActivityResult(activity, requestCode, resultCode, data);
    }
  }
}
