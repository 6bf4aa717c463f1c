// Stand-in for Health Connect, a platform service that this machine lacks (its client library
// only forwards to it). The service's work is done here, in the app's process: it stores the
// records put in, reads and aggregates them, and checks the app's permissions.
package androidx.health.connect.client

import android.content.Context
import android.os.Build
import androidx.health.connect.client.aggregate.AggregateMetric
import androidx.health.connect.client.aggregate.AggregationResult
import androidx.health.connect.client.aggregate.AggregationResultGroupedByPeriod
import androidx.health.connect.client.records.BodyFatRecord
import androidx.health.connect.client.records.DistanceRecord
import androidx.health.connect.client.records.ExerciseSessionRecord
import androidx.health.connect.client.records.InstantaneousRecord
import androidx.health.connect.client.records.IntervalRecord
import androidx.health.connect.client.records.NutritionRecord
import androidx.health.connect.client.records.Record
import androidx.health.connect.client.records.StepsRecord
import androidx.health.connect.client.records.TotalCaloriesBurnedRecord
import androidx.health.connect.client.records.WeightRecord
import androidx.health.connect.client.records.metadata.DataOrigin
import androidx.health.connect.client.request.AggregateGroupByPeriodRequest
import androidx.health.connect.client.request.AggregateRequest
import androidx.health.connect.client.request.ReadRecordsRequest
import androidx.health.connect.client.response.InsertRecordsResponse
import androidx.health.connect.client.response.ReadRecordsResponse
import java.time.LocalDateTime
import java.time.ZoneId
import java.util.UUID
import java.util.WeakHashMap
import kotlin.reflect.KClass

class HealthConnectClient private constructor(
    private val store: HealthConnectStore,
    private val packageName: String,
) {
    val permissionController = PermissionController(store)

    suspend fun <T : Record> readRecords(request: ReadRecordsRequest<T>): ReadRecordsResponse<T> {
        store.check(permission("READ", request.recordType))
        val filter = request.timeRangeFilter
        // Unlike the library, this stub ignores the request's data-origin filter, ordering, page
        // size and page token, and returns all matching records of the type at once.
        return ReadRecordsResponse(
            store.records(filter.localStartTime, filter.localEndTime).filterIsInstance(request.recordType.java)
        )
    }

    suspend fun aggregate(request: AggregateRequest): AggregationResult {
        request.metrics.forEach { store.check(permission("READ", it.recordType)) }
        val filter = request.timeRangeFilter
        return aggregate(request.metrics, filter.localStartTime, filter.localEndTime)
    }

    /** One result per slice of the period, from the range's start, the last cut at its end. */
    suspend fun aggregateGroupByPeriod(request: AggregateGroupByPeriodRequest): List<AggregationResultGroupedByPeriod> {
        request.metrics.forEach { store.check(permission("READ", it.recordType)) }
        val end = request.timeRangeFilter.localEndTime
        val results = mutableListOf<AggregationResultGroupedByPeriod>()
        var start = request.timeRangeFilter.localStartTime
        while (start < end) {
            val sliceEnd = minOf(start.plus(request.timeRangeSlicer), end)
            results += AggregationResultGroupedByPeriod(aggregate(request.metrics, start, sliceEnd), start, sliceEnd)
            start = sliceEnd
        }
        return results
    }

    /** Each record gets an id and this app as its data origin. */
    suspend fun insertRecords(records: List<Record>): InsertRecordsResponse {
        records.forEach { store.check(permission("WRITE", it::class)) }
        records.forEach {
            // Unlike the library, where record metadata is read-only and the ids come back only in
            // the response, this stub writes the new id and origin into the caller's own record
            // objects.
            it.metadata.id = UUID.randomUUID().toString()
            it.metadata.dataOrigin = DataOrigin(packageName)
        }
        store.insert(records)
        return InsertRecordsResponse(records.map { it.metadata.id })
    }

    private fun aggregate(metrics: Set<AggregateMetric<*>>, start: LocalDateTime, end: LocalDateTime): AggregationResult {
        val records = store.records(start, end)
        return AggregationResult(metrics.mapNotNull { metric -> metric.total(records)?.let { metric to it } }.toMap())
    }

    companion object {
        const val SDK_UNAVAILABLE_PROVIDER_UPDATE_REQUIRED = 2
        const val SDK_AVAILABLE = 3
        private const val PROVIDER_PACKAGE = "com.google.android.apps.healthdata"

        private val permissionNames = mapOf(
            StepsRecord::class to "STEPS",
            DistanceRecord::class to "DISTANCE",
            TotalCaloriesBurnedRecord::class to "TOTAL_CALORIES_BURNED",
            NutritionRecord::class to "NUTRITION",
            ExerciseSessionRecord::class to "EXERCISE",
            WeightRecord::class to "WEIGHT",
            BodyFatRecord::class to "BODY_FAT",
        )

        private fun permission(access: String, recordType: KClass<out Record>) =
            "android.permission.health.${access}_${permissionNames.getValue(recordType)}"

        /** Built into Android 14 and later; before that, the Health Connect app provides it. */
        fun getSdkStatus(context: Context): Int {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) return SDK_AVAILABLE
            return try {
                context.packageManager.getPackageInfo(PROVIDER_PACKAGE, 0)
                SDK_AVAILABLE
            } catch (e: Exception) {
                SDK_UNAVAILABLE_PROVIDER_UPDATE_REQUIRED
            }
        }

        fun getOrCreate(context: Context): HealthConnectClient {
            check(getSdkStatus(context) == SDK_AVAILABLE) { "Health Connect is not available" }
            return HealthConnectClient(HealthConnectStore.of(context), context.packageName)
        }
    }
}

/** The service's state for one app: its records and the permissions granted to it. */
internal class HealthConnectStore {
    private val records = mutableListOf<Record>()
    private val granted = mutableSetOf<String>()

    @Synchronized fun granted(): Set<String> = granted.toSet()

    @Synchronized fun grant(permissions: Set<String>) {
        granted += permissions
    }

    @Synchronized fun revokeAll() = granted.clear()

    @Synchronized fun check(permission: String) {
        if (permission !in granted) throw SecurityException("Caller doesn't hold $permission")
    }

    @Synchronized fun insert(inserted: List<Record>) {
        records += inserted
    }

    /** The records whose time, or start time, lies in [start, end) of local time. */
    @Synchronized fun records(start: LocalDateTime, end: LocalDateTime): List<Record> =
        records.filter { it.localTime().let { time -> time >= start && time < end } }

    private fun Record.localTime(): LocalDateTime = when (this) {
        is IntervalRecord -> LocalDateTime.ofInstant(startTime, startZoneOffset ?: ZoneId.systemDefault())
        is InstantaneousRecord -> LocalDateTime.ofInstant(time, zoneOffset ?: ZoneId.systemDefault())
        else -> error("Unknown record kind ${this::class}")
    }

    companion object {
        private val stores = WeakHashMap<Context, HealthConnectStore>()

        @Synchronized fun of(context: Context): HealthConnectStore =
            stores.getOrPut(context.applicationContext) { HealthConnectStore() }
    }
}
