/*
 * Robolectric tests of the CaliberHealthConnect module against the Health Connect client on the
 * test classpath, which keeps records and grants in the app's process. Most tests first call
 * request, which initializes the module, asks for permissions and answers the system permission
 * screen with a chosen granted set. Records then go in through the client, and read asks the
 * module for two days from day1 in epoch milliseconds.
 */
package com.pelteren.app

import android.app.Activity
import android.content.Intent
import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.PermissionController
import androidx.health.connect.client.records.BodyFatRecord
import androidx.health.connect.client.records.DistanceRecord
import androidx.health.connect.client.records.ExerciseSessionRecord
import androidx.health.connect.client.records.NutritionRecord
import androidx.health.connect.client.records.Record
import androidx.health.connect.client.records.StepsRecord
import androidx.health.connect.client.records.TotalCaloriesBurnedRecord
import androidx.health.connect.client.records.WeightRecord
import androidx.health.connect.client.units.Energy
import androidx.health.connect.client.units.Length
import androidx.health.connect.client.units.Mass
import androidx.health.connect.client.units.Percentage
import com.facebook.react.bridge.WritableNativeArray
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId

@RunWith(RobolectricTestRunner::class)
class HealthConnectTest : JsTest() {
    /**
     * Prefix of every Health Connect permission name; the tests write only the suffix, such as
     * READ_STEPS.
     */
    private val hc = "android.permission.health."
    private val day1: LocalDateTime = LocalDateTime.of(2026, 12, 1, 0, 0)

    private fun at(time: LocalDateTime): Instant = time.atZone(ZoneId.systemDefault()).toInstant()
    /**
     * The module takes and gives times as epoch milliseconds in doubles, the number type JS uses.
     */
    private fun millis(time: LocalDateTime) = at(time).toEpochMilli().toDouble()
    private fun hc(method: String, vararg args: Any?) = call("CaliberHealthConnect", method, *args).await()
    private fun read(method: String) = hc(method, millis(day1), millis(day1.plusDays(2))).list.map { it as Map<*, *> }

