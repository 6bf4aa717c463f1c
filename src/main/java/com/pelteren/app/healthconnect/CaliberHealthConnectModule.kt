/*
 * Exposes Health Connect to React Native JavaScript as promise-based methods: SDK status, client
 * setup, permission handling, reads of steps, nutrition, exercise sessions, body weight and body
 * fat, and writing a strength-training session. initialize must succeed first, because every
 * method except getSdkStatus and initialize goes through checkClientIsAvailable, which rejects the
 * promise while the lateinit client is unset. Each guarded method launches on one shared IO
 * coroutine scope and turns the millisecond doubles from JavaScript into device-local date-times.
 * It then calls the client, copies the results into bridge arrays and maps, and either resolves or
 * logs to Sentry and rejects. readExerciseData calls aggregateExtraExerciseData once per session
 * to attach distance and calories.
 */
package com.pelteren.app.healthconnect

import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.aggregate.AggregateMetric
import androidx.health.connect.client.aggregate.AggregationResult
import androidx.health.connect.client.records.BodyFatRecord
import androidx.health.connect.client.records.DistanceRecord
import androidx.health.connect.client.records.ExerciseSessionRecord
import androidx.health.connect.client.records.NutritionRecord
import androidx.health.connect.client.records.StepsRecord
import androidx.health.connect.client.records.TotalCaloriesBurnedRecord
import androidx.health.connect.client.records.WeightRecord
import androidx.health.connect.client.request.AggregateGroupByPeriodRequest
import androidx.health.connect.client.request.AggregateRequest
import androidx.health.connect.client.request.ReadRecordsRequest
import androidx.health.connect.client.time.TimeRangeFilter

import com.pelteren.app.healthconnect.permissions.CaliberHealthConnectPermissionsDelegate
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.WritableNativeArray
import com.facebook.react.bridge.WritableNativeMap

import io.sentry.android.core.SentryLogcatAdapter

import java.time.LocalDateTime
import java.time.Period

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * One instance holds a single client, shared by all bridged methods for the module's lifetime.
 */
class CaliberHealthConnectModule(private val context: ReactApplicationContext) : ReactContextBaseJavaModule(context) {

    /**
     * Work runs on the IO dispatcher, off the bridge thread, so the suspending Health Connect
     * calls do not block the JavaScript call. Promises are therefore resolved or rejected from
     * background threads.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.IO)
    /**
     * The property reference checks the lateinit state, so this is true only after an initialize
     * call has assigned the client.
     */
    private val isInitialized: Boolean
        get() = this::healthConnectClient.isInitialized

    /**
     * When the client is unset, the promise is rejected with code CLIENT_NOT_INITIALIZED and block
     * never runs. Otherwise block takes over the promise and must settle it itself. Because each
     * block only launches a coroutine, this guard returns before the work finishes.
     */
    private fun checkClientIsAvailable(promise: Promise, block: () -> Unit) {
        if (!isInitialized) {
            promise.reject("CLIENT_NOT_INITIALIZED", "Health Connect client is not initialized")
            return
        }
        block()
    }

    /**
     * JavaScript looks the module up under this string.
     */
    override fun getName(): String {
        return "CaliberHealthConnect"
    }

    /**
     * Assigned only in initialize. Reading it earlier throws UninitializedPropertyAccessException,
     * which is why guarded methods check isInitialized first.
     */
    private lateinit var healthConnectClient: HealthConnectClient

    @ReactMethod
    fun getSdkStatus(promise: Promise) {
        try {
            val status = HealthConnectClient.getSdkStatus(context)
            // Resolves with the integer status constant defined by HealthConnectClient.
            promise.resolve(status)
        } catch (e: Exception) {
            SentryLogcatAdapter.e("CaliberHealthConnect", "Error getting SDK Status", e)
            promise.reject(e)
        }
    }

    @ReactMethod
    fun initialize(promise: Promise) {
        try {
            // getOrCreate throws when Health Connect is unavailable. The client then stays unset,
            // and later guarded calls reject with CLIENT_NOT_INITIALIZED. A repeated call replaces
            // any earlier client.
            healthConnectClient = HealthConnectClient.getOrCreate(context)
            promise.resolve(true)
        } catch (e: Exception) {
            SentryLogcatAdapter.e("CaliberHealthConnect", "Error initializing health connect", e)
            promise.reject(e)
        }
    }

