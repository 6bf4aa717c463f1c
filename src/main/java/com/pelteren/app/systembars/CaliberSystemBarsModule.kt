/*
 * Lets JavaScript hide or show the system bars and switch navigation bar contrast enforcement.
 * Each choice is kept in a field, and onActivityResumed re-applies it whenever any activity
 * resumes. The setters apply on the UI thread and resolve their promise only afterwards.
 * invalidate puts both back to their defaults on the current activity and stops listening to the
 * activity lifecycle.
 */
package com.pelteren.app.systembars

import android.app.Activity
import android.app.Application
import android.os.Build
import android.os.Bundle
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.module.annotations.ReactModule

@ReactModule(name = CaliberSystemBarsModule.NAME)
class CaliberSystemBarsModule(private val reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext), Application.ActivityLifecycleCallbacks {

  companion object {
    const val NAME = "CaliberSystemBars"
  }

  private var barsHidden = false
  /**
   * Null means JavaScript never set it, so resumes leave the window's own setting alone.
   */
  private var navBarContrastEnforced: Boolean? = null

  override fun getName(): String = NAME

  override fun initialize() {
    super.initialize()
    (reactContext.applicationContext as Application).registerActivityLifecycleCallbacks(this)
  }

  override fun invalidate() {
    // Restore the system default contrast handling (enforced=true).
    val activity = currentActivity
    if (activity != null) {
      activity.runOnUiThread {
        barsHidden = false
        apply(activity, hidden = false)
        // Clearing the preference stops later resumes from re-applying it, while the window itself
        // goes back to enforced.
        navBarContrastEnforced = null
        applyNavBarContrast(activity, enforced = true)
      }
    }
    (reactContext.applicationContext as Application)
      .unregisterActivityLifecycleCallbacks(this)
    super.invalidate()
  }

  @ReactMethod
  fun setSystemBarsHidden(hidden: Boolean, promise: Promise) {
    val activity = currentActivity
    if (activity == null) {
      promise.reject("NO_ACTIVITY", "No current activity to set system bar visibility")
      return
    }
    activity.runOnUiThread {
      barsHidden = hidden
      apply(activity, hidden)
      promise.resolve(null)
    }
  }

  @ReactMethod
  fun setNavigationBarContrastEnforced(enforced: Boolean, promise: Promise) {
    val activity = currentActivity
    if (activity == null) {
      promise.reject("NO_ACTIVITY", "No current activity to set navigation bar contrast")
      return
    }
    activity.runOnUiThread {
      navBarContrastEnforced = enforced
      applyNavBarContrast(activity, enforced)
      promise.resolve(null)
    }
  }

  private fun applyNavBarContrast(activity: Activity, enforced: Boolean) {
    // Window.isNavigationBarContrastEnforced exists only from API 29 (Q); below that the call does
    // nothing, yet the promise still resolves.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      activity.window.isNavigationBarContrastEnforced = enforced
    }
  }

  private fun apply(activity: Activity, hidden: Boolean) {
    val window = activity.window
    val controller = WindowCompat.getInsetsController(window, window.decorView)
    // With this behavior, hidden bars reappear for a moment on an edge swipe and then hide again
    // by themselves.
    controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    if (hidden) {
      controller.hide(WindowInsetsCompat.Type.systemBars())
    } else {
      controller.show(WindowInsetsCompat.Type.systemBars())
    }
  }

  // Re-apply the stored preferences whenever an activity resumes.
  override fun onActivityResumed(activity: Activity) {
    // Only a hidden preference is re-applied; when it is false nothing is shown, so bars hidden by
    // other code stay as they are.
    if (barsHidden) apply(activity, hidden = true)
    navBarContrastEnforced?.let { applyNavBarContrast(activity, it) }
  }

  override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
  override fun onActivityStarted(activity: Activity) {}
  override fun onActivityPaused(activity: Activity) {}
  override fun onActivityStopped(activity: Activity) {}
  override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
  override fun onActivityDestroyed(activity: Activity) {}
}
