/*
 * Asks Google Play's in-app review API for a review flow and launches it on the current activity,
 * reporting the outcome to JavaScript through a promise. With no activity the promise is rejected.
 * Otherwise the request and launch listeners resolve it with a map holding stage ("request_failed"
 * or "launched"), launched and an optional message.
 */
package com.pelteren.app.storereview

import android.app.Activity
import android.util.Log
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableMap
import com.facebook.react.module.annotations.ReactModule
import com.google.android.play.core.review.ReviewException
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import io.sentry.android.core.SentryLogcatAdapter

@ReactModule(name = CaliberStoreReviewModule.NAME)
class CaliberStoreReviewModule(private val reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext) {

  companion object {
    const val NAME = "CaliberStoreReview"
  }

  override fun getName(): String = NAME

  @ReactMethod
  fun requestReview(promise: Promise) {
    val activity = currentActivity
    if (activity == null) {
      promise.reject("NO_ACTIVITY", "No current activity to launch the review flow")
      return
    }

    val manager: ReviewManager = ReviewManagerFactory.create(reactContext)
    val requestFlow = manager.requestReviewFlow()
    requestFlow.addOnCompleteListener { request ->
      if (!request.isSuccessful) {
        val cause = request.exception
        // Only a ReviewException carries an error code; otherwise it is null and the suffix is
        // left off, so message "boom" with code 3 becomes "boom (ReviewErrorCode 3)".
        val errorCode = (cause as? ReviewException)?.errorCode
        val message = buildString {
          append(cause?.message ?: "requestReviewFlow failed")
          if (errorCode != null) append(" (ReviewErrorCode $errorCode)")
        }
        SentryLogcatAdapter.w(NAME, "requestReviewFlow failed; review request skipped", request.exception)
        promise.resolve(result(stage = "request_failed", launched = false, message = message))
        return@addOnCompleteListener
      }

      val reviewInfo = request.result
      // The launch needs the ReviewInfo from the successful request, so it is chained inside the
      // request listener.
      val launchFlow = manager.launchReviewFlow(activity, reviewInfo)
      launchFlow.addOnCompleteListener { flow ->
        Log.d(NAME, "launchReviewFlow completed (successful=${flow.isSuccessful})")
        // Resolve as launched either way; any launch error is passed along as the message.
        promise.resolve(
          result(stage = "launched", launched = true, message = flow.exception?.message)
        )
      }
    }
  }

  private fun result(stage: String, launched: Boolean, message: String?): WritableMap =
    Arguments.createMap().apply {
      putString("stage", stage)
      putBoolean("launched", launched)
      // A null message leaves the key absent rather than storing null.
      if (message != null) putString("message", message)
    }
}