    @ReactMethod
    fun requestPermission(reactPermissions: ReadableArray, promise: Promise) {
        checkClientIsAvailable(promise) {
            coroutineScope.launch {
                try {
                    // The JavaScript array is converted into a permission set. The delegate call
                    // then suspends until it returns the granted set, which is converted back for
                    // JavaScript. This path never touches healthConnectClient, but it is still
                    // gated by the guard.
                    val permissions = HealthConnectUtils.parsePermissions(reactPermissions)
                    val permissionsGranted = CaliberHealthConnectPermissionsDelegate.launch(permissions)
                    promise.resolve(HealthConnectUtils.parsePermissionsResult(permissionsGranted))
                } catch (e: Exception) {
                    SentryLogcatAdapter.e("CaliberHealthConnect", "Error requesting permissions", e)
                    promise.reject(e)
                }
            }
        }
    }

    @ReactMethod
    fun getGrantedPermissions(promise: Promise) {
        checkClientIsAvailable(promise) {
            coroutineScope.launch {
                try {
                    val grantedPermissions =
                        healthConnectClient.permissionController.getGrantedPermissions()
                    promise.resolve(HealthConnectUtils.parsePermissionsResult(grantedPermissions))
                } catch (e: Exception) {
                    SentryLogcatAdapter.e("CaliberHealthConnect", "Error reading steps data", e)
                    promise.reject(e)
                }
            }
        }
    }

    @ReactMethod
    fun revokeAllPermissions(promise: Promise) {
        checkClientIsAvailable(promise) {
            coroutineScope.launch {
                try {
                    // Resolves true only after revocation completes. A failure inside the suspend
                    // call is rejected instead.
                    healthConnectClient.permissionController.revokeAllPermissions()
                    promise.resolve(true)
                } catch (e: Exception) {
                    SentryLogcatAdapter.e("CaliberHealthConnect", "Error reading steps data", e)
                    promise.reject(e)
                }
            }
        }
    }

    @ReactMethod
    fun readStepsData(startTimeMillis: Double, endTimeMillis: Double, promise: Promise) {
        checkClientIsAvailable(promise) {
            coroutineScope.launch {
                try {
                    // toLong truncates the double, so 1500.7 becomes 1500 ms. The instant is then
                    // shifted into the device's default zone, so the range filter and the day
                    // buckets below follow local wall-clock time.
                    val startTime =
                        java.time.Instant.ofEpochMilli(startTimeMillis.toLong())
                            .atZone(java.time.ZoneId.systemDefault()).toLocalDateTime()
                    val endTime = java.time.Instant.ofEpochMilli(endTimeMillis.toLong())
                        .atZone(java.time.ZoneId.systemDefault()).toLocalDateTime()

                    // The one-day Period slicer groups counts by local calendar day. A range from
                    // local midnight on one day to local midnight three days later yields up to
                    // three buckets.
                    val response =
                        healthConnectClient.aggregateGroupByPeriod(
                            AggregateGroupByPeriodRequest(
                                metrics = setOf(StepsRecord.COUNT_TOTAL),
                                timeRangeFilter = TimeRangeFilter.between(startTime, endTime),
                                timeRangeSlicer = Period.ofDays(1)
                            )
                        )
                    val data = WritableNativeArray()
                    response.forEach { value ->
                        val date =
                            value.startTime.format(java.time.format.DateTimeFormatter.ISO_DATE)
                        // This is null when a bucket has no step data, and it becomes 0.0 below.
                        // The Long count is sent as a double because bridge maps carry numbers as
                        // doubles.
                        val totalSteps = value.result[StepsRecord.COUNT_TOTAL]
                        val valueResponse = WritableNativeMap()
                        valueResponse.putString("date", date)
                        valueResponse.putDouble("totalSteps", totalSteps?.toDouble() ?: 0.0)
                        data.pushMap(valueResponse)
                    }
                    promise.resolve(data)
                } catch (e: Exception) {
                    SentryLogcatAdapter.e("CaliberHealthConnect", "Error reading steps data", e)
                    promise.reject(e)
                }
            }
        }
    }

