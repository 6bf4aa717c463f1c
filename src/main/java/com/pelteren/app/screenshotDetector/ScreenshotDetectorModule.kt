/*
 * Emits an onScreenshotDetected event to JavaScript, carrying an ISO-8601 timestamp, each time the
 * system reports a screen capture of the registered activity on API 34 and later. JavaScript's
 * addListener and removeListeners keep a listener count. The module also watches activities start
 * and stop through application lifecycle callbacks. Both paths go through registerIfPossible and
 * unregisterIfNeeded, which keep the callback and the identity and weak reference of its activity
 * in step, and the methods that change that state are synchronized on the module.
 */
package com.pelteren.app.screenshotDetector

import android.app.Activity
import android.app.Application
import android.os.Build
import android.os.Bundle
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableMap
import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.modules.core.DeviceEventManagerModule
import java.lang.ref.WeakReference
import java.time.Instant
import kotlin.ranges.coerceAtLeast

@ReactModule(name = ScreenshotDetectorModule.NAME)
class ScreenshotDetectorModule(private val reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext), Application.ActivityLifecycleCallbacks {

  private var jsListenerCount = 0
  /**
   * Holds System.identityHashCode of the activity the callback is on, so it matches by instance
   * rather than equals; it is null while nothing is registered.
   */
  private var registeredActivityId: Int? = null
  /**
   * Weak, so the module does not hold a stopped activity in memory; get() may return null, and
   * then unregisterIfNeeded only resets the fields.
   */
  private var registeredActivityRef: WeakReference<Activity>? = null
  private var screenshotDetectorCallback: Activity.ScreenCaptureCallback? = null

  companion object {
    const val NAME = "ScreenshotDetector"
    const val EVENT_NAME = "onScreenshotDetected"
  }

  override fun getName(): String = NAME

  @Synchronized
  @ReactMethod
  fun addListener(eventName: String) {
    // The post-increment compares the old value, so only the step from 0 to 1 registers: two calls
    // take the count 0→1 (registers), then 1→2 (nothing).
    if (jsListenerCount++ == 0) {
      registerIfPossible(currentActivity)
    }
  }

  @Synchronized
  @ReactMethod
  fun removeListeners(count: Double) {
    // Negative counts are clamped to 0 before subtracting, and a JavaScript number such as 2.0
    // becomes 2, so after the two adds above the count returns to 0 and the callback is removed.
    jsListenerCount -= count.toInt().coerceAtLeast(0)
    if (jsListenerCount == 0) {
      unregisterIfNeeded(registeredActivityRef?.get())
    }
  }

  override fun initialize() {
    super.initialize()
    (reactContext.applicationContext as Application).registerActivityLifecycleCallbacks(this)
  }

  /** The torn-down module lets go of the application and of the activity's capture callback. */
  @Synchronized
  override fun invalidate() {
    (reactContext.applicationContext as Application).unregisterActivityLifecycleCallbacks(this)
    unregisterIfNeeded(registeredActivityRef?.get())
    super.invalidate()
  }

  @Synchronized
  override fun onActivityStarted(activity: Activity) {
    // Runs for every started activity, whatever the listener count, so a callback can exist with
    // no JS listener.
    registerIfPossible(activity)
  }

  @Synchronized
  override fun onActivityStopped(activity: Activity) {
    val registeredActivityId = registeredActivityId
    // Only stopping the activity that holds the callback unregisters it; stopping any other
    // activity leaves it in place.
    if (registeredActivityId != null && registeredActivityId == System.identityHashCode(activity)) {
      unregisterIfNeeded(activity)
    }
  }

  override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
  override fun onActivityResumed(activity: Activity) {}
  override fun onActivityPaused(activity: Activity) {}
  override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
  override fun onActivityDestroyed(activity: Activity) {}

  private fun registerIfPossible(activity: Activity?) {
    if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
      return
    }
    val activityId = System.identityHashCode(activity)
    // Already registered on this activity, so this returns instead of tearing down and re-creating
    // the same registration.
    if (registeredActivityId == activityId && screenshotDetectorCallback != null) {
      return
    }

    // Drop a callback registered against a different activity before
    // registering on the new one — registerScreenCaptureCallback is per-Activity.
    unregisterIfNeeded(registeredActivityRef?.get())

    val callback = Activity.ScreenCaptureCallback {
      // Events are dropped here because the callback can outlive the last JS listener, for example
      // when onActivityStarted registered it.
      if (jsListenerCount == 0) {
        return@ScreenCaptureCallback
      }
      val params: WritableMap = Arguments.createMap()
      params.putString("timestamp", Instant.now().toString())
      sendEvent(EVENT_NAME, params)
    }

    try {
      activity.registerScreenCaptureCallback(activity.mainExecutor, callback)
      // The fields are written only after registration succeeds; a SecurityException leaves them
      // null, because unregisterIfNeeded already cleared them.
      screenshotDetectorCallback = callback
      registeredActivityId = activityId
      registeredActivityRef = WeakReference(activity)
    } catch (error: SecurityException) {
      // Registration was refused; screenshot detection stays off.
    }
  }

  private fun unregisterIfNeeded(activity: Activity?) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
      screenshotDetectorCallback = null
      registeredActivityId = null
      registeredActivityRef = null
      return
    }

    val callback = screenshotDetectorCallback
    if (activity != null && callback != null) {
      try {
        activity.unregisterScreenCaptureCallback(callback)
      } catch (error: Throwable) {
      }
    }
    // State is reset even when the activity is gone or unregistering threw, so the next
    // registerIfPossible starts fresh.
    screenshotDetectorCallback = null
    registeredActivityId = null
    registeredActivityRef = null
  }

  private fun sendEvent(eventName: String, params: WritableMap) {
    reactContext
      .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
      .emit(eventName, params)
  }
}
