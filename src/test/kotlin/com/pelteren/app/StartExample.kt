package com.pelteren.app

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The app's start (README): launches MainActivity as the launcher does and makes one JS call. */
@RunWith(RobolectricTestRunner::class)
class StartExample : JsTest() {
    @Test
    fun start() {
        println("Started ${activity.javaClass.simpleName}; native modules: ${reactContext.nativeModules.joinToString { it.name }}")
        val text = "Leg day \uD83D\uDCAA"
        val found = reactContext.callNativeMethod("CaliberNativeUtils", "regexCheckForEmojis", text, "[\\x{1F300}-\\x{1FAFF}]")
        println("CaliberNativeUtils.regexCheckForEmojis(\"$text\") -> $found")
    }
}