    // Aggregates distance and calories only for the read permissions that were granted
    private suspend fun aggregateExtraExerciseData(startTime: LocalDateTime, endTime: LocalDateTime): AggregationResult? {
        // Both permission checks come first, so the request asks only for metrics the app may
        // read. It returns null when neither is granted. Any metric left out of the request reads
        // back as null from the result.
        return try {
            val metrics = mutableSetOf<AggregateMetric<out Any>>()

            // This is queried on every call, so readExerciseData performs one permission query and
            // one aggregate per session record.
            val permissions = healthConnectClient.permissionController.getGrantedPermissions()
            // These literals must match the exact permission strings returned by
            // getGrantedPermissions, or the metric is silently skipped.
            val isDistanceGranted = permissions.contains("android.permission.health.READ_DISTANCE")
            val isCaloriesGranted = permissions.contains("android.permission.health.READ_TOTAL_CALORIES_BURNED")

            if (!isDistanceGranted && !isCaloriesGranted) {
                return null
            }

            if (isDistanceGranted) {
                metrics.add(DistanceRecord.DISTANCE_TOTAL)
            }

            if (isCaloriesGranted) {
                metrics.add(TotalCaloriesBurnedRecord.ENERGY_TOTAL)
            }


            // The aggregate covers all distance and calorie data in the window from every data
            // origin, not only data linked to the session record.
            return healthConnectClient.aggregate(
                AggregateRequest(
                    metrics,
                    TimeRangeFilter.between(startTime, endTime)
                )
            )
        } catch (e: Exception) {
            // Errors are logged and turned into null rather than rethrown. A failed lookup then
            // only zeroes one session's calories and distance, and readExerciseData still
            // resolves.
            SentryLogcatAdapter.e("CaliberHealthConnect", "Error reading distance/calories burned data", e)
            null
        }
    }

    @ReactMethod
    fun readExerciseData(startTimeMillis: Double, endTimeMillis: Double, promise: Promise) {
        checkClientIsAvailable(promise) {
            coroutineScope.launch {
                try {
                    val startTime =
                        java.time.Instant.ofEpochMilli(startTimeMillis.toLong())
                            .atZone(java.time.ZoneId.systemDefault()).toLocalDateTime()
                    val endTime = java.time.Instant.ofEpochMilli(endTimeMillis.toLong())
                        .atZone(java.time.ZoneId.systemDefault()).toLocalDateTime()
                    // Returns exercise session records whose time falls in the local range built
                    // above.
                    val response =
                        healthConnectClient.readRecords(
                            ReadRecordsRequest(
                                recordType = ExerciseSessionRecord::class,
                                timeRangeFilter = TimeRangeFilter.between(startTime, endTime),
                            )
                        )
                    val data = WritableNativeArray()
                    response.records.forEach { value ->
                        val metaDataMap = WritableNativeMap()
                        // Nullable metadata fields are mapped to empty strings, so JavaScript
                        // always receives strings for them. dataOrigin is reported as the writing
                        // app's package name.
                        metaDataMap.putString("id", value.metadata.id)
                        metaDataMap.putString("dataOrigin", value.metadata.dataOrigin.packageName)
                        metaDataMap.putString(
                            "clientRecordId",
                            value.metadata.clientRecordId ?: ""
                        )
                        metaDataMap.putString(
                            "deviceManufacturer",
                            value.metadata.device?.manufacturer ?: ""
                        )
                        metaDataMap.putString(
                            "deviceModel",
                            value.metadata.device?.model ?: ""
                        )
                        // recordingMethod is passed as the raw integer constant from the record
                        // metadata.
                        metaDataMap.putInt("recordingMethod", value.metadata.recordingMethod)
                        val valueMap = WritableNativeMap()
                        // Session instants are converted to local date-times so they match the
                        // TimeRangeFilter.between overload used for the extra aggregation.
                        val valueStartTime = value.startTime.atZone(java.time.ZoneId.systemDefault()).toLocalDateTime()
                        val valueEndTime = value.endTime.atZone(java.time.ZoneId.systemDefault()).toLocalDateTime()
                        // forEach is inline, so this suspend call is allowed here. Sessions are
                        // aggregated one after another, not in parallel.
                        val extraData =aggregateExtraExerciseData(valueStartTime, valueEndTime)
                        // Calories are reported in kilocalories and distance in miles. Either
                        // becomes 0.0 when the permission is missing, the metric has no data, or
                        // the aggregation failed.
                        val valueCalories = extraData?.get(TotalCaloriesBurnedRecord.ENERGY_TOTAL)?.inKilocalories ?: 0.0
                        val valueDistance = extraData?.get(DistanceRecord.DISTANCE_TOTAL)?.inMiles ?: 0.0
                        valueMap.putMap("metadata", metaDataMap)
                        // Output times are absolute epoch milliseconds taken from the record, not
                        // the local date-times used for filtering.
                        valueMap.putDouble("startTime", value.startTime.toEpochMilli().toDouble())
                        valueMap.putDouble("endTime", value.endTime.toEpochMilli().toDouble())
                        // value.title is nullable and is passed through as it stands.
                        valueMap.putString("title", value.title)
                        valueMap.putInt("exerciseType", value.exerciseType)
                        valueMap.putDouble("caloriesBurned",valueCalories)
                        valueMap.putDouble("distance", valueDistance)

                        data.pushMap(valueMap);
                    }
                    promise.resolve(data)
                } catch (e: Exception) {
                    SentryLogcatAdapter.e("CaliberHealthConnect", "Error reading exercise data", e)
                    promise.reject(e)
                }
            }
        }
    }

