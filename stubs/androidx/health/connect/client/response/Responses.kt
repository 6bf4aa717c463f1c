// Stand-in for Health Connect's responses (see HealthConnectClient.kt).
package androidx.health.connect.client.response

import androidx.health.connect.client.records.Record

class ReadRecordsResponse<T : Record> internal constructor(val records: List<T>)

class InsertRecordsResponse internal constructor(val recordIdsList: List<String>)
