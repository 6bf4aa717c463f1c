/*
 * Gives the React Native host the app's own native modules. Each is built on the same
 * ReactApplicationContext that createNativeModules receives, and MainApplication's host is what
 * asks for them. AppTest checks the module names in this list's order, so adding or moving a
 * module means updating that test.
 */
package com.pelteren.app

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.pelteren.app.healthconnect.CaliberHealthConnectModule
import com.pelteren.app.media.CaliberMediaModule
import com.pelteren.app.orientation.CaliberOrientationModule
import com.pelteren.app.screenshotDetector.ScreenshotDetectorModule
import com.pelteren.app.storereview.CaliberStoreReviewModule
import com.pelteren.app.systembars.CaliberSystemBarsModule

/** The app's own native modules, created for the React Native host. */
class CaliberPackage : ReactPackage {
  /**
   * Each call builds fresh module instances; nothing here caches them.
   */
  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
    listOf(
      CaliberNativeUtils(reactContext),
      CaliberMediaModule(reactContext),
      CaliberOrientationModule(reactContext),
      CaliberSystemBarsModule(reactContext),
      ScreenshotDetectorModule(reactContext),
      CaliberStoreReviewModule(reactContext),
      CaliberHealthConnectModule(reactContext),
      CaliberGoogleFit(reactContext),
    )
}
