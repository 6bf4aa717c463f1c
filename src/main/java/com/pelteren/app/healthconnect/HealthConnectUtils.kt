package com.pelteren.app.healthconnect

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.WritableArray

/** Converts Health Connect permission names between the bridge's arrays and Kotlin sets. */
object HealthConnectUtils {
    /** JS passes the permission names as Health Connect spells them, e.g. "android.permission.health.READ_STEPS". */
    fun parsePermissions(reactPermissions: ReadableArray): Set<String> =
        (0 until reactPermissions.size()).map { reactPermissions.getString(it) }.toSet()

    fun parsePermissionsResult(permissions: Set<String>): WritableArray =
        Arguments.createArray().apply { permissions.forEach { pushString(it) } }
}
