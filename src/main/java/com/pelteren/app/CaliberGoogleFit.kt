/*
 * Exposes Google Fit to React Native under the module name TAG. It asks for Fit read permissions
 * through Google Sign-In, reads cardio, step and nutrition history, and inserts strength-training
 * sessions. Every Fit call builds the same FitnessOptions from allDataTypes, so the permission
 * checked in authorize and isSignedIn matches the account used for reads. authorize has to succeed
 * first, because the fetch and save methods reject at once when isSignedIn is false. Each bridge
 * method answers its Promise later, from Task listeners, and turns Fit buckets and data points
 * into WritableArray lists of WritableMap records after parsing date strings to epoch
 * milliseconds.
 */
package com.pelteren.app

import android.app.Activity
import android.content.Intent
import android.util.Log
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.BaseActivityEventListener
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInOptionsExtension
import com.google.android.gms.fitness.Fitness
import com.google.android.gms.fitness.FitnessOptions
import com.google.android.gms.fitness.data.Bucket
import com.google.android.gms.fitness.data.DataPoint
import com.google.android.gms.fitness.data.DataSet
import com.google.android.gms.fitness.data.DataSource
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.fitness.data.Device
import com.google.android.gms.fitness.data.Field
import com.google.android.gms.fitness.data.Session
import com.google.android.gms.fitness.data.Value
import com.google.android.gms.fitness.request.DataReadRequest
import com.google.android.gms.fitness.request.SessionInsertRequest
import com.google.android.gms.fitness.result.DataReadResponse
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.TimeUnit

/**
 * The constructor registers mActivityEventListener, so results of the permission dialog come back
 * to this instance.
 */
