// Stand-in for Health Connect's requests (see HealthConnectClient.kt).
package androidx.health.connect.client.request

import androidx.health.connect.client.aggregate.AggregateMetric
import androidx.health.connect.client.records.Record
import androidx.health.connect.client.time.TimeRangeFilter
import java.time.Period
import kotlin.reflect.KClass

/**
 * Lacks Health Connect's data-origin, ordering and paging parameters.
 */
class ReadRecordsRequest<T : Record>(val recordType: KClass<T>, val timeRangeFilter: TimeRangeFilter)

class AggregateRequest(val metrics: Set<AggregateMetric<*>>, val timeRangeFilter: TimeRangeFilter)

class AggregateGroupByPeriodRequest(
    val metrics: Set<AggregateMetric<*>>,
    val timeRangeFilter: TimeRangeFilter,
    val timeRangeSlicer: Period,
)
