// Stand-in for Health Connect's TimeRangeFilter (see HealthConnectClient.kt): a local-time range.
package androidx.health.connect.client.time

import java.time.LocalDateTime

class TimeRangeFilter private constructor(val localStartTime: LocalDateTime, val localEndTime: LocalDateTime) {
    companion object {
        fun between(startTime: LocalDateTime, endTime: LocalDateTime) = TimeRangeFilter(startTime, endTime)
    }
}