    @ReactMethod
    fun saveStrengthWorkoutData(startTimeMillis: Double, endTimeMillis: Double, promise: Promise) {
        checkClientIsAvailable(promise) {
            coroutineScope.launch {
                try {
                    // Writing uses the absolute instants directly, with no local-time conversion.
                    // Both zone offsets are left null.
                    val startTime =
                        java.time.Instant.ofEpochMilli(startTimeMillis.toLong())
                    val endTime =
                        java.time.Instant.ofEpochMilli(endTimeMillis.toLong())
                    // ExerciseSessionRecord requires startTime to be before endTime. Equal or
                    // reversed inputs throw during construction, and the promise is rejected
                    // through the catch below.
                    val exerciseSessionRecord = ExerciseSessionRecord(
                        startTime = startTime,
                        startZoneOffset = null,
                        endTime = endTime,
                        endZoneOffset = null,
                        exerciseType = ExerciseSessionRecord.EXERCISE_TYPE_STRENGTH_TRAINING,
                        title = "Caliber Strength Workout",
                    )

                    // A single-record list is inserted, so recordIdsList normally holds one id,
                    // the one Health Connect assigned.
                    val response =
                        healthConnectClient.insertRecords(
                            listOf(
                                exerciseSessionRecord
                            )
                        )
                    // Resolves an object whose ids array lets JavaScript refer to the written
                    // sessions later.
                    val writeValue = WritableNativeMap()
                    val ids = WritableNativeArray()
                    response.recordIdsList.forEach { ids.pushString(it) }
                    writeValue.putArray("ids", ids)
                    promise.resolve(writeValue)
                } catch (e: Exception) {
                    SentryLogcatAdapter.e("CaliberHealthConnect", "Error reading exercise data", e)
                    promise.reject(e)
                }
            }
        }
    }

    @ReactMethod
    fun readNutritionData(startTimeMillis: Double, endTimeMillis: Double, promise: Promise) {
        checkClientIsAvailable(promise) {
            coroutineScope.launch {
                try {
                    val startTime =
                        java.time.Instant.ofEpochMilli(startTimeMillis.toLong())
                            .atZone(java.time.ZoneId.systemDefault()).toLocalDateTime()
                    val endTime = java.time.Instant.ofEpochMilli(endTimeMillis.toLong())
                        .atZone(java.time.ZoneId.systemDefault()).toLocalDateTime()

                    // Uses the same local one-day buckets as readStepsData, with four nutrition
                    // totals requested in a single aggregation.
                    val response = healthConnectClient.aggregateGroupByPeriod(
                        AggregateGroupByPeriodRequest(
                            metrics = setOf(
                                NutritionRecord.ENERGY_TOTAL,
                                NutritionRecord.TOTAL_FAT_TOTAL,
                                NutritionRecord.PROTEIN_TOTAL,
                                NutritionRecord.TOTAL_CARBOHYDRATE_TOTAL
                            ),
                            timeRangeFilter = TimeRangeFilter.between(startTime, endTime),
                            timeRangeSlicer = Period.ofDays(1)
                        )
                    )
                    val data = WritableNativeArray()
                    response.forEach { value ->
                        val date =
                            value.startTime.format(java.time.format.DateTimeFormatter.ISO_DATE)
                        // Each total is null for a bucket with no matching nutrition data, and it
                        // becomes 0.0 below.
                        val totalCalories = value.result[NutritionRecord.ENERGY_TOTAL]
                        val totalFat = value.result[NutritionRecord.TOTAL_FAT_TOTAL]
                        val totalProtein = value.result[NutritionRecord.PROTEIN_TOTAL]
                        val totalCarbohydrates = value.result[NutritionRecord.TOTAL_CARBOHYDRATE_TOTAL]
                        val valueResponse = WritableNativeMap()
                        valueResponse.putString("date", date)
                        // Energy is sent in kilocalories. Fat, protein and carbohydrates are sent
                        // in grams.
                        valueResponse.putDouble("totalCalories", totalCalories?.inKilocalories ?: 0.0)
                        valueResponse.putDouble("totalFat", totalFat?.inGrams ?: 0.0)
                        valueResponse.putDouble("totalProtein", totalProtein?.inGrams ?: 0.0)
                        valueResponse.putDouble("totalCarbohydrates", totalCarbohydrates?.inGrams ?: 0.0)
                        data.pushMap(valueResponse)
                    }
                    promise.resolve(data)
                } catch (e: Exception) {
                    SentryLogcatAdapter.e("CaliberHealthConnect", "Error reading nutrition data", e)
                    promise.reject(e)
                }
            }
        }
    }

