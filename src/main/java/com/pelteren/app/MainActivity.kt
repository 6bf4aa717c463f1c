package com.pelteren.app

import android.os.Bundle
import com.facebook.react.ReactActivity
import com.pelteren.app.healthconnect.permissions.CaliberHealthConnectPermissionsDelegate

class MainActivity : ReactActivity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Registered in onCreate, as an activity result must be registered before the activity starts.
    CaliberHealthConnectPermissionsDelegate.setPermissionDelegate(this)
  }
}
