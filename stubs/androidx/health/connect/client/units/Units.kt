// Stand-in for Health Connect's units (see HealthConnectClient.kt).
package androidx.health.connect.client.units

/**
 * Only kilocalories exist here, unlike Health Connect's Energy, which also has calories and
 * joules.
 */
class Energy private constructor(val inKilocalories: Double) {
    companion object {
        fun kilocalories(value: Double) = Energy(value)
    }
}

class Length private constructor(val inMeters: Double) {
    val inMiles: Double get() = inMeters / 1609.344

    companion object {
        fun meters(value: Double) = Length(value)
    }
}

class Mass private constructor(val inGrams: Double) {
    val inPounds: Double get() = inGrams / 453.59237

    companion object {
        fun grams(value: Double) = Mass(value)

        fun kilograms(value: Double) = Mass(value * 1000)
    }
}

/** A percent on a 0-100 scale. */
class Percentage(val value: Double)