    @ReactMethod
    fun readBodyWeightData(startTimeMillis: Double, endTimeMillis: Double, promise: Promise) {
        checkClientIsAvailable(promise) {
            coroutineScope.launch {
                try {
                    val startTime =
                        java.time.Instant.ofEpochMilli(startTimeMillis.toLong())
                            .atZone(java.time.ZoneId.systemDefault()).toLocalDateTime()
                    val endTime = java.time.Instant.ofEpochMilli(endTimeMillis.toLong())
                        .atZone(java.time.ZoneId.systemDefault()).toLocalDateTime()

                    // Weight records are point-in-time samples, so each record whose time lies in
                    // the range becomes one output entry with no daily grouping.
                    val response = healthConnectClient.readRecords(
                        ReadRecordsRequest(
                            recordType = WeightRecord::class,
                            timeRangeFilter = TimeRangeFilter.between(startTime, endTime),
                        )
                    )
                    val data = WritableNativeArray()
                    response.records.forEach { value ->
                        val time = value.time.toEpochMilli().toDouble()
                        val weightValue = value.weight
                        val valueResponse = WritableNativeMap()
                        valueResponse.putDouble("time", time)
                        // Mass is converted to pounds, so a 70 kg record is sent as about 154.32.
                        valueResponse.putDouble("bodyWeight", weightValue.inPounds)
                        data.pushMap(valueResponse)
                    }
                    promise.resolve(data)
                } catch (e: Exception) {
                    SentryLogcatAdapter.e("CaliberHealthConnect", "Error reading body weight data", e)
                    promise.reject(e)
                }
            }
        }
    }

    @ReactMethod
    fun readBodyFatData(startTimeMillis: Double, endTimeMillis: Double, promise: Promise) {
        checkClientIsAvailable(promise) {
            coroutineScope.launch {
                try {
                    val startTime =
                        java.time.Instant.ofEpochMilli(startTimeMillis.toLong())
                            .atZone(java.time.ZoneId.systemDefault()).toLocalDateTime()
                    val endTime = java.time.Instant.ofEpochMilli(endTimeMillis.toLong())
                        .atZone(java.time.ZoneId.systemDefault()).toLocalDateTime()

                    // Reads body-fat samples with the same local-time range handling as
                    // readBodyWeightData.
                    val response = healthConnectClient.readRecords(
                        ReadRecordsRequest(
                            recordType = BodyFatRecord::class,
                            timeRangeFilter = TimeRangeFilter.between(startTime, endTime),
                        )
                    )
                    val data = WritableNativeArray()
                    response.records.forEach { value ->
                        val time = value.time.toEpochMilli().toDouble()
                        val percentageValue = value.percentage
                        val valueResponse = WritableNativeMap()
                        valueResponse.putDouble("time", time)
                        // Percentage.value is on a 0 to 100 scale, so 18.5 means 18.5 percent, not
                        // a fraction.
                        valueResponse.putDouble("bodyFatPercentage", percentageValue.value)
                        data.pushMap(valueResponse)
                    }
                    // An empty array is resolved when no samples fall in the range.
                    promise.resolve(data)
                } catch (e: Exception) {
                    SentryLogcatAdapter.e("CaliberHealthConnect", "Error reading body fat data", e)
                    promise.reject(e)
                }
            }
        }
    }
}
