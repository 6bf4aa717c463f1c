/*
 * Robolectric tests of the CaliberGoogleFit module against the Fit and sign-in classes on the test
 * classpath. authorize plays the consent screen, and the data tests accept it first. record then
 * writes points under the signed-in account, and fetch reads them back over a three-day range
 * given as date strings.
 */
package com.pelteren.app

import android.app.Activity
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.SignInConsentActivity
import com.google.android.gms.fitness.Fitness
import com.google.android.gms.fitness.FitnessStore
import com.google.android.gms.fitness.data.DataPoint
import com.google.android.gms.fitness.data.DataSet
import com.google.android.gms.fitness.data.DataSource
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.fitness.data.Device
import com.google.android.gms.fitness.data.Field
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.util.TimeZone
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class GoogleFitTest : JsTest() {
    /**
     * Local midnight of the first fetched day; every recorded time is an offset from it, turned
     * into epoch milliseconds in the default zone by millis.
     */
    private val day1: LocalDateTime = LocalDateTime.of(2026, 12, 1, 0, 0)

    private fun millis(time: LocalDateTime) = time.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
    private fun fit(method: String, vararg args: Any?) = call("CaliberGoogleFit", method, *args).await()
    private fun fetch(method: String) = fit(method, "2026-12-01", "2026-12-03").list.map { it as Map<*, *> }

    /** Calls authorize and plays the consent screen that it starts, accepting or leaving it. */
    private fun authorize(accept: Boolean): Any? {
        val promise = call("CaliberGoogleFit", "authorize")
        // Null if authorize started no screen for a result, and the next line then throws.
        val screen = shadowOf(activity).nextStartedActivityForResult
        val consent = Robolectric.buildActivity(SignInConsentActivity::class.java, screen.intent).create().get()
        if (accept) consent.accept("lifter@example.com") else consent.finish()
        // The consent screen's result code and data go back to the launching activity, which is
        // how the module learns the answer before its promise settles.
        shadowOf(activity).receiveResult(screen.intent, shadowOf(consent).resultCode, shadowOf(consent).resultIntent)
        return promise.await().value
    }

    /** Puts one data point in the Fit store, as a tracker app on the given device would. */
    private fun record(type: DataType, deviceType: Int, start: LocalDateTime, minutes: Long, field: Field, value: Any) {
        val source = DataSource.Builder().setAppPackageName("com.example.tracker").setDataType(type)
            .setDevice(Device("Google", "Pixel", "device-$deviceType", deviceType)).build()
        val point = DataPoint.builder(source).setField(field, value)
            .setTimeInterval(millis(start), millis(start.plusMinutes(minutes)), TimeUnit.MILLISECONDS).build()
        // The !! throws unless sign-in left an account, so each test calls authorize(accept =
        // true) before record.
        Fitness.getHistoryClient(activity, GoogleSignIn.getLastSignedInAccount(app)!!).insertData(DataSet.builder(source).add(point).build())
    }

    @Test
    fun authorizeAsksForConsentOnlyUntilTheScopesAreGranted() {
        // A refused consent resolves false. Once accepted, a further authorize resolves true at
        // once and starts no consent screen, which the null check confirms.
        assertEquals(false, authorize(accept = false))
        assertEquals(true, authorize(accept = true))
        assertEquals(true, fit("authorize").value)
        assertNull(shadowOf(activity).nextStartedActivityForResult)
    }

    @Test
    fun disconnectRevokesAccessSoFetchesReject() {
        authorize(accept = true)
        assertEquals(true, fit("disconnect").value)
        // With access revoked, a fetch rejects with this message instead of resolving an empty
        // list.
        assertEquals("Google Account Not Authorized", fit("fetchStepsData", "2026-12-01", "2026-12-02").message)
    }

    @Test
    fun fetchCardioDataGivesOneEntryPerActivitySegment() {
        authorize(accept = true)
        val run = day1.plusHours(7)
        val ride = day1.plusDays(1).plusHours(17)
        record(DataType.TYPE_ACTIVITY_SEGMENT, Device.TYPE_PHONE, run, 30, Field.FIELD_ACTIVITY, "running")
        record(DataType.TYPE_STEP_COUNT_DELTA, Device.TYPE_PHONE, run, 30, Field.FIELD_STEPS, 4200)
        record(DataType.TYPE_CALORIES_EXPENDED, Device.TYPE_PHONE, run, 30, Field.FIELD_CALORIES, 320f)
        record(DataType.TYPE_ACTIVITY_SEGMENT, Device.TYPE_WATCH, ride, 60, Field.FIELD_ACTIVITY, "biking")
        record(DataType.TYPE_DISTANCE_DELTA, Device.TYPE_WATCH, ride, 60, Field.FIELD_DISTANCE, 21000f)
        // Points sharing a segment's interval are folded into that segment's entry: the run's 4200
        // steps and 320 calories join running, and the watch's 21000 distance joins biking.
        val entries = fetch("fetchCardioData")
        assertEquals(
            listOf("running", millis(run).toDouble(), millis(run.plusMinutes(30)).toDouble(), 4200, 4200, 320.0, "Android"),
            listOf("activityName", "start", "end", "steps", "quantity", "calories", "device").map { entries[0][it] },
        )
        assertEquals(listOf("biking", 21000.0, "Android Wear"), listOf("activityName", "distance", "device").map { entries[1][it] })
    }

    @Test
    fun fetchStepsDataTotalsEachDay() {
        authorize(accept = true)
        record(DataType.TYPE_STEP_COUNT_DELTA, Device.TYPE_PHONE, day1.plusHours(8), 10, Field.FIELD_STEPS, 1000)
        record(DataType.TYPE_STEP_COUNT_DELTA, Device.TYPE_WATCH, day1.plusHours(20), 10, Field.FIELD_STEPS, 500)
        record(DataType.TYPE_STEP_COUNT_DELTA, Device.TYPE_PHONE, day1.plusDays(1).plusHours(9), 10, Field.FIELD_STEPS, 700)
        // 1000 and 500 steps on the first day total 1500, even though they come from a phone and a
        // watch; 700 on the next day stands alone. The set ignores the order of days.
        assertEquals(
            setOf(mapOf("date" to "2026-12-01", "steps" to 1500), mapOf("date" to "2026-12-02", "steps" to 700)),
            fetch("fetchStepsData").toSet(),
        )
    }

    @Test
    fun fetchNutritionDataGivesTheFourNutrientsPerDay() {
        authorize(accept = true)
        record(DataType.TYPE_NUTRITION, Device.TYPE_PHONE, day1.plusHours(12), 15, Field.FIELD_NUTRIENTS,
            mapOf(Field.NUTRIENT_CALORIES to 650f, Field.NUTRIENT_PROTEIN to 40f, Field.NUTRIENT_TOTAL_FAT to 20f, Field.NUTRIENT_TOTAL_CARBS to 70f, "sodium" to 1.2f))
        record(DataType.TYPE_NUTRITION, Device.TYPE_PHONE, day1.plusHours(19), 15, Field.FIELD_NUTRIENTS, mapOf(Field.NUTRIENT_CALORIES to 350f))
        // Per nutrient, calories add 650 + 350 = 1000, while the other three come only from the
        // first meal; sodium is dropped. The day key is epoch milliseconds at local midnight, not
        // a date string.
        assertEquals(
            listOf(mapOf("date" to millis(day1).toDouble(), "nutrients" to mapOf("calories" to 1000.0, "protein" to 40.0, "fat.total" to 20.0, "carbs.total" to 70.0))),
            fetch("fetchNutritionData"),
        )
    }

    @Test
    fun saveStrengthWorkoutStoresTheSessionAtTheGivenUtcTimes() {
        authorize(accept = true)
        val zone = TimeZone.getDefault()
        // A zone ahead of UTC would shift the stored times if the UTC strings were read as local
        // time; finally restores the zone for the other tests.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Amsterdam"))
        try {
            assertNull(fit("saveStrengthWorkout", "2026-12-01T10:00:00.000Z", "2026-12-01T11:15:00.000Z").value)
        } finally {
            TimeZone.setDefault(zone)
        }
        // single() also proves that exactly one session was stored.
        val session = FitnessStore.of(app).sessions.single()
        assertEquals("strength_training", session.activity)
        assertEquals(Instant.parse("2026-12-01T10:00:00Z").toEpochMilli(), session.getStartTime(TimeUnit.MILLISECONDS))
        assertEquals(Instant.parse("2026-12-01T11:15:00Z").toEpochMilli(), session.getEndTime(TimeUnit.MILLISECONDS))
    }
}
