package com.pelteren.app.orientation

import android.app.Activity
import android.app.Application
import android.content.pm.ActivityInfo
import android.os.Bundle
import com.facebook.react.ReactActivity
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.module.annotations.ReactModule

/**
 * Lets JS lock the current activity to portrait or landscape, or unlock it.
 * The module registers itself as an ActivityLifecycleCallbacks and reapplies
 * the last requested lock whenever a React activity resumes, so the lock
 * survives the activity being recreated.
 */
@ReactModule(name = CaliberOrientationModule.NAME)
class CaliberOrientationModule(
  private val reactContext: ReactApplicationContext,
) : ReactContextBaseJavaModule(reactContext), Application.ActivityLifecycleCallbacks {

  // The value most recently enacted by setOrientationLock, reapplied on
  // activity resume. Written on the main thread.
  private var lockedOrientation: Int = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

  override fun getName(): String = NAME

  /**
   * Registered on the Application so that resumes of every activity reach onActivityResumed.
   */
  override fun initialize() {
    super.initialize()
    (reactContext.applicationContext as Application).registerActivityLifecycleCallbacks(this)
  }

  override fun invalidate() {
    // Drop the lock back to portrait on teardown.
    val activity = currentActivity
    // The reset is only posted to the UI thread, so it may run after the callbacks are
    // unregistered below.
    activity?.runOnUiThread {
      lockedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
      activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }
    (reactContext.applicationContext as Application)
      .unregisterActivityLifecycleCallbacks(this)
    super.invalidate()
  }

  @ReactMethod
  fun setOrientationLock(mode: String, promise: Promise) {
    // Sensor landscape allows either landscape side, and FULL_USER follows the sensor while
    // respecting the user's rotation lock.
    val target = when (mode) {
      "landscape" -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
      "portrait" -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
      "unlocked" -> ActivityInfo.SCREEN_ORIENTATION_FULL_USER
      else -> {
        promise.reject("BAD_MODE", "Unknown orientation lock mode: $mode")
        return
      }
    }
    val activity = currentActivity
    if (activity == null) {
      promise.reject("NO_ACTIVITY", "No current activity to set the orientation lock on")
      return
    }
    // The field and the activity change together on the UI thread, and the promise resolves only
    // after the request is applied.
    activity.runOnUiThread {
      lockedOrientation = target
      activity.requestedOrientation = target
      promise.resolve(null)
    }
  }

  // Reapply a non-portrait lock whenever a React activity resumes, so it
  // survives the activity being recreated.
  override fun onActivityResumed(activity: Activity) {
    // Only ReactActivity instances are touched, and a portrait lock is left to the activity's own
    // setting.
    if (activity is ReactActivity && lockedOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
      activity.requestedOrientation = lockedOrientation
    }
  }

  /**
   * Only resume matters here; these empty callbacks complete the interface.
   */
  override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
  override fun onActivityDestroyed(activity: Activity) {}
  override fun onActivityPaused(activity: Activity) {}
  override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
  override fun onActivityStarted(activity: Activity) {}
  override fun onActivityStopped(activity: Activity) {}

  companion object {
    const val NAME = "CaliberOrientation"
  }
}
