/*
 * Robolectric tests of start-up and of one synchronous native call. The launch intent must open
 * MainActivity with all eight modules registered in order. regexCheckForEmojis must report a match
 * anywhere in the text, ignoring case, and let a malformed pattern throw.
 */
package com.pelteren.app

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.regex.PatternSyntaxException

@RunWith(RobolectricTestRunner::class)
class AppTest : JsTest() {
    @Test
    fun launcherStartsMainActivityWithAllEightModules() {
        assertTrue(activity is MainActivity)
        assertEquals(
            listOf(
                "CaliberNativeUtils", "CaliberMedia", "CaliberOrientation", "CaliberSystemBars",
                "ScreenshotDetector", "CaliberStoreReview", "CaliberHealthConnect", "CaliberGoogleFit",
            ),
            reactContext.nativeModules.map { it.name },
        )
        assertEquals(activity, reactContext.currentActivity)
    }

    @Test
    fun regexCheckForEmojisFindsAMatchAnywhereIgnoringCase() {
        fun check(text: String, pattern: String) =
            reactContext.callNativeMethod("CaliberNativeUtils", "regexCheckForEmojis", text, pattern) as Boolean
        assertTrue(check("great set \uD83D\uDCAA", "[\\x{1F4AA}]"))
        // Lower-case "pr$" matches "Deadlift PR" only because case is ignored and the match need
        // not cover the whole text.
        assertTrue(check("Deadlift PR", "pr$"))
        assertFalse(check("no emoji here", "[\\x{1F300}-\\x{1FAFF}]"))
        try {
            check("text", "[unclosed")
            // Reached only if the call returns normally; a PatternSyntaxException skips it and is
            // caught as the passing case.
            throw AssertionError("an invalid pattern must throw")
        } catch (expected: PatternSyntaxException) {
        }
    }
}
