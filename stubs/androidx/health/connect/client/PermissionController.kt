// Stand-in for Health Connect's permission controller (see HealthConnectClient.kt).
package androidx.health.connect.client

import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract

class PermissionController internal constructor(private val store: HealthConnectStore) {
    suspend fun getGrantedPermissions(): Set<String> = store.granted()

    suspend fun revokeAllPermissions() = store.revokeAll()

    companion object {
        const val ACTION_REQUEST_PERMISSIONS = "androidx.health.ACTION_REQUEST_PERMISSIONS"
        const val EXTRA_PERMISSIONS = "androidx.health.EXTRA_PERMISSIONS"
        const val EXTRA_GRANTED_PERMISSIONS = "androidx.health.EXTRA_GRANTED_PERMISSIONS"

        /**
         * Starts Health Connect's permission screen; the permissions that the screen answers as
         * granted are what the service grants, and the result.
         */
        fun createRequestPermissionResultContract(): ActivityResultContract<Set<String>, Set<String>> =
            object : ActivityResultContract<Set<String>, Set<String>>() {
                private var store: HealthConnectStore? = null

                override fun createIntent(context: Context, input: Set<String>): Intent {
                    store = HealthConnectStore.of(context)
                    return Intent(ACTION_REQUEST_PERMISSIONS).putExtra(EXTRA_PERMISSIONS, input.toTypedArray())
                }

                override fun parseResult(resultCode: Int, intent: Intent?): Set<String> {
                    val granted = intent?.getStringArrayExtra(EXTRA_GRANTED_PERMISSIONS)?.toSet() ?: emptySet()
                    // Unlike Health Connect, where the permission screen grants and parseResult
                    // only reports the answer, this stub grants here, through the store that
                    // createIntent captured.
                    store?.grant(granted)
                    return granted
                }
            }
    }
}
