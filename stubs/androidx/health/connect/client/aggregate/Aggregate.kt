// Stand-in for Health Connect's aggregates (see HealthConnectClient.kt).
package androidx.health.connect.client.aggregate

import androidx.health.connect.client.records.Record
import java.time.LocalDateTime
import kotlin.reflect.KClass

/** A total over the records of one type: the sum of each record's value, in the metric's unit. */
class AggregateMetric<T : Any> internal constructor(
    internal val recordType: KClass<out Record>,
    private val value: (Record) -> Double?,
    private val unit: (Double) -> T,
) {
    internal fun total(records: List<Record>): T? {
        val values = records.filter { recordType.isInstance(it) }.mapNotNull(value)
        return if (values.isEmpty()) null else unit(values.sum())
    }

    internal companion object {
        inline fun <reified R : Record, T : Any> sumOf(crossinline value: (R) -> Double?, noinline unit: (Double) -> T) =
            AggregateMetric(R::class, { value(it as R) }, unit)
    }
}

class AggregationResult internal constructor(private val totals: Map<AggregateMetric<*>, Any>) {
    @Suppress("UNCHECKED_CAST")
    operator fun <T : Any> get(metric: AggregateMetric<T>): T? = totals[metric] as T?
}

class AggregationResultGroupedByPeriod internal constructor(
    val result: AggregationResult,
    val startTime: LocalDateTime,
    val endTime: LocalDateTime,
)
