// Stand-in for Health Connect's records (see HealthConnectClient.kt): the types that the app
// reads and writes, with their aggregate metrics.
package androidx.health.connect.client.records

import androidx.health.connect.client.aggregate.AggregateMetric
import androidx.health.connect.client.records.metadata.Metadata
import androidx.health.connect.client.units.Energy
import androidx.health.connect.client.units.Length
import androidx.health.connect.client.units.Mass
import androidx.health.connect.client.units.Percentage
import java.time.Instant
import java.time.ZoneOffset

interface Record {
    val metadata: Metadata
}

interface IntervalRecord : Record {
    val startTime: Instant
    val startZoneOffset: ZoneOffset?
    val endTime: Instant
    val endZoneOffset: ZoneOffset?
}

interface InstantaneousRecord : Record {
    val time: Instant
    val zoneOffset: ZoneOffset?
}

/**
 * Unlike Health Connect's StepsRecord, which rejects a start not before its end and a count
 * outside 0 to 1,000,000, this stub checks neither.
 */
class StepsRecord(
    override val startTime: Instant,
    override val startZoneOffset: ZoneOffset?,
    override val endTime: Instant,
    override val endZoneOffset: ZoneOffset?,
    val count: Long,
    override val metadata: Metadata = Metadata(),
) : IntervalRecord {
    companion object {
        val COUNT_TOTAL = AggregateMetric.sumOf<StepsRecord, Long>({ it.count.toDouble() }) { it.toLong() }
    }
}

class DistanceRecord(
    override val startTime: Instant,
    override val startZoneOffset: ZoneOffset?,
    override val endTime: Instant,
    override val endZoneOffset: ZoneOffset?,
    val distance: Length,
    override val metadata: Metadata = Metadata(),
) : IntervalRecord {
    companion object {
        val DISTANCE_TOTAL = AggregateMetric.sumOf<DistanceRecord, Length>({ it.distance.inMeters }, Length::meters)
    }
}

class TotalCaloriesBurnedRecord(
    override val startTime: Instant,
    override val startZoneOffset: ZoneOffset?,
    override val endTime: Instant,
    override val endZoneOffset: ZoneOffset?,
    val energy: Energy,
    override val metadata: Metadata = Metadata(),
) : IntervalRecord {
    companion object {
        val ENERGY_TOTAL =
            AggregateMetric.sumOf<TotalCaloriesBurnedRecord, Energy>({ it.energy.inKilocalories }, Energy::kilocalories)
    }
}

class NutritionRecord(
    override val startTime: Instant,
    override val startZoneOffset: ZoneOffset?,
    override val endTime: Instant,
    override val endZoneOffset: ZoneOffset?,
    val energy: Energy? = null,
    val totalFat: Mass? = null,
    val protein: Mass? = null,
    val totalCarbohydrate: Mass? = null,
    override val metadata: Metadata = Metadata(),
) : IntervalRecord {
    companion object {
        val ENERGY_TOTAL = AggregateMetric.sumOf<NutritionRecord, Energy>({ it.energy?.inKilocalories }, Energy::kilocalories)
        val TOTAL_FAT_TOTAL = AggregateMetric.sumOf<NutritionRecord, Mass>({ it.totalFat?.inGrams }, Mass::grams)
        val PROTEIN_TOTAL = AggregateMetric.sumOf<NutritionRecord, Mass>({ it.protein?.inGrams }, Mass::grams)
        val TOTAL_CARBOHYDRATE_TOTAL =
            AggregateMetric.sumOf<NutritionRecord, Mass>({ it.totalCarbohydrate?.inGrams }, Mass::grams)
    }
}

class ExerciseSessionRecord(
    override val startTime: Instant,
    override val startZoneOffset: ZoneOffset?,
    override val endTime: Instant,
    override val endZoneOffset: ZoneOffset?,
    val exerciseType: Int,
    val title: String? = null,
    override val metadata: Metadata = Metadata(),
) : IntervalRecord {
    init {
        require(startTime.isBefore(endTime)) { "startTime must be before endTime." }
    }

    companion object {
        const val EXERCISE_TYPE_STRENGTH_TRAINING = 70
    }
}

/**
 * Health Connect rejects a weight outside 0 to 1000 kg, but this stub accepts any mass.
 */
class WeightRecord(
    override val time: Instant,
    override val zoneOffset: ZoneOffset?,
    val weight: Mass,
    override val metadata: Metadata = Metadata(),
) : InstantaneousRecord

/**
 * Health Connect rejects a percentage outside 0 to 100, but this stub accepts any value.
 */
class BodyFatRecord(
    override val time: Instant,
    override val zoneOffset: ZoneOffset?,
    val percentage: Percentage,
    override val metadata: Metadata = Metadata(),
) : InstantaneousRecord
