// Stand-in for Google Fit's DataType: a kind of data, its fields and the scope that covers it.
package com.google.android.gms.fitness.data;

import java.util.List;

public final class DataType {
  public static final DataType TYPE_ACTIVITY_SEGMENT =
      new DataType("com.google.activity.segment", "activity", Field.FIELD_ACTIVITY);
  public static final DataType TYPE_MOVE_MINUTES =
      new DataType("com.google.active_minutes", "activity", Field.FIELD_DURATION);
  public static final DataType TYPE_STEP_COUNT_DELTA =
      new DataType("com.google.step_count.delta", "activity", Field.FIELD_STEPS);
  public static final DataType TYPE_CALORIES_EXPENDED =
      new DataType("com.google.calories.expended", "activity", Field.FIELD_CALORIES);
  public static final DataType TYPE_DISTANCE_DELTA =
      new DataType("com.google.distance.delta", "location", Field.FIELD_DISTANCE);
  /**
   * Only the nutrients field; Google Fit's nutrition type also has meal type and food item fields.
   */
  public static final DataType TYPE_NUTRITION =
      new DataType("com.google.nutrition", "nutrition", Field.FIELD_NUTRIENTS);
  public static final DataType AGGREGATE_NUTRITION_SUMMARY =
      new DataType("com.google.nutrition.summary", "nutrition", Field.FIELD_NUTRIENTS);

  private final String name;
  private final String scopeCategory;
  private final List<Field> fields;

  private DataType(String name, String scopeCategory, Field... fields) {
    this.name = name;
    this.scopeCategory = scopeCategory;
    this.fields = List.of(fields);
  }

  public String getName() {
    return name;
  }

  public String getScopeCategory() {
    return scopeCategory;
  }

  public List<Field> getFields() {
    return fields;
  }
}
