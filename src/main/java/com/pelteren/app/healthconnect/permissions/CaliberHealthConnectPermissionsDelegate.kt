package com.pelteren.app.healthconnect.permissions

import android.os.Handler
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.health.connect.client.PermissionController
import kotlinx.coroutines.CompletableDeferred

/**
 * Asks for Health Connect permissions through the activity that MainActivity registers here. The
 * request is launched on the main thread, and launch suspends until the granted set comes back.
 */
object CaliberHealthConnectPermissionsDelegate {
    private lateinit var requestPermission: ActivityResultLauncher<Set<String>>

    @Volatile
    private var pendingResult: CompletableDeferred<Set<String>>? = null

    fun setPermissionDelegate(activity: ComponentActivity) {
        requestPermission = activity.registerForActivityResult(
            PermissionController.createRequestPermissionResultContract()
        ) { granted -> pendingResult?.complete(granted) }
    }

    suspend fun launch(permissions: Set<String>): Set<String> {
        val result = CompletableDeferred<Set<String>>()
        pendingResult = result
        Handler(Looper.getMainLooper()).post { requestPermission.launch(permissions) }
        return result.await()
    }
}
