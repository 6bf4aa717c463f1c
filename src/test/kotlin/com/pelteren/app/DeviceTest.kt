/*
 * Robolectric tests of the orientation, system-bar and store-review modules and of screenshot
 * events, all driven through JS-style calls. Each test starts from the activity that JsTest
 * launches. resumeAnotherActivity brings up a second MainActivity, so a test can see which
 * settings are applied again when an activity resumes. Clearing the React host shows what a module
 * undoes, or stops doing, once the host is gone.
 */
package com.pelteren.app

import android.app.Activity
import android.content.pm.ActivityInfo
import android.os.Looper
import android.view.WindowInsets
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import java.time.Instant

@RunWith(RobolectricTestRunner::class)
class DeviceTest : JsTest() {
    /**
     * setup() drives the new activity through to resumed, so anything applied on resume is in
     * place when get() returns.
     */
    private fun resumeAnotherActivity() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @Test
    fun orientationLockIsKeptAcrossResumesAndResetOnTeardown() {
        assertNull(call("CaliberOrientation", "setOrientationLock", "unlocked").await().code)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_FULL_USER, activity.requestedOrientation)
        assertNull(call("CaliberOrientation", "setOrientationLock", "landscape").await().code)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.requestedOrientation)
        val next = resumeAnotherActivity()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, next.requestedOrientation)
        assertEquals("BAD_MODE", call("CaliberOrientation", "setOrientationLock", "sideways").await().code)

        // Clearing the host tears down its modules; idling the main looper runs any work posted
        // during teardown before the check, which finds the last activity back in portrait.
        app.reactNativeHost.clear()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, next.requestedOrientation)
    }

    @Test
    fun portraitLockLeavesAResumedActivityAlone() {
        call("CaliberOrientation", "setOrientationLock", "portrait").await()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)
        // Unlike landscape above, a portrait lock touches only the current activity, and a later
        // one keeps the unspecified default.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, resumeAnotherActivity().requestedOrientation)
    }

    @Test
    fun systemBarsHideAndShowAndStayHiddenAcrossResumes() {
        // True only when every system-bar type is among the requested visible types; the mask
        // ignores all other inset types.
        fun barsVisible(of: Activity) = of.window.insetsController!!.requestedVisibleTypes and
            WindowInsets.Type.systemBars() == WindowInsets.Type.systemBars()
        call("CaliberSystemBars", "setSystemBarsHidden", true).await()
        assertFalse(barsVisible(activity))
        assertFalse(barsVisible(resumeAnotherActivity()))
        call("CaliberSystemBars", "setSystemBarsHidden", false).await()
        assertTrue(barsVisible(reactContext.currentActivity!!))
    }

    @Test
    fun navigationBarContrastIsSetAndReappliedOnResume() {
        call("CaliberSystemBars", "setNavigationBarContrastEnforced", false).await()
        assertFalse(activity.window.isNavigationBarContrastEnforced)
        // A later resumed activity also has enforcement off, so the stored value is applied again
        // on resume.
        assertFalse(resumeAnotherActivity().window.isNavigationBarContrastEnforced)
    }

    @Test
    fun callsThatNeedAnActivityRejectWithoutOne() {
        // Destroying the only activity leaves the context with none, so each activity-bound call
        // rejects with NO_ACTIVITY.
        controller.pause().stop().destroy()
        assertEquals("NO_ACTIVITY", call("CaliberOrientation", "setOrientationLock", "portrait").await().code)
        assertEquals("NO_ACTIVITY", call("CaliberSystemBars", "setSystemBarsHidden", true).await().code)
        assertEquals("NO_ACTIVITY", call("CaliberSystemBars", "setNavigationBarContrastEnforced", true).await().code)
        assertEquals("NO_ACTIVITY", call("CaliberStoreReview", "requestReview").await().code)
    }

    @Test
    fun screenshotsReachJsOnlyWhileAListenerExistsAndTheHostLives() {
        val events = mutableListOf<Map<*, *>>()
        // Collects each event sent to JS and fails the test if one has any other name.
        reactContext.registerJSModule(RCTDeviceEventEmitter::class.java, RCTDeviceEventEmitter { name, data ->
            assertEquals("onScreenshotDetected", name)
            events += data as Map<*, *>
        })
        // The system's notice of a screen capture, as it reaches the activity.
        fun captureScreen() {
            // A capture is simulated by reaching the activity's private screen-capture handler by
            // reflection and calling its observer's onScreenCaptured; idling then runs whatever is
            // posted to the main thread.
            val handler = ReflectionHelpers.getField<Any>(activity, "mScreenCaptureCallbackHandler")
            ReflectionHelpers.callInstanceMethod<Any>(ReflectionHelpers.getField<Any>(handler, "mObserver"), "onScreenCaptured")
            shadowOf(Looper.getMainLooper()).idle()
        }
        reactContext.callNativeMethod("ScreenshotDetector", "addListener", "onScreenshotDetected")
        captureScreen()
        assertEquals(1, events.size)
        Instant.parse(events[0]["timestamp"] as String)

        // One listener added and one removed leaves none, so the next capture adds no event.
        reactContext.callNativeMethod("ScreenshotDetector", "removeListeners", 1.0)
        captureScreen()
        assertEquals(1, events.size)

        // Once the host is torn down, its module reports nothing, even after the activity starts again.
        reactContext.callNativeMethod("ScreenshotDetector", "addListener", "onScreenshotDetected")
        // A listener exists again here, so only the teardown can explain why no event arrives.
        app.reactNativeHost.clear()
        controller.stop().start()
        captureScreen()
        assertEquals(1, events.size)
    }
}
