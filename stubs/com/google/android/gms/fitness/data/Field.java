// Stand-in for Google Fit's Field: a named value of a data point, and the nutrient keys.
package com.google.android.gms.fitness.data;

public final class Field {
  public static final Field FIELD_STEPS = new Field("steps");
  public static final Field FIELD_CALORIES = new Field("calories");
  public static final Field FIELD_DISTANCE = new Field("distance");
  public static final Field FIELD_DURATION = new Field("duration");
  public static final Field FIELD_ACTIVITY = new Field("activity");
  public static final Field FIELD_NUTRIENTS = new Field("nutrients");

  public static final String NUTRIENT_CALORIES = "calories";
  public static final String NUTRIENT_TOTAL_FAT = "fat.total";
  public static final String NUTRIENT_TOTAL_CARBS = "carbs.total";
  public static final String NUTRIENT_PROTEIN = "protein";

  /**
   * Only a name; Google Fit's fields also carry a value format.
   */
  private final String name;

  private Field(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }
}
