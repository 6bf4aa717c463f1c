/*
 * Tests that requestReview resolves with a report instead of rejecting. Without the Play Store
 * package, the report says the request failed and nothing launched. Once the package is installed,
 * it reports a launch, and an activity in that package is started.
 */
package com.pelteren.app

import android.content.pm.PackageInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StoreReviewTest : JsTest() {
    @Test
    fun requestReviewLaunchesOnlyWhereThePlayStoreIsInstalled() {
        val skipped = call("CaliberStoreReview", "requestReview").await().map
        assertEquals("request_failed", skipped["stage"])
        assertEquals(false, skipped["launched"])
        // The message is also the assertion's failure text, and it must end with the review error
        // code.
        assertTrue(skipped["message"] as String, (skipped["message"] as String).endsWith("(ReviewErrorCode -1)"))

        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.android.vending" })
        assertEquals(mapOf("stage" to "launched", "launched" to true), call("CaliberStoreReview", "requestReview").await().map)
        assertEquals("com.android.vending", shadowOf(activity).nextStartedActivity.`package`)
    }
}