    /** Asks through the module, and the Health Connect screen answers with the granted permissions. */
    private fun request(vararg asked: String, granted: List<String> = asked.toList()): JsPromise {
        // Needed first because, as initializeStartsTheClientThatTheOtherCallsNeed shows, calls
        // made before it reject with CLIENT_NOT_INITIALIZED.
        hc("initialize")
        val promise = call("CaliberHealthConnect", "requestPermission", WritableNativeArray().apply { asked.forEach { pushString(hc + it) } })
        // The permission delegate posts its launch to the main looper, so waitFor idles the looper
        // until the request screen has been started.
        val screen = waitFor { shadowOf(activity).nextStartedActivityForResult }
        assertEquals(PermissionController.ACTION_REQUEST_PERMISSIONS, screen.intent.action)
        // The answer lists only the granted names, and the module resolves with exactly those;
        // RESULT_OK alone does not mean every permission was asked for and granted.
        val answer = Intent().putExtra(PermissionController.EXTRA_GRANTED_PERMISSIONS, granted.map { hc + it }.toTypedArray())
        shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_OK, answer)
        return promise.await()
    }

    /** Puts records in through the client, as another app would. */
    private fun insert(vararg records: Record) = runBlocking { HealthConnectClient.getOrCreate(app).insertRecords(records.toList()) }

    @Test
    fun getSdkStatusReportsHealthConnectAvailable() {
        assertEquals(HealthConnectClient.SDK_AVAILABLE, hc("getSdkStatus").value)
    }

    @Test
    fun initializeStartsTheClientThatTheOtherCallsNeed() {
        // Before initialize, both calls reject with CLIENT_NOT_INITIALIZED; after it, nothing has
        // been granted yet, so the list is empty.
        assertEquals("CLIENT_NOT_INITIALIZED", hc("getGrantedPermissions").code)
        assertEquals("CLIENT_NOT_INITIALIZED", hc("readStepsData", 0.0, 1.0).code)
        assertEquals(true, hc("initialize").value)
        assertEquals(emptyList<String>(), hc("getGrantedPermissions").value)
    }

    @Test
    fun requestPermissionResolvesWithWhatTheUserGranted() {
        // Two permissions are asked and one is granted, so only READ_STEPS comes back, under its
        // full name.
        assertEquals(listOf(hc + "READ_STEPS"), request("READ_STEPS", "READ_WEIGHT", granted = listOf("READ_STEPS")).value)
    }

    @Test
    fun getGrantedPermissionsListsTheGrants() {
        request("READ_WEIGHT", "READ_BODY_FAT")
        assertEquals(setOf(hc + "READ_WEIGHT", hc + "READ_BODY_FAT"), hc("getGrantedPermissions").list.toSet())
    }

    @Test
    fun revokeAllPermissionsTakesEveryGrantBack() {
        request("READ_WEIGHT")
        assertEquals(true, hc("revokeAllPermissions").value)
        assertEquals(emptyList<String>(), hc("getGrantedPermissions").value)
        // With the grant gone, a read rejects with the message of the SecurityException that the
        // client raises for a missing permission.
        assertEquals("Caller doesn't hold ${hc}READ_WEIGHT", hc("readBodyWeightData", 0.0, 1.0).message)
    }

    @Test
    fun readStepsDataTotalsEachDay() {
        request("READ_STEPS", "WRITE_STEPS")
        fun steps(start: LocalDateTime, count: Long) = StepsRecord(at(start), null, at(start.plusMinutes(30)), null, count)
        insert(steps(day1.plusHours(8), 1000), steps(day1.plusHours(18), 500), steps(day1.plusDays(1).plusHours(9), 700))
        // Steps count on the local day they start: 1000 + 500 give 1500.0 on the first day and
        // 700.0 on the second, and totals come back as doubles.
        assertEquals(
            listOf(mapOf("date" to "2026-12-01", "totalSteps" to 1500.0), mapOf("date" to "2026-12-02", "totalSteps" to 700.0)),
            read("readStepsData"),
        )
    }

    @Test
    fun readExerciseDataAddsCaloriesAndDistanceOnlyWhenGranted() {
        // Write permissions are asked for as well, because inserting through the client checks a
        // WRITE grant for each record type.
        request("READ_EXERCISE", "WRITE_EXERCISE", "READ_DISTANCE", "WRITE_DISTANCE", "READ_TOTAL_CALORIES_BURNED", "WRITE_TOTAL_CALORIES_BURNED")
        val start = day1.plusHours(10)
        insert(
            ExerciseSessionRecord(at(start), null, at(start.plusHours(1)), null, 56, "Run"),
            DistanceRecord(at(start), null, at(start.plusMinutes(30)), null, Length.meters(1609.344)),
            TotalCaloriesBurnedRecord(at(start.plusMinutes(30)), null, at(start.plusHours(1)), null, Energy.kilocalories(310.0)),
        )
        val session = read("readExerciseData").single()
        // Calories and distance within the session's hour are attached to it: 310 kcal gives
        // 310.0, and 1609.344 m gives 1.0, so distance is reported in miles. Type 56 and the title
        // pass through unchanged.
        assertEquals(listOf("Run", 56, millis(start), 310.0, 1.0), listOf(session["title"], session["exerciseType"], session["startTime"], session["caloriesBurned"], session["distance"]))
        // Records inserted through the client carry this app's package as their data origin, and
        // the session's metadata reports it.
        assertEquals(app.packageName, (session["metadata"] as Map<*, *>)["dataOrigin"])

        hc("revokeAllPermissions")
        request("READ_EXERCISE")
        // With only READ_EXERCISE granted, the session still reads, and calories and distance come
        // back as 0.0 instead of making the whole read reject.
        assertEquals(listOf(0.0, 0.0), read("readExerciseData").single().let { listOf(it["caloriesBurned"], it["distance"]) })
    }

    @Test
    fun saveStrengthWorkoutDataStoresASessionThatReadsBack() {
        request("READ_EXERCISE", "WRITE_EXERCISE")
        val ids = hc("saveStrengthWorkoutData", millis(day1.plusHours(7)), millis(day1.plusHours(8))).map["ids"] as List<*>
        val session = read("readExerciseData").single()
        // The module resolves with the id that the client gave the new record, so it must match
        // the id of the session read back.
        assertEquals(ids.single(), (session["metadata"] as Map<*, *>)["id"])
        assertEquals(listOf("Caliber Strength Workout", ExerciseSessionRecord.EXERCISE_TYPE_STRENGTH_TRAINING), listOf(session["title"], session["exerciseType"]))

        val backwards = hc("saveStrengthWorkoutData", millis(day1.plusHours(8)), millis(day1.plusHours(7)))
        // Reversed times reject with this message, and value stays null because nothing resolved.
        assertEquals("startTime must be before endTime.", backwards.message)
        assertNull(backwards.value)
    }

    @Test
    fun readNutritionDataTotalsEachDay() {
        request("READ_NUTRITION", "WRITE_NUTRITION")
        // Protein is twice and carbs three times each meal's fat, so 10 g and 5 g of fat give 15 g
        // fat, 30 g protein and 45 g carbs, alongside 400 + 600 = 1000 kcal.
        fun meal(start: LocalDateTime, kcal: Double, grams: Double) = NutritionRecord(
            at(start), null, at(start.plusMinutes(20)), null, energy = Energy.kilocalories(kcal),
            totalFat = Mass.grams(grams), protein = Mass.grams(2 * grams), totalCarbohydrate = Mass.grams(3 * grams),
        )
        insert(meal(day1.plusHours(8), 400.0, 10.0), meal(day1.plusHours(13), 600.0, 5.0))
        assertEquals(
            mapOf("date" to "2026-12-01", "totalCalories" to 1000.0, "totalFat" to 15.0, "totalProtein" to 30.0, "totalCarbohydrates" to 45.0),
            read("readNutritionData").first(),
        )
    }

    @Test
    fun readBodyWeightDataGivesPounds() {
        request("READ_WEIGHT", "WRITE_WEIGHT")
        insert(WeightRecord(at(day1.plusHours(7)), null, Mass.kilograms(80.0)))
        val entry = read("readBodyWeightData").single()
        assertEquals(millis(day1.plusHours(7)), entry["time"])
        // 80 kg is about 176.37 lb at 0.45359237 kg per pound, checked to within 0.01.
        assertEquals(176.37, entry["bodyWeight"] as Double, 0.01)
    }

    @Test
    fun readBodyFatDataGivesPercentages() {
        request("READ_BODY_FAT", "WRITE_BODY_FAT")
        insert(BodyFatRecord(at(day1.plusHours(7)), null, Percentage(18.5)))
        // The percentage is reported as the plain number 18.5, with the time in epoch
        // milliseconds.
        assertEquals(listOf(mapOf("time" to millis(day1.plusHours(7)), "bodyFatPercentage" to 18.5)), read("readBodyFatData"))
    }
}
