package com.pelteren.app

import android.app.Activity
import android.os.Looper
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** Starts the app as the launcher does and calls its native modules as the JavaScript side does. */
abstract class JsTest {
    lateinit var controller: ActivityController<Activity>
    val activity: Activity get() = controller.get()
    val app get() = RuntimeEnvironment.getApplication() as MainApplication
    val reactContext: ReactApplicationContext get() = app.reactNativeHost.reactContext

    @Before
    fun launch() {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(intent.component!!.className) as Class<Activity>
        controller = Robolectric.buildActivity(activityClass, intent).setup()
    }

    /** An asynchronous JS call: the promise is handed in last. */
    fun call(module: String, method: String, vararg args: Any?): JsPromise =
        JsPromise().also { reactContext.callNativeMethod(module, method, *args, it) }
}

/** Runs the main thread's queue until find gives a value, as other threads may post to it. */
fun <T : Any> waitFor(find: () -> T?): T {
    val deadline = System.currentTimeMillis() + 10_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        find()?.let { return it }
        check(System.currentTimeMillis() < deadline) { "timed out" }
        Thread.sleep(2)
    }
}

/** The JavaScript side's promise: it settles once, and later settlements are ignored. */
class JsPromise : Promise {
    private val settled = CountDownLatch(1)
    var value: Any? = null
    var code: String? = null
    var message: String? = null

    override fun resolve(value: Any?) = settle { this.value = value }

    override fun reject(code: String?, message: String?, throwable: Throwable?) = settle {
        this.code = code ?: "EUNSPECIFIED"
        this.message = message
    }

    @Synchronized
    private fun settle(record: () -> Unit) {
        if (settled.count > 0) record()
        settled.countDown()
    }

    fun await(): JsPromise = waitFor { takeIf { settled.await(2, TimeUnit.MILLISECONDS) } }

    val map get() = value as Map<*, *>
    val list get() = value as List<*>
}