class CaliberGoogleFit(reactContext: ReactApplicationContext?) : ReactContextBaseJavaModule(
    reactContext
) {
    /**
     * Holds the one pending authorize promise between requestPermissions and onActivityResult. A
     * second authorize call before the result arrives replaces it, and the listener then resolves
     * only the latest promise.
     */
    private var mAuthPromise: Promise? = null

    companion object {
        public const val TAG: String = "CaliberGoogleFit"
        /**
         * Must match the code passed to requestPermissions; onActivityResult ignores other codes.
         */
        public const val AUTH_REQUEST_CODE: Int = 1
    }

    /**
     * Receives every activity result delivered to the React context, not only this module's. The
     * Fit consent dialog reports back here because authorize launches it with AUTH_REQUEST_CODE.
     */
    private val mActivityEventListener: BaseActivityEventListener = object : BaseActivityEventListener() {
        override fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?) {
            // Results of other request codes are not this module's. Any result that is not
            // RESULT_OK resolves false, and mAuthPromise is cleared after resolving.
            if (requestCode != AUTH_REQUEST_CODE) {
                return
            }
            if (resultCode == Activity.RESULT_OK) {
                mAuthPromise?.resolve(true)
            } else {
                mAuthPromise?.resolve(false)
            }
            mAuthPromise = null
        }
    }

    /**
     * Types that fetchCardioData aggregates per activity segment. Each one is also in
     * allDataTypes, so every type read here is covered by the permission request.
     */
    private val workoutDataTypes: Array<DataType> = arrayOf(
        DataType.TYPE_ACTIVITY_SEGMENT,
        DataType.TYPE_MOVE_MINUTES,
        DataType.TYPE_STEP_COUNT_DELTA,
        DataType.TYPE_CALORIES_EXPENDED,
        DataType.TYPE_DISTANCE_DELTA,
    )

    /**
     * Source of the read-access FitnessOptions built by createWorkoutFitnessOptions. Adding a type
     * here changes the scope set that hasPermissions checks in authorize and isSignedIn.
     */
    private val allDataTypes: Array<DataType> = arrayOf(
        DataType.TYPE_ACTIVITY_SEGMENT,
        DataType.TYPE_MOVE_MINUTES,
        DataType.TYPE_STEP_COUNT_DELTA,
        DataType.TYPE_CALORIES_EXPENDED,
        DataType.TYPE_DISTANCE_DELTA,
        DataType.TYPE_NUTRITION,
        DataType.AGGREGATE_NUTRITION_SUMMARY,
    )

    /**
     * With a null context no listener is registered, so a permission dialog result would never
     * reach mAuthPromise.
     */
    init {
        if (reactContext != null) {
            reactContext.addActivityEventListener(mActivityEventListener)
        }
    }

    override fun getName(): String {
        return TAG
    }

    /**
     * Resolves true at once when the last signed-in account already holds every scope in the
     * options. Otherwise it opens the consent flow on the current activity and leaves the promise
     * to onActivityResult, which resolves true on RESULT_OK and false on any other result code.
     */
    @ReactMethod
    fun authorize(promise: Promise) {
        mAuthPromise = promise
        val fitnessOptions = createWorkoutFitnessOptions()

        val account = GoogleSignIn.getLastSignedInAccount(
            reactApplicationContext
        )

        if (account != null && GoogleSignIn.hasPermissions(account, fitnessOptions)) {
            mAuthPromise!!.resolve(true)
        } else if (!GoogleSignIn.hasPermissions(account, fitnessOptions)) {
            GoogleSignIn.requestPermissions(
                currentActivity!!,
                AUTH_REQUEST_CODE,
                account,
                fitnessOptions)
        } else {
            mAuthPromise!!.resolve(true)
        }
    }

    /**
     * Revokes access for a client built with the same Fit extension. The promise resolves true
     * whether revocation succeeds, reports failure or throws, so the caller gets the same answer
     * in every case.
     */
    @ReactMethod
    fun disconnect(promise: Promise) {
        try {
            val fitnessOptions = createWorkoutFitnessOptions()
            val gso = GoogleSignInOptions.Builder()
                .addExtension(fitnessOptions)
                .build()
            val client = GoogleSignIn.getClient(reactApplicationContext, gso)
            client.revokeAccess()
                .addOnSuccessListener { promise.resolve(true) }
                .addOnFailureListener { promise.resolve(true) }
        } catch (error: Exception) {
            promise.resolve(true)
        }
    }

    private fun googleFitClient(): GoogleSignInClient {
        val fitnessOptions: GoogleSignInOptionsExtension = createWorkoutFitnessOptions()
        val gso = GoogleSignInOptions.Builder()
            .addExtension(fitnessOptions)
            .build()
        return GoogleSignIn.getClient(reactApplicationContext, gso)
    }

    /**
     * Reads aggregates of workoutDataTypes between two yyyy-MM-dd strings. Each string becomes
     * local midnight in parseEpochDate, so the end day itself falls outside the range. The result
     * is one map per activity segment, built by convertCardioDataToWritableArray.
     */
    @ReactMethod
    fun fetchCardioData(startDate: String, endDate: String, promise: Promise) {
        try {
            if (!isSignedIn()) {
                promise.reject("Error", "Google Account Not Authorized")
                return
            }

            val fitnessOptions = createWorkoutFitnessOptions()
            val account = GoogleSignIn.getAccountForExtension(
                currentActivity!!,
                fitnessOptions
            )

            // read workout cardio data
            val readRequest = DataReadRequest.Builder()
                .apply {
                    // map is used only for its side effect: each aggregate call registers one type
                    // on the builder, and the returned list is discarded.
                    workoutDataTypes.map {
                        aggregate(it)
                    }
                }
                .bucketByActivitySegment(1, TimeUnit.MINUTES)
                .setTimeRange(parseEpochDate(startDate), parseEpochDate(endDate), TimeUnit.MILLISECONDS)
                .build()
            // Parse errors thrown before this call are rejected in the catch below. Read errors
            // that Fit reports later reject in the failure listener instead.
            Fitness.getHistoryClient(currentActivity!!, account)
                .readData(readRequest)
                .addOnSuccessListener { response ->
                    val cardioData: WritableArray = convertCardioDataToWritableArray(response)
                    promise.resolve(cardioData)
                }
                .addOnFailureListener { error: Exception ->
                    promise.reject("Failed to read Cardio Data", error)
                }
        } catch (err: Exception) {
            promise.reject(err)
        }
    }

    /**
     * Turns each activity-segment bucket that has data sets into one map: start and end times, the
     * bucket's activity name, and one key per aggregate field. Keys are written once per data
     * point, so a later data point with the same field name overwrites an earlier one. For the
     * same reason device and sourceId end up describing the last data point visited.
     */
    private fun convertCardioDataToWritableArray(response: DataReadResponse): WritableArray {
        val cardioData = Arguments.createArray()
        response.buckets.forEach { bucket: Bucket ->
            val activityType: String = bucket.activity

            // A bucket without data sets adds nothing to the result array.
            if (bucket.dataSets.isEmpty()) return@forEach;

            // Milliseconds are stored as doubles because WritableMap has no long setter.
            val startDate: Double = bucket.getStartTime(TimeUnit.MILLISECONDS).toDouble()
            val endDate: Double = bucket.getEndTime(TimeUnit.MILLISECONDS).toDouble()
            var raw: WritableMap = Arguments.createMap()
            raw.putDouble("start", startDate)
            raw.putDouble("end", endDate)
            raw.putString("activityName", activityType);

            // These stay empty strings when none of the bucket's data sets holds a data point.
            var device: String? = ""
            var sourceId: String? = ""

            bucket.dataSets.map { dataSet: DataSet ->
                dataSet.dataPoints.forEach { dataPoint: DataPoint ->
                    device = if(dataPoint.originalDataSource.device?.type == Device.TYPE_WATCH) "Android Wear" else "Android"
                    sourceId = dataPoint.originalDataSource.appPackageName.toString()

                    dataSet
                        .dataType
                        .fields
                        .forEach { field: Field ->
                            val type = field.name

                            // Known numeric fields keep their numeric type. Any other field name
                            // is sent as the string form of its Value.
                            when (type) {
                                "duration" -> raw.putInt(type, dataPoint.getValue(field).asInt());
                                "calories" -> raw.putDouble(type, dataPoint.getValue(field).asFloat().toDouble());
                                "steps" -> {
                                    raw.putInt(type, dataPoint.getValue(field).asInt());
                                    // The step count is also written under quantity, so both keys
                                    // hold the same number.
                                    raw.putInt("quantity", dataPoint.getValue(field).asInt());
                                }
                                "distance" -> raw.putDouble(type, dataPoint.getValue(field).asFloat().toDouble());
                                "intensity" -> raw.putDouble(type, dataPoint.getValue(field).asFloat().toDouble());
                                else -> raw.putString(type, dataPoint.getValue(field).toString());
                            }
                        }
                };
            }

            raw.putString("device", device);
            // sourceName carries the same device label as device.
            raw.putString("sourceName", device);
            raw.putString("sourceId", sourceId);
            cardioData.pushMap(raw);
        }

        return cardioData;
    }

    /**
     * Sums the derived estimated_steps stream into one-day buckets over the same day-precision
     * range as the cardio read. It returns one map with date and steps per distinct date string.
     */
    @ReactMethod
    fun fetchStepsData(startDate: String, endDate: String, promise: Promise) {
        try {
            if (!isSignedIn()) {
                promise.reject("Error", "Google Account Not Authorized")
                return
            }

            val fitnessOptions = createWorkoutFitnessOptions()
            val account = GoogleSignIn.getAccountForExtension(
                currentActivity!!,
                fitnessOptions
            )

            // read steps data
            val dataSource = DataSource.Builder()
                .setAppPackageName("com.google.android.gms")
                .setDataType(DataType.TYPE_STEP_COUNT_DELTA)
                .setType(DataSource.TYPE_DERIVED)
                .setStreamName("estimated_steps")
                .build()

            val readRequest = DataReadRequest.Builder()
                .aggregate(dataSource)
                .bucketByTime(1, TimeUnit.DAYS)
                .setTimeRange(parseEpochDate(startDate), parseEpochDate(endDate), TimeUnit.MILLISECONDS)
                .build()

            Fitness.getHistoryClient(currentActivity!!, account)
                .readData(readRequest)
                .addOnSuccessListener { response ->
                    val stepCountMap = HashMap<String, Int>()

                    for (bucket in response.buckets) {
                        // The Calendar uses the default time zone, so the hour check and the date
                        // string below are both local.
                        val cal = Calendar.getInstance()
                        cal.time = Date(bucket.getStartTime(TimeUnit.MILLISECONDS))
                        val hours = cal[Calendar.HOUR_OF_DAY]
                        // Example: a bucket starting at 23:00 plus one hour becomes 00:00, so its
                        // date string is the following day's. Any other start hour keeps its own
                        // day.
                        if (hours == 23) {
                            cal.add(Calendar.HOUR_OF_DAY, 1) // a bucket starting at 23:00 is counted for the next day
                        }
                        val sdfDate = SimpleDateFormat("yyyy-MM-dd")
                        val dateString: String = sdfDate.format(cal.time)

                        // A bucket with no data points sums to 0 and is still recorded. When two
                        // buckets yield the same date string, the later one replaces the earlier
                        // count.
                        val totalSteps = bucket.dataSets.flatMap { it.dataPoints }.sumBy {
                            it.getValue(Field.FIELD_STEPS).asInt()
                        }
                        stepCountMap[dateString] = totalSteps
                    }

                    // HashMap iteration order is unspecified, so the returned entries are not
                    // guaranteed to be in date order.
                    promise.resolve(parseStepsCountData(stepCountMap))
                }
                .addOnFailureListener { e: Exception -> promise.reject(e) }
        } catch (err: Exception) {
            promise.reject(err)
        }
    }

    /**
     * Aggregates nutrition entries into daily buckets over the day-precision range. It returns one
     * map per aggregated data point, holding its start time and selected nutrients.
     */
    @ReactMethod
    fun fetchNutritionData(startDate: String, endDate: String, promise: Promise) {
        try {
            if (!isSignedIn()) {
                promise.reject("Error", "Google Account Not Authorized")
                return
            }

            val fitnessOptions = createWorkoutFitnessOptions()
            val account = GoogleSignIn.getAccountForExtension(
                currentActivity!!,
                fitnessOptions
            )

            // read nutrition data
            val readRequest = DataReadRequest.Builder()
                .aggregate(DataType.TYPE_NUTRITION, DataType.AGGREGATE_NUTRITION_SUMMARY)
                .bucketByTime(1, TimeUnit.DAYS)
                .setTimeRange(parseEpochDate(startDate), parseEpochDate(endDate), TimeUnit.MILLISECONDS)
                .build()

            Fitness.getHistoryClient(currentActivity!!, account)
                .readData(readRequest)
                .addOnSuccessListener { response ->
                    val nutritionData: WritableArray = Arguments.createArray()
                    // Bucketed results are preferred, and the top-level data sets are read only
                    // when there are no buckets. An empty response resolves an empty array.
                    if (response.buckets.size > 0) {
                        Log.i(TAG, "Number of buckets: " + response.buckets.size)
                        for (bucket in response.buckets) {
                            bucket.dataSets.forEach { dataSet: DataSet ->
                                processNutritionDataSet(dataSet, nutritionData)
                            }
                        }
                    } else if (response.dataSets.size > 0) {
                        Log.i(TAG, "Number of returned DataSets: " + response.dataSets.size)
                        for (dataSet in response.dataSets) {
                            processNutritionDataSet(dataSet, nutritionData)
                        }
                    }

                    promise.resolve(nutritionData)
                }
                .addOnFailureListener { e: Exception -> promise.reject(e) }
        } catch (err: Exception) {
            promise.reject(err)
        }
    }

    /**
     * Inserts one session with activity strength_training and a fresh random identifier, so
     * repeated calls with the same times create separate sessions. Start and end are full UTC
     * timestamps parsed by parseEpochTime, unlike the day strings that the fetch methods take.
     */
    @ReactMethod
    fun saveStrengthWorkout(startTime: String, endTime: String, promise: Promise) {
      try {
        if (!isSignedIn()) {
            promise.reject("Error", "Google Account Not Authorized")
            return
        }

        val fitnessOptions = createWorkoutFitnessOptions()
        val account = GoogleSignIn.getAccountForExtension(
                currentActivity!!,
                fitnessOptions
        )
        val session: Session = Session.Builder()
            .setName("Caliber Strength Workout")
            .setIdentifier(UUID.randomUUID().toString())
            .setDescription("Caliber Strength Workout")
            .setStartTime(parseEpochTime(startTime), TimeUnit.MILLISECONDS)
            .setEndTime(parseEpochTime(endTime), TimeUnit.MILLISECONDS)
            .setActivity("strength_training")
            .build()

        val insertRequest: SessionInsertRequest = SessionInsertRequest.Builder()
            .setSession(session)
            .build()

        Fitness.getSessionsClient(currentActivity!!, account)
            .insertSession(insertRequest)
            .addOnSuccessListener { response ->
                promise.resolve(response);
            }
            .addOnFailureListener { error: Exception ->
                Log.i(TAG, "There was a problem inserting the session: " + error.localizedMessage)
                promise.reject(error);
            }
        } catch (err: Exception) {
            promise.reject(err)
        }
    }

    /**
     * Appends one map per data point to dataArray. The caller passes the same array for every data
     * set, so the result is one flat list. The Log lines only trace each point and do not change
     * the output.
     */
    private fun processNutritionDataSet(dataSet: DataSet, dataArray: WritableArray) {
        Log.i(TAG, "Data returned for Data type: " + dataSet.dataType.name)
        val dateFormat = DateFormat.getDateInstance()
        val timeFormat = DateFormat.getTimeInstance()

        for (dp in dataSet.dataPoints) {
            Log.i(TAG, "Data point:")
            Log.i(TAG, "\tType: " + dp.dataType.name)
            Log.i(TAG, "\tStart: " + dateFormat.format(dp.getStartTime(TimeUnit.MILLISECONDS)) + " " + timeFormat.format(dp.getStartTime(TimeUnit.MILLISECONDS)))
            Log.i(TAG, "\tEnd: " + dateFormat.format(dp.getEndTime(TimeUnit.MILLISECONDS)) + " " + timeFormat.format(dp.getEndTime(TimeUnit.MILLISECONDS)))
            val rawSample: WritableMap = Arguments.createMap()
            val nutrients = dp.getValue(Field.FIELD_NUTRIENTS)
            // The start time is sent as a double in epoch milliseconds, the same way as the cardio
            // start and end.
            rawSample.putDouble("date", dp.getStartTime(TimeUnit.MILLISECONDS).toDouble())
            rawSample.putMap("nutrients", getNutrientsAsMap(nutrients))
            dataArray.pushMap(rawSample)
        }
    }

    /**
     * Copies only calories, total fat, total carbs and protein. getKeyValue gives null for a
     * nutrient missing from the value, the !! then throws, and the catch skips that key. Missing
     * nutrients are therefore left out, not sent as zero.
     */
    private fun getNutrientsAsMap(nutrients: Value): WritableMap {
        val nutrientNames: HashSet<String> = hashSetOf(Field.NUTRIENT_CALORIES, Field.NUTRIENT_TOTAL_FAT, Field.NUTRIENT_TOTAL_CARBS, Field.NUTRIENT_PROTEIN)
        val rawNutrients: WritableMap = Arguments.createMap()
        for (nutrientName in nutrientNames) {
            try {
                val nutrientValue = nutrients.getKeyValue(nutrientName)
                rawNutrients.putDouble(nutrientName, nutrientValue!!.toDouble())
            } catch (ex: Exception) {
                // nutrient data was not found
            }
        }
        return rawNutrients
    }

    /**
     * Gives each map entry its own record with a string date and an integer steps, in the map's
     * iteration order.
     */
    private fun parseStepsCountData(aggregatedData: HashMap<String, Int>): WritableArray {
        val mappedData: WritableArray = Arguments.createArray()

        for ((date, steps) in aggregatedData) {
            val data: WritableMap = Arguments.createMap()
            data.putString("date", date)
            data.putInt("steps", steps)
            mappedData.pushMap(data)
        }

        return mappedData
    }

    /**
     * True only when the account for the Fit extension holds every scope in the shared options. It
     * uses the application context, so unlike the reads that follow it needs no current activity.
     */
    private fun isSignedIn(): Boolean {
        val fitnessOptions: GoogleSignInOptionsExtension = createWorkoutFitnessOptions()
        val account = GoogleSignIn.getAccountForExtension(
            reactApplicationContext,
            fitnessOptions
        )
        return GoogleSignIn.hasPermissions(account, fitnessOptions)
    }

    /**
     * Requests read access only, for every type in allDataTypes. All permission checks and
     * accounts in this class come from this builder, so they agree on scopes.
     */
    private fun createWorkoutFitnessOptions(): FitnessOptions {
        val fitnessOptionsBuilder: FitnessOptions.Builder = FitnessOptions.builder()

        allDataTypes.map { dataType: DataType ->
            fitnessOptionsBuilder.addDataType(dataType, FitnessOptions.ACCESS_READ)
        }

        return fitnessOptionsBuilder.build()
    }

    /**
     * Parses a yyyy-MM-dd string as midnight at the start of that day in the default time zone and
     * returns epoch milliseconds. Input that does not match makes parse throw, and the calling
     * method's catch turns that into a rejection.
     */
    private fun parseEpochDate(date: String): Long {
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        val calendar = Calendar.getInstance()
        val newDate: Date? = dateFormat.parse(date)

        if (newDate != null) {
            calendar.time = newDate
        }

        return calendar.getTimeInMillis();
    }

    /**
     * The trailing Z is matched as a literal, not as a zone, so the format is set to UTC, the
     * zone that the Z names.
     */
    private fun parseEpochTime(date: String): Long {
        // Input must have the literal T between date and time, milliseconds after the seconds and
        // a trailing Z, as in yyyy-MM-ddTHH:mm:ss.SSSZ. Anything else makes parse throw.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
        dateFormat.timeZone = TimeZone.getTimeZone("UTC")
        val calendar = Calendar.getInstance()
        val newDate: Date? = dateFormat.parse(date)

        if (newDate != null) {
            calendar.time = newDate
        }

        return calendar.getTimeInMillis();
    }
}
