// Stand-in for Health Connect's record metadata (see HealthConnectClient.kt). The service sets
// the id and the data origin when a record is inserted.
package androidx.health.connect.client.records.metadata

class Metadata(
    val clientRecordId: String? = null,
    val device: Device? = null,
    val recordingMethod: Int = 0,
) {
    var id: String = ""
        internal set
    var dataOrigin: DataOrigin = DataOrigin("")
        internal set
}

class DataOrigin(val packageName: String)

class Device(val manufacturer: String? = null, val model: String? = null)
